/*
 * Non-interactive item without image or text whose height is pinned to the constructor value on
 * every resize and re-measure.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class FixedHeightItem extends ImageTextItem {
    public static final int halfHeight = Font.getDefaultFont().getHeight() >> 1;

    private int fixedHeight;


    public FixedHeightItem(int h) {
        super(null);
        setHighlighted(false);
        setEnabled(false);
        setLevel(2);
        this.fixedHeight = h;

        // The super constructor already ran onLevelChanged while fixedHeight was still 0, so the
        // height is applied again here.
        onLevelChanged();
    }

    public final boolean setSize(int w, int h) {
        if (super.setSize(w, fixedHeight)) {
            onLevelChanged();
            return true;
        }
        return false;
    }


    public final void onLevelChanged() {
        bounds.height = fixedHeight;
        clipRect.height = fixedHeight;
        clipRect.width = bounds.width;
        innerRect.height = fixedHeight;
        innerRect.width = bounds.width;
    }
}
