/*
 * Single light grey rectangle border with the same one-pixel offset and three-pixel shrink as
 * FrameBorder; measure always reports 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class PlainBorder extends Widget {

    public final boolean setPosition(int x, int y) {
        return super.setPosition(x + 1, y + 1);
    }

    public final boolean setSize(int w, int h) {
        return super.setSize(w - 3, h - 3);
    }

    public final void paint(Graphics g) {
        g.setColor(0xc8c8c8);
        g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    protected final void onLevelChanged() {}

    public final int measure(int maxWidth, int maxHeight) {
        return 2;
    }
}
