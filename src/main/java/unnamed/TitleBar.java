package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A page's tab in the tab row: its label over the named image, tiled as its background until a
 * page sets another with setParent. Its icon is one tile of a tile image: the tile at the first
 * index while the tab is not selected, the one at the second while it is.
 */
public final class TitleBar extends ImageTextItem {
    private TileImage icon;
    private int normalIndex;
    private int selectedIndex;

    public TitleBar(String imageName, String label) {
        super(null, label);
        setParent(new TiledBorder(imageName));
    }

    public final void setBackground(TileImage tiles) {
        icon = tiles;
    }

    public final void setOrigin(int normal, int selected) {
        normalIndex = normal;
        selectedIndex = selected;
    }

    public final void paint(Graphics g) {
        super.paint(g);
        if (icon != null) {
            Rect tile = icon.getBounds();
            icon.setPosition(bounds.x + (bounds.width - tile.width >> 1), bounds.y + (bounds.height - tile.height >> 1));
            icon.setIndex(focused ? selectedIndex : normalIndex);
            icon.paint(g);
        }
    }
}
