/*
 * Focus frame drawn as two nested rectangles in one colour; its stored bounds sit one pixel in
 * from the position callers pass and are three pixels narrower and shorter than the size they
 * pass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class FrameBorder extends Widget {

    public final boolean setPosition(int x, int y) {
        return super.setPosition(x + 1, y + 1);
    }

    public final boolean setSize(int w, int h) {
        return super.setSize(w - 3, h - 3);
    }

    public final void paint(Graphics g) {
        g.setColor(0xa2e8);
        g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
        g.drawRect(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);
    }

    public final int measure(int maxWidth, int maxHeight) {
        return 2;
    }

    protected final void onLevelChanged() {}
}
