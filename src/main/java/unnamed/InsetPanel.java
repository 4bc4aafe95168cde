/*
 * Fills its bounds and draws an outline around them, shifted one pixel right and three pixels
 * narrower, height kept. The ScreenManager passed in is not kept.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class InsetPanel extends Widget {
    InsetPanel(ScreenManager screenManager) {
    }

    public final boolean setPosition(int x, int y) {
        return super.setPosition(x + 1, y);
    }

    public final int measure(int wSpec, int hSpec) {
        return 0;
    }

    public final boolean setSize(int width, int height) {
        return super.setSize(width - 3, height);
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        graphics.setColor(41704);
        graphics.drawRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
    }

    protected final void onLevelChanged() {
    }
}
