/*
 * Draws an icon item whose sub item is a two-row grid, label above value. An optional small icon
 * is painted just after the value text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An icon with a label line and a value line beside it, as the home page shows the user's number;
 * the value may carry a small icon after it.
 */
public final class LabeledEntry extends ImageTextItem {
    private final ImageTextItem label = new ImageTextItem("");
    private final ImageTextItem value = new ImageTextItem("");
    private final GridPanel lines = new GridPanel();
    private TileImage valueIcon;

    public LabeledEntry(String imageName, String text) {
        super(imageName, text);
        lines.setPortraitCells(new ImageTextItem[][] {{label}, {value}});
        lines.setParent(null);
        lines.setLevel(3);
        setSubItem(lines, false);
    }

    public final void setLabel(String text) {
        label.setText(text);
        // Each text change repeats the constructor's setLevel(3) on the grid, then calls
        // onLevelChanged.
        lines.setLevel(3);
        onLevelChanged();
    }

    public final void setValue(String text) {
        setValueWithIcon(text, null);
    }

    public final void setValueWithIcon(String text, TileImage icon) {
        value.setText(text);
        valueIcon = icon;
        lines.setLevel(3);
        onLevelChanged();
    }

    public final void setLabelColors(int focus, int normal) {
        label.setColors(focus, normal);
    }

    public final void setValueColors(int focus, int normal) {
        value.setColors(focus, normal);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        if (valueIcon != null) {
            Rect line = value.getBounds();
            Rect icon = valueIcon.getBounds();
            // The icon is placed on every paint because the value text can change. Its x is the
            // end of the text plus twice halfBaseline, and its y centres it on the value line: a
            // line height of 20 and an icon height of 12 give an offset of 4.
            valueIcon.setPosition(line.x + value.getFont().stringWidth(value.getText()) + (halfBaseline << 1), line.y + (line.height - icon.height >> 1));
            valueIcon.onLayout();
            valueIcon.paint(g);
        }
    }
}
