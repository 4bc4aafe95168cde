/*
 * Paints its bounds in one solid color; ScreenManager sets it as the border of each popup menu
 * item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class BackgroundPanel extends Widget {
    BackgroundPanel(ScreenManager outerRef) {
    }

    public final boolean setPosition(int aX, int aY) {
        // Shifts x right by 2 and, in setSize, trims the width by 3 before the base class takes
        // them.
        return super.setPosition(aX + 2, aY);
    }

    public final boolean setSize(int newWidth,
                                 int newHeight) {
        return super.setSize(newWidth - 3, newHeight);
    }

    public final void paint(Graphics g) {
        g.setColor(0xa2e8);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    protected final void onLevelChanged() {
    }

    public final int measure(int outerWidth,
                             int outerHeight) {
        return 0;
    }
}
