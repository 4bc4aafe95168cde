/*
 * Paints a rectangle inset by inset pixels on every side, either in one solid colour or as a
 * vertical gradient from startColor to endColor. The gradient is worked out once per size change
 * in setSize and kept as one colour per row, so paint only draws lines.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GradientBox extends Widget {
    private int[] gradientColors;
    private int inset;
    private int startColor;
    private int endColor;

    public GradientBox(int startColor, int endColor, int inset) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.inset = inset;
    }

    @Override
    public final boolean setSize(int width, int height) {
        // The inset is taken off both sides: inset 2 turns 100 x 40 into 96 x 36.
        boolean changed = super.setSize(width - (this.inset << 1), height - (this.inset << 1));
        if (changed && this.startColor != this.endColor) {
            int start = this.startColor;
            int end = this.endColor;
            int steps = this.bounds.height;
            int red = (start >> 16) & 255;
            int green = (start >> 8) & 255;
            int blue = start & 255;
            int redDelta = red - ((end >> 16) & 255);
            int greenDelta = green - ((end >> 8) & 255);
            int blueDelta = blue - (end & 255);
            int[] colors = new int[steps];
            // One colour per line, fading from the start colour towards the end colour.
            for (int row = steps - 1; row >= 0; row--) {
                // Each channel steps from its start value by delta * row / steps. With height 4,
                // red start 200 and end 100 the delta is 100, so rows 0 to 3 get 200, 175, 150 and
                // 125; the last row stops short of the end value.
                colors[row] = (((red - redDelta * row * 100 / steps / 100) & 255) << 16)
                        | (((green - greenDelta * row * 100 / steps / 100) & 255) << 8)
                        | ((blue - blueDelta * row * 100 / steps / 100) & 255);
            }
            this.gradientColors = colors;
        }
        return changed;
    }

    @Override
    public final boolean setPosition(int x, int y) {
        return super.setPosition(x + this.inset, y + this.inset);
    }

    @Override
    public final int measure(int wSpec, int hSpec) {
        return 0;
    }

    @Override
    public final void paint(Graphics graphics) {
        if (this.startColor != this.endColor) {
            int[] colors = this.gradientColors;
            int x = this.bounds.x;
            int y = this.bounds.y;
            int width = this.bounds.width;
            // Until setSize has changed the size once, there are no colours and nothing is drawn.
            if (colors != null) {
                for (int row = colors.length - 1; row >= 0; row--) {
                    graphics.setColor(colors[row]);
                    graphics.drawLine(x, y + row, x + width, y + row);
                }
            }
            return;
        }
        graphics.setColor(this.startColor);
        graphics.fillRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
    }

    @Override
    protected final void onLevelChanged() {
    }
}
