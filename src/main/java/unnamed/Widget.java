/*
 * Base of every visual item: it holds the bounds, a clip rect and an inner rect, and an optional
 * parent widget painted as a backdrop behind it. setPosition and setSize report whether anything
 * changed, so callers can skip layout work, and both apply the offset set by setOffset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    protected int level;
    protected Rect bounds = new Rect();
    protected Rect clipRect = new Rect();
    protected Rect innerRect = new Rect();
    private int offsetX;
    private int offsetY;
    private Widget parent;

    public abstract int measure(int wSpec, int hSpec);

    protected abstract void onLevelChanged();

    public final void setParent(Widget widget) {
        this.parent = widget;
    }

    public void paint(Graphics graphics) {
        if (this.parent != null) {
            // The parent is moved and sized to this widget's bounds before it paints, so it covers
            // the same area.
            this.parent.setPosition(this.bounds.x, this.bounds.y);
            this.parent.setSize(this.bounds.width, this.bounds.height);
            this.parent.paint(graphics);
        }
    }

    public final void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public final int getOffsetX() {
        return this.offsetX;
    }

    public final int getOffsetY() {
        return this.offsetY;
    }

    // The offset is applied on both sides.
    public boolean setSize(int width, int height) {
        if (this.offsetY != 0 || this.offsetX != 0) {
            // Offset (2, 3) turns setSize(100, 50) into 96 x 44, and setPosition(10, 10) into (12,
            // 13).
            width -= this.offsetX << 1;
            height -= this.offsetY << 1;
        }
        if (this.bounds.width != width || this.bounds.height != height) {
            this.bounds.width = width;
            this.bounds.height = height;
            return true;
        }
        return false;
    }

    public boolean setPosition(int x, int y) {
        x += this.offsetX;
        y += this.offsetY;
        if (this.bounds.x != x || this.bounds.y != y) {
            this.bounds.x = x;
            this.bounds.y = y;
            // Only the x and y of clipRect and innerRect follow the position; their sizes are not
            // set here.
            this.clipRect.x = x;
            this.clipRect.y = y;
            this.innerRect.x = x;
            this.innerRect.y = y;
            return true;
        }
        return false;
    }

    public final Rect getBounds() {
        return this.bounds;
    }

    public void onLayout() {
    }

    public final Rect getInnerRect() {
        return this.innerRect;
    }

    public final Rect getClipRect() {
        return this.clipRect;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setLevel(int level) {
        this.level = level;
        onLevelChanged();
    }
}
