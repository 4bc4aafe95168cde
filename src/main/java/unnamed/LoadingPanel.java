/*
 * Shows a wait screen: an optional content widget, a message list with optional animated icons,
 * and in state 2 a progress bar along the bottom. Each paint advances progress by one until it
 * reaches total, then sends message 1 to the listener on every later paint. complete and abort set
 * state 0 and send messages 2 and 4. The two static TiledBorder frames are shared with
 * DefaultFrame, which paints them behind the message list.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LoadingPanel extends Container {
    private Widget content;
    /**
     * Shared by all instances; when set, DefaultFrame draws it instead of its own fill and
     * outlines.
     */
    private static TiledBorder customFrame = null;
    private static TiledBorder overlayFrame = null;
    private boolean usePager;
    private String text;
    private ListPanel list;
    private TextPager pager;
    private Rect progressFill = new Rect();
    private Rect progressFrame = new Rect();
    private int total;
    private int progress;
    private String[] frames;
    private int mode;
    private EventListener listener;
    private int state;
    private static Widget defaultFrame = new DefaultFrame();

    public LoadingPanel(int state, int total) {
        this.state = state;
        setTotal(total);
        if (this.state == 1) {
            initFrames();
        }
    }

    public static void setCustomFrame(TiledBorder frame) {
        customFrame = frame;
    }

    public static void setOverlayFrame(TiledBorder frame) {
        overlayFrame = frame;
    }

    public final void setTotal(int total) {
        // In state 2 a total of zero or less becomes 1, since paint divides by total for the bar
        // width; other states keep it, and -1 there stops message 1. progress restarts at 0.
        this.total = (total > 0 || this.state != 2) ? total : 1;
        this.progress = 0;
    }

    public final int getTotal() {
        return this.total;
    }

    // Mode bit 0x1000 shows the animated refresh icons next to the text.
    public final void setMessage(int mode, String text) {
        boolean withIcons = true;
        // text is compared by reference, so an equal string in a new object still rebuilds the
        // list.
        if (this.mode != mode || this.text != text) {
            this.text = text;
            this.mode = mode;
            this.usePager = false;
            if ((mode & 4096) != 4096) {
                withIcons = false;
            }
            if (this.list == null) {
                this.list = new ListPanel(null, null, 3, false);
                this.list.setAlignment(5);
                // The list gets the shared DefaultFrame as its parent widget.
                this.list.setParent(defaultFrame);
                this.list.setFocused(true);
                ((TextFlowPanel) this.list.getSubItem()).setFlags(6);
            }
            this.list.clearItems();
            if (withIcons) {
                if (this.frames == null) {
                    initFrames();
                }
                this.list.setImages(this.frames, false);
                this.list.insertItem(text, 0);
            } else {
                this.list.setImages(null, false);
                this.list.insertItem(text, ImageTextItem.halfBaseline);
            }
            this.list.setPadding(ImageTextItem.halfBaseline);
        }
    }

    public final void setContent(Widget widget) {
        this.content = widget;
    }

    public final void setListener(EventListener listener) {
        this.listener = listener;
    }

    public final void complete() {
        this.state = 0;
        if (this.listener != null) {
            this.listener.onMessage(2, this);
        }
    }

    public final void abort() {
        this.state = 0;
        if (this.listener != null) {
            this.listener.onMessage(4, this);
        }
    }

    public final void onLayout() {
        if (2 == this.state) {
            this.progressFrame.width = this.bounds.width;
            this.progressFrame.height = 4;
            this.progressFrame.x = this.bounds.x;
            // The bar is 4 pixels high and ends one pixel above the bottom: for y 0 and height 100
            // the frame sits at y 95 and the fill at y 96, 3 high and 2 narrower. progressFrame
            // keeps height 0 until a layout in state 2.
            this.progressFrame.y = (this.bounds.y + this.bounds.height - this.progressFrame.height) - 1;
            this.progressFill.width = this.progressFrame.width - 2;
            this.progressFill.height = this.progressFrame.height - 1;
            this.progressFill.x = this.progressFrame.x + 1;
            this.progressFill.y = this.progressFrame.y + 1;
        }
        // The bitwise | makes both setters run; content re-lays out only if its position or size
        // changed, and its height leaves room for the bar.
        if (this.content != null && (this.content.setPosition(this.bounds.x, this.bounds.y) | this.content.setSize(this.bounds.width, this.bounds.height - this.progressFrame.height))) {
            this.content.onLayout();
        }
        if (this.list != null) {
            // Room for three lines, anchored to the bottom edge above any bar.
            this.list.setSize(this.bounds.width, (3 * ImageTextItem.paddedBaseline) + 6);
            this.list.setPosition(this.bounds.x, (this.bounds.y + this.bounds.height) - this.list.getBounds().height - (this.state == 2 ? this.progressFrame.height : 0));
            this.list.onLayout();
            // More than three items switches to a TextPager covering the whole panel with the same
            // text.
            if (this.list.getItemCount() > 3) {
                this.usePager = true;
                if (this.pager == null) {
                    this.pager = new TextPager(Font.getDefaultFont());
                }
                this.pager.setText(this.text);
                this.pager.setPosition(this.bounds.x, this.bounds.y);
                this.pager.setSize(this.bounds.width, this.bounds.height);
                this.pager.onLayout();
            }
        }
        // Both shared frames are sized to this panel, so the last panel laid out decides their
        // size.
        if (customFrame != null) {
            customFrame.setSize(this.bounds.width, this.bounds.height);
            customFrame.setPosition(this.bounds.x, this.bounds.y);
            customFrame.onLayout();
        }
        if (overlayFrame != null) {
            overlayFrame.setSize(this.bounds.width, this.bounds.height);
            overlayFrame.setPosition(this.bounds.x, this.bounds.y);
            overlayFrame.onLayout();
        }
    }

    public final void paint(Graphics graphics) {
        // Paints the Container background first.
        super.paint(graphics);
        if (this.progress < this.total) {
            this.progress++;
        } else if (this.total != -1 && this.listener != null) {
            this.listener.onMessage(1, this);
        }
        switch (this.state) {
            case 2:
                graphics.setColor(41704);
                // Fill width is width * progress / total: width 98, progress 49 and total 98 give
                // 49 pixels.
                graphics.fillRect(this.progressFill.x, this.progressFill.y, (this.progressFill.width * this.progress) / this.total, this.progressFill.height);
                graphics.setColor(255);
                graphics.drawRect(this.progressFrame.x, this.progressFrame.y, this.progressFrame.width, this.progressFrame.height);
                break;
        }
        if (this.content != null) {
            this.content.paint(graphics);
        }
        if (this.usePager && this.pager != null) {
            this.pager.paint(graphics);
        } else if (this.list != null) {
            this.list.paint(graphics);
        }
    }

    protected final void onLevelChanged() {
    }

    /**
     * Called from the constructor in state 1 and lazily from setMessage.
     */
    private void initFrames() {
        this.frames = new String[]{"/refresh1.png", "/refresh2.png", "/refresh3.png", "/refresh4.png", "/refresh5.png", "/refresh6.png", "/refresh7.png"};
    }

    @Override
    public final int measure(int wSpec, int hSpec) {
        return 1;
    }

    static TiledBorder getOverlayFrame() {
        return overlayFrame;
    }

    static TiledBorder getCustomFrame() {
        return customFrame;
    }
}
