/*
 * Draws the frame behind the loading message list. LoadingPanel's overlay frame is painted first
 * if set; a custom frame, when set, is then sized to these bounds and drawn instead of the default
 * look. Without one it fills the bounds and draws two outlines, one pixel apart.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class DefaultFrame extends Widget {
    DefaultFrame() {
    }

    /**
     * Moves one pixel right; setSize takes three pixels off the width and one off the height.
     */
    public final boolean setPosition(int x, int y) {
        return super.setPosition(x + 1, y);
    }

    public final int measure(int wSpec, int hSpec) {
        return 0;
    }

    public final boolean setSize(int width, int height) {
        return super.setSize(width - 3, height - 1);
    }

    public final void paint(Graphics graphics) {
        if (LoadingPanel.getOverlayFrame() != null) {
            LoadingPanel.getOverlayFrame().paint(graphics);
        }
        if (LoadingPanel.getCustomFrame() != null) {
            LoadingPanel.getCustomFrame().setPosition(this.bounds.x, this.bounds.y);
            LoadingPanel.getCustomFrame().setSize(this.bounds.width, this.bounds.height);
            LoadingPanel.getCustomFrame().paint(graphics);
            return;
        }
        graphics.setColor(14150389);
        graphics.fillRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        graphics.setColor(255);
        graphics.drawRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        graphics.drawRect(this.bounds.x + 1, this.bounds.y + 1, this.bounds.width - 2, this.bounds.height - 2);
    }

    protected final void onLevelChanged() {
    }
}
