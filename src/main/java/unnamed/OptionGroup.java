package unnamed;

import javax.microedition.lcdui.Font;

public final class OptionGroup extends ImageTextItem {
    private GridPanel items = new GridPanel();

    /**
     * header, when given, fills both cells of the top row; leftText and rightText share the next
     * row with rightText right-aligned. rightText must be non-null.
     */
    public OptionGroup(String header, String leftText, String rightText) {
        super(null);
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
        ImageTextItem headerItem = header == null ? null: new ImageTextItem(null, header, f);
        ImageTextItem leftItem = leftText == null ? null: new ImageTextItem(null, leftText, f);
        ImageTextItem rightItem = rightText == null ? null: new ImageTextItem(null, rightText, f);
        // 右对齐、垂直居中
        rightItem.setAlignment(9);
        // Each row holds two cells.
        ImageTextItem[][] cells = headerItem != null ? new ImageTextItem[][]{{headerItem, headerItem}, {leftItem, rightItem}}: new ImageTextItem[][]{{leftItem, rightItem}};
        items.setLandscapeCells(cells);
        items.setPortraitCells(cells);
        items.setLevel(3);
        items.setParent(null);
        setSubItem(items, true);
    }

}
