package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A <code>Widget</code> that draws a horizontal line at the bottom of
 * each contact item.
 */
final class ContactDivider extends Widget {
    ContactDivider(final ContactScene scene) {
    }

    /**
     * Paint a simple Line at the bottom of the Widget.
     */
    public final void paint(final Graphics g) {
        g.setColor(0xe6e8fa);
        // Drawn one pixel above the bottom edge in a pale colour. measure returns 0, so the line
        // adds no height to the contact item.
        g.drawLine(this.bounds.x, this.bounds.y + this.bounds.height - 1,
                this.bounds.x + this.bounds.width, this.bounds.y
                        + this.bounds.height - 1);
    }

    /**
     * The line takes no space of its own.
     */
    public final int measure(final int w, final int h) {
        return 0;
    }

    /**
     * No action.
     */
    protected final void onLevelChanged() {
    }

}
