/*
 * Draws a grey 0xc8c8c8 line two pixels above the bottom of its bounds, across the full width.
 * measure returns 0, so the divider adds no height to the entry it is the parent of.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a grey line near the bottom of the avatar entry.
 */
final class HomeDivider extends Widget {
    HomeDivider(final HomeScene scene) {
    }

    public final void paint(final Graphics g) {
        g.setColor(0xc8c8c8);
        g.drawLine(this.bounds.x, this.bounds.y + this.bounds.height - 2,
                this.bounds.x + this.bounds.width, this.bounds.y
                        + this.bounds.height - 2);
    }

    public final int measure(final int w, final int h) {
        return 0;
    }

    protected final void onLevelChanged() {
    }

}
