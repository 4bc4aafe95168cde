/*
 * Draws a thin light-colored horizontal line along the bottom edge of its bounds, asks for zero
 * size from measure, and ignores level changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class Divider extends Widget {

    /**
     * The scene argument is not stored.
     */
    Divider(MemberLevelScene scene) {
    }

    protected final void onLevelChanged() {
    }

    public final void paint(Graphics g) {
        g.setColor(0xe6e8fa);
        // Thin line along the bottom edge of the widget
        g.drawLine(bounds.x, bounds.y + bounds.height, bounds.x + bounds.width, bounds.y + bounds.height);
    }

    public final int measure(int minWidth, int minHeight) {
        return 0;
    }
}
