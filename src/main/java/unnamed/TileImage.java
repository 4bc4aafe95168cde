/*
 * Shows one tile from an image cut into a cols x rows grid: the bounds are one tile in size, and
 * the image is drawn shifted so the chosen tile lands in them while a clip hides the rest. Tiles
 * are numbered row by row from 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileImage extends Widget {
    private Image image = null;
    private int cols;
    private int rows;
    private int index;
    private int drawX;
    private int drawY;
    private int savedX;
    private int savedY;
    private int savedW;
    private int savedH;


    public TileImage(String path) {
        this(path, 1, 1);
    }

    public TileImage(String path, int cols, int rows) {
        if (path != null && path.length() > 0) {
            this.image = ImageCache.getImage(path);
        }
        this.cols = cols;
        this.rows = rows;
        // Integer division drops any remainder pixels. With no image the tile is 0 x 0 and draws
        // nothing.
        this.bounds.width = this.image == null ? 0 : this.image.getWidth() / this.cols;
        this.bounds.height = this.image == null ? 0 : this.image.getHeight() / this.rows;
    }

    @Override
    public final int measure(int wSpec, int hSpec) {
        return 0;
    }

    public final void setIndex(int index) {
        // An index above cols * rows is ignored; a new index re-runs onLayout so the shift follows
        // it.
        if (index > this.cols * this.rows) {
            return;
        }
        this.index = index;
        onLayout();
    }

    // Shifts the image so that the selected tile lands inside the bounds.
    public final void onLayout() {
        super.onLayout();
        // With 3 columns, 10 x 10 tiles and bounds at (50, 20), index 4 is column 1, row 1, so the
        // image is drawn at (40, 10).
        this.drawX = this.bounds.x - ((this.index % this.cols) * this.bounds.width);
        this.drawY = this.bounds.y - ((this.index / this.cols) * this.bounds.height);
    }

    @Override
    protected final void onLevelChanged() {
    }

    public final void paint(Graphics graphics) {
        this.savedX = graphics.getClipX();
        this.savedY = graphics.getClipY();
        this.savedW = graphics.getClipWidth();
        this.savedH = graphics.getClipHeight();
        drawTile(graphics);
        // Puts back the caller's clip; drawTile alone leaves the clip set to the tile.
        graphics.setClip(this.savedX, this.savedY, this.savedW, this.savedH);
    }

    public final void drawTile(Graphics graphics) {
        graphics.setClip(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        if (this.image != null) {
            graphics.drawImage(this.image, this.drawX, this.drawY, 0);
        }
    }
}
