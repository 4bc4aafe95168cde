/*
 * Draws a frame of any size from one image split into 3 x 3 tiles: the corners are drawn once, and
 * edge and centre tiles repeat to fill the space between them. onLayout works out how many middle
 * tiles fit across and down; paint moves one shared TileImage to each place in turn and draws it
 * there.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Nine-slice frame: tiles 0-2 top row, 3-5 middle row, 6-8 bottom row of a 3x3 image.
public final class TiledBorder extends Widget {
    private int row = 0x0;
    private int col = 0x0;
    private TileImage tile = null;
    private Rect savedClip = new Rect();
    private int tileWidth = 0x0;
    private int tileHeight = 0x0;
    private int columns = 0x0;
    private int rows = 0x0;


    /**
     * Re-runs onLayout only when the size really changed.
     */
    public final boolean setSize(int width, int height) {
        if (super.setSize(width, height)) {
            onLayout();
            return true;
        }
        return false;
    }

    /**
     * A null or empty path leaves tile null and tileWidth 0, and onLayout and paint then do nothing.
     */
    public TiledBorder(String path) {
        if (path != null && path.length() > 0) {
            this.tile = new TileImage(path, 3, 3);
            this.tileWidth = this.tile.getBounds().width;
            this.tileHeight = this.tile.getBounds().height;
            this.tile.setSize(this.tileWidth, this.tileHeight);
        }
    }

    public final void onLayout() {
        if (this.tileWidth != 0) {
            // Counts the middle tiles between the corners. Width 30 with 10-pixel tiles gives 1;
            // width 35 gives 2, so the last middle tile and the right corner overlap by 5 pixels.
            this.columns = this.bounds.width % this.tileWidth == 0 ? (this.bounds.width / this.tileWidth) - 2 : (this.bounds.width / this.tileWidth) - 1;
            this.rows = this.bounds.height % this.tileHeight == 0 ? (this.bounds.height / this.tileHeight) - 2 : (this.bounds.height / this.tileHeight) - 1;
            this.tile.setSize(this.tileWidth, this.tileHeight);
        }
    }

    public final void paint(Graphics graphics) {
        if (this.tile == null) {
            return;
        }
        this.savedClip.x = graphics.getClipX();
        this.savedClip.y = graphics.getClipY();
        this.savedClip.width = graphics.getClipWidth();
        this.savedClip.height = graphics.getClipHeight();
        // Position is set before each setIndex, because setIndex re-runs the tile's onLayout,
        // which works out the image shift from the current bounds.
        this.tile.setPosition(this.bounds.x, this.bounds.y);
        this.tile.setIndex(0);
        this.tile.drawTile(graphics);
        this.tile.setPosition((this.bounds.x + this.bounds.width) - this.tileWidth, this.bounds.y);
        this.tile.setIndex(2);
        this.tile.drawTile(graphics);
        // The counts add the two edge rows and columns around the middle tiles.
        int rowCount = this.rows + 2;
        int colCount = this.columns + 2;
        this.row = 0;
        while (this.row < rowCount) {
            if (this.row == 0) {
                for (this.col = 0; this.col < this.columns; this.col++) {
                    this.tile.setPosition((this.bounds.x + this.tileWidth) + (this.col * this.tileWidth), this.bounds.y + (this.row * this.tileHeight));
                    this.tile.setIndex(1);
                    this.tile.drawTile(graphics);
                }
            } else if (this.row == this.rows + 1) {
                for (int column = 0; column < this.columns; column++) {
                    this.tile.setPosition((this.bounds.x + this.tileWidth) + (column * this.tileWidth), (this.bounds.y + this.bounds.height) - this.tileHeight);
                    this.tile.setIndex(7);
                    this.tile.drawTile(graphics);
                }
            } else {
                for (this.col = 0; this.col < colCount; this.col++) {
                    if (this.col == 0) {
                        this.tile.setPosition(this.bounds.x, this.bounds.y + (this.row * this.tileHeight));
                        this.tile.setIndex(3);
                        this.tile.drawTile(graphics);
                    } else if (this.col == this.columns + 1) {
                        this.tile.setPosition((this.bounds.x + this.bounds.width) - this.tileWidth, this.bounds.y + (this.row * this.tileHeight));
                        this.tile.setIndex(5);
                        this.tile.drawTile(graphics);
                    } else {
                        this.tile.setPosition(this.bounds.x + (this.tileWidth * this.col), this.bounds.y + (this.tileHeight * this.row));
                        this.tile.setIndex(4);
                        this.tile.drawTile(graphics);
                    }
                }
            }
            this.row++;
        }
        this.tile.setPosition(this.bounds.x, (this.bounds.y + this.bounds.height) - this.tileHeight);
        this.tile.setIndex(6);
        this.tile.drawTile(graphics);
        this.tile.setPosition((this.bounds.x + this.bounds.width) - this.tileWidth, (this.bounds.y + this.bounds.height) - this.tileHeight);
        this.tile.setIndex(8);
        this.tile.drawTile(graphics);
        // drawTile left the clip set to the last tile, so the saved clip is put back.
        graphics.setClip(this.savedClip.x, this.savedClip.y, this.savedClip.width, this.savedClip.height);
    }

    protected final void onLevelChanged() {
    }

    @Override
    public final int measure(int wSpec, int hSpec) {
        return 0;
    }
}
