/*
 * Draws one line in a fixed grey along the bottom edge of its bounds and reports zero size from
 * measure, so it takes no layout space of its own.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 菜单项下方的分隔线
 */
final class SeparatorLine
                extends Widget {
    SeparatorLine(OtherScene scene) {
    }

    public final void paint(Graphics g) {
        g.setColor(15132922);
        g.drawLine(bounds.x,
                   bounds.y + bounds.height,
                   bounds.x + bounds.width,
                   bounds.y + bounds.height);
    }

    public final int measure(int maxWidth, int maxHeight) {
        return 0;
    }

    protected final void onLevelChanged() {
    }
}
