package unnamed;

import javax.microedition.lcdui.Font;

public final class OptionGroup extends ImageTextItem {
    private GridPanel items = new GridPanel();

    /**
     * s0, when given, fills both cells of the top row; s1 and s2 share the next row with s2
     * right-aligned. s2 must be non-null.
     */
    public OptionGroup(String s0, String s1, String s2) {
        super(null);
        Font f = Font.getFont(0, 2, Font.SIZE_SMALL);
        ImageTextItem et0 = s0 == null ? null: new ImageTextItem(null, s0, f);
        ImageTextItem et1 = s1 == null ? null: new ImageTextItem(null, s1, f);
        ImageTextItem et2 = s2 == null ? null: new ImageTextItem(null, s2, f);
        // 右对齐、垂直居中
        et2.setAlignment(9);
        // Each row holds two cells.
        ImageTextItem[][] cells = et0 != null ? new ImageTextItem[][]{{et0, et0}, {et1, et2}}: new ImageTextItem[][]{{et1, et2}};
        items.setLandscapeCells(cells);
        items.setPortraitCells(cells);
        items.setLevel(3);
        items.setParent(null);
        setSubItem(items, true);
    }

}
