/*
 * Lays out and paints one row made of an optional image or image set, optional text and an
 * optional sub container, positioned by the alignment bit flags. Changes to images, text, sub
 * item, padding or icon gap call onLevelChanged, which derives a compact clipRect and a full
 * innerRect from the parts' sizes. measure may rescale the images or measure the sub item, then
 * moves the level on. onLayout uses the level to pick part sizes and then places imageRect,
 * textRect and the sub item inside bounds, and paint draws the focus border, the image, clipped
 * scrolling text and the sub item.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageTextItem extends Widget {
    /**
     * Half the default font's baseline position; the constructor uses it as the initial padding,
     * and onLevelChanged adds twice it to the icon height when several parts exist.
     */
    public static final int halfBaseline = Font.getDefaultFont().getBaselinePosition() >> 1;
    public static final int paddedBaseline = Font.getDefaultFont().getBaselinePosition() + 6;
    /**
     * Loaded from ImageCache by the name at the same index in imageNames; scaleImages replaces
     * entries in place.
     */
    protected Image[] images;
    private String[] imageNames;
    /**
     * Equals images.length, or 0 when no names are set; paint cycles frames over this count when
     * not in pair mode.
     */
    protected int imageCount;
    /**
     * Advanced before every frame-mode paint, so with three images the drawn order is 1, 2, 0, 1
     * and so on.
     */
    private int frameIndex;
    /**
     * Y passed to drawString, set by onLayout from textRect and baseline.
     */
    private int textY;
    /**
     * Captured once from the font at construction; every text height below is baseline + 6 +
     * iconGap.
     */
    private int baseline;
    private String text;
    private Container subItem;
    protected boolean enabled = true;
    /**
     * True after setImagePair: index 0 is drawn normally and index 1 while enabled and focused,
     * instead of cycling frames.
     */
    private boolean cycleImages;
    private int paintIndex;
    private int padding;
    private int iconGap;
    private int focusColor;
    protected int normalColor;
    /**
     * How many of images, text and sub item are non-null (0 to 3), recomputed by onLevelChanged
     * and used to count horizontal paddings.
     */
    private int componentCount;
    /**
     * Reused on each paint to restore the caller's clip after the text is drawn.
     */
    private Rect savedClip = new Rect();
    /**
     * Pixels the text is shifted left; wraps modulo textOverflow and resets to 0 whenever the item
     * neither scrolls nor has focus.
     */
    protected int scrollOffset;
    /**
     * Text width that does not fit in textRect, set by onLayout; 0 means no scrolling.
     */
    protected int textOverflow;
    /**
     * Counts 0 to 14 while the text sits at either end of its scroll; the offset only moves when
     * it is 0, which gives a pause at each end.
     */
    protected int scrollTick;
    /**
     * Lets the text scroll even when the item is not focused.
     */
    private boolean scrolling;
    private int scrollStep = 1;
    protected boolean focused;
    // 位标志：1 垂直居中，2 水平居中，4 左，8 右，16 顶，32 底，64 下划线
    protected int alignment = 5;
    /**
     * When true the sub item goes below the image and text line instead of to its right.
     */
    private boolean verticalLayout;
    protected boolean highlighted;
    protected Font font;
    /**
     * Drawn only while enabled and focused; null turns it off.
     */
    private Widget border;
    protected Rect imageRect = new Rect();
    protected Rect textRect = new Rect();
    private Rect subItemRect = new Rect();
    /**
     * Set by subclasses to route key and pointer input to the sub item.
     */
    protected boolean hasSubItemHandler;
    /**
     * One FrameBorder shared by every item; paint moves and resizes it before each draw, so its
     * geometry is only meaningful during that call.
     */
    private static Widget defaultBorder = new FrameBorder();
    public static final Widget plainBorder = new PlainBorder();

    public ImageTextItem(String label) {
        this(null, label, null, null);
    }

    public final boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Returns the proportional, plain, medium font whenever no font was set.
     */
    public final Font getFont() {
        if (font != null) {
            return font;
        }
        return Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
    }

    public final void setScrollStep(int step) {
        scrollStep = step;
    }

    public ImageTextItem(String imageName,String label) {
        this(imageName,label,null,null);
    }

    public ImageTextItem(String imageName,String label,Font itemFont) {
        this(imageName,label,itemFont,null);
    }

    public final void setHighlighted(boolean value) {
        highlighted = value;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void startScrolling(boolean value) {
        scrolling = value;
    }

    /**
     * The font field is still null here, so getFont supplies the default when none is given;
     * setPadding then runs the overridable onLevelChanged before image, text and subclass fields
     * are set.
     */
    public ImageTextItem(String imageName,String label,Font itemFont,Container item) {
        font = itemFont == null?getFont(): itemFont;
        setPadding(halfBaseline);
        border = defaultBorder;
        baseline = font.getBaselinePosition();
        // A non-empty name loads a single still image, not a focused pair.
        if (imageName != null && imageName.length() > 0) {
            if (imageName == null || imageName.length() == 0) {
                setImages(null,false);
            } else {
                setImages(new String[]{imageName},false);
            }
        }
        if (label != null) {
            setText(label);
        }
        if (item != null) {
            // verticalLayout is still false at this point, so a sub item given here is placed side
            // by side until setSubItem is called again.
            setSubItem(item,verticalLayout);
        }
    }

    /**
     * Padding goes at the outer edges and between parts in both onLayout and onLevelChanged, so
     * sizes are recomputed.
     */
    public final void setPadding(int value) {
        padding = value;
        onLevelChanged();
    }

    /**
     * Resamples every image whose size differs from the target by nearest-neighbour picking, puts
     * each result back in ImageCache under its name and sets level 0. Needs images and imageNames
     * non-null, as setImages leaves them.
     */
    public final void scaleImages(int targetWidth,int targetHeight) {
        for (int i = images.length - 1;i >= 0;i--) {
            if (images[i].getWidth() != targetWidth || images[i].getHeight() != targetHeight) {

                //缩放 images[i]
                Image src = images[i];
                int orgWidth = src.getWidth();
                int orgHeight = src.getHeight();
                int[] rgb = new int[orgWidth * orgHeight];
                src.getRGB(rgb,0,orgWidth,0,0,orgWidth,orgHeight);

                //计算纵向缩放比例
                int[] yToRow = new int[targetHeight];//目标行 映射 原始行
                int[] xToCol = new int[targetWidth];

                int o = 0,t = 0;
                int srcAcc = 0,dstAcc = 0,r;
                // The accumulators walk max(orgHeight, targetHeight) units and record the source
                // row reached for each target row; 4 rows down to 2 gives [1, 3], and 2 rows up to
                // 4 gives [0, 0, 1, 1].
                r = orgHeight > targetHeight?orgHeight: targetHeight;
                for (int xy = 0;xy <= r;xy++) {
                    yToRow[t] = o; //记录下来原行对应的缩放后新行
                    srcAcc += orgHeight;//原行累计_
                    dstAcc += targetHeight;//新行累计_
                    if (srcAcc > r) {//原行累计进位
                        srcAcc -= r;
                        o++;
                    }
                    if (dstAcc > r) { //目标行也进位
                        dstAcc -= r;
                        t++;
                    }
                }

                //计算横向缩放比例  同纵向
                o = 0;
                t = 0;
                srcAcc = dstAcc = 0;
                // Columns use the same accumulator walk over the widths.
                r = orgWidth > targetWidth?orgWidth: targetWidth;
                for (int ignored = 0;ignored <= r;ignored++) {
                    xToCol[t] = (short)o;
                    srcAcc += orgWidth;
                    dstAcc += targetWidth;
                    if (srcAcc > r) {
                        srcAcc -= r;
                        o++;
                    }
                    if (dstAcc > r) {
                        dstAcc -= r;
                        t++;
                    }
                }

                int[] newRgb = new int[targetWidth * targetHeight];
                int newRgbIndex = 0;
                int rgbIndex = 0;
                int m = 0;
                // -1 matches no row, so the first target row is always sampled.
                int last = -1;
                for (int y = 0;y < targetHeight;y++) {
                    if (last != yToRow[y]) {//这个y与上一行对应同一原行的话，就不采样了，直接复制上一行
                        rgbIndex = yToRow[y] * orgWidth;
                        for (int x = m = 0;x < targetWidth;x++) {
                            newRgb[newRgbIndex + m++] = rgb[rgbIndex + xToCol[x]];
                        }
                    } else {
                        System.arraycopy(newRgb,newRgbIndex - targetWidth,newRgb,newRgbIndex,targetWidth);
                    }
                    last = yToRow[y];
                    newRgbIndex += targetWidth;
                }

                //缩放 end

                images[i] = src = Image.createRGBImage(newRgb,targetWidth,targetHeight,true);

                // The scaled image replaces the cached entry for that name.
                ImageCache.putImage(imageNames[i],images[i]);
            }
        }
        // Level 0 makes the next onLayout use the first image's size, which is now the scaled
        // size.
        setLevel(0);
    }

    public final void setIconGap(int gap) {
        iconGap = gap;
        onLevelChanged();
    }

    public final String getText() {
        if (text == null) {
            return "";
        } else {
            return text;
        }
    }

    public final Container getSubItem() {
        return subItem;
    }

    /**
     * pair selects two-image focus mode; null names clear images and imageCount, and paint skips
     * any null slot.
     */
    public final void setImages(String[] imageNames,boolean pair) {
        cycleImages = pair;
        this.imageNames = imageNames;
        if (imageNames != null) {
            imageCount = imageNames.length;
            images = new Image[imageNames.length];
            for (int i = imageNames.length - 1;i >= 0;i--) {
                images[i] = ImageCache.getImage(imageNames[i]);
            }
        } else {
            images = null;
            imageCount = 0;
        }
        onLevelChanged();
    }

    /**
     * Index 0 is the normal image, index 1 the focused one.
     */
    public final void setImagePair(String normalImage,String focusedImage) {
        setImages(new String[]{normalImage,focusedImage},true);
    }

    public void setText(String value) {
        text = value;
        onLevelChanged();
    }

    /**
     * Records the sub item and its placement, then recomputes sizes; the sub item itself is only
     * positioned in onLayout.
     */
    public final void setSubItem(Container item,boolean vertical) {
        subItem = item;
        verticalLayout = vertical;
        onLevelChanged();
    }

    public final void setBorder(Widget value) {
        border = value;
    }

    public final void setColors(int focus,int normal) {
        focusColor = focus;
        normalColor = normal;
    }

    public void setFocused(boolean value) {
        focused = value;
    }

    public final boolean isFocused() {
        return focused;
    }

    /**
     * Rejects any value with both the 4 and 8 bits, such as 12 or 13; 9, right plus vertical
     * centre, passes. No other bits are checked.
     */
    public final void setAlignment(int value) {
        // 左右不能同时设置
        if ((value & 0xc) == 12) {
            throw new IllegalArgumentException();
        }
        alignment = value;
    }

    public final int getAlignment() {
        return alignment;
    }

    /**
     * Base part sizes come from the level: 2 copies the sub item's bounds and keeps the previous
     * image and text rects, 0 uses the first image's natural size and the full text width, and 1
     * uses the shrunk image and the width of the first two characters.
     */
    public void onLayout() {
        boolean hasImage = this.images != null;
        boolean hasText = this.text != null && this.text.length() > 0;
        boolean hasSubItem = this.subItem != null;
        switch (level) {
            case 2:
                subItemRect = hasSubItem ? subItem.getBounds(): subItemRect;
                break;
            case 0:
                imageRect = getFirstImageBounds();
                textRect = getTextBounds();
                break;
            case 1:
                imageRect = getImageBounds();
                textRect = getShortTextBounds();
                break;
        }

        // Text gets what is left after image, side-by-side sub item and two outer paddings, capped
        // at its own width; bounds 100, padding 4, image 20, no sub item and text 120 wide leave
        // 68, so textOverflow is 52.
        if (hasText) {
            int tw = font.stringWidth(text);
            int iw = hasImage?this.imageRect.width + this.padding: 0;
            int sw = hasSubItem && !verticalLayout?this.subItemRect.width + this.padding: 0;
            textRect.width = this.bounds.width - iw - sw - (this.padding << 1);
            textRect.width = textRect.width > tw?tw: textRect.width;
            textOverflow = tw > textRect.width?tw - textRect.width: 0;
        } else {
            textRect.width = 0;
        }

        // The sub item gets at least the remaining row width (the full inner width when stacked)
        // and the taller of its clip and bounds heights.
        if (hasSubItem) {
            Rect pa = this.subItem.getClipRect();
            Rect pb = this.subItem.getBounds();
            int tw = bounds.width - (padding << 1);
            int iw = hasImage?this.imageRect.width + this.padding: 0;
            tw = verticalLayout?tw:(tw - iw);
            subItemRect.width = pa.width > tw?pa.width: tw;
            subItemRect.height = pa.height > pb.height?pa.height: pb.height;
        }
        int mask = alignment;
        // Bits apply from lowest to highest, so a later bit overwrites coordinates set by an
        // earlier one; top (16) replaces the y values from vertical centre (1). Bits 64 and 128
        // match no case here.
        for (int i = 0;i < 8;i++) {
            switch (mask & 1 << i) {
                case 1:
                // 垂直居中
                {
                    if (verticalLayout) {
                        int maxH = this.imageRect.height > this.textRect.height?this.imageRect.height: this.textRect.height;
                        // Stacked: image and text are each offset by half the height left after
                        // them and the sub item, and the sub item starts below the taller of the
                        // two.
                        imageRect.y = this.bounds.y + (this.bounds.height - (maxH > this.imageRect.height?this.imageRect.height: maxH) - this.subItemRect.height >> 1);
                        textRect.y = this.bounds.y + (this.bounds.height - (maxH > this.textRect.height?this.textRect.height: maxH) - this.subItemRect.height >> 1);
                        subItemRect.y = this.bounds.y + maxH + (this.bounds.height - maxH - this.subItemRect.height >> 1);
                    } else {
                        // Side by side, each part is centred on its own height.
                        imageRect.y = this.bounds.y + (this.bounds.height - this.imageRect.height >> 1);
                        textRect.y = this.bounds.y + (this.bounds.height - this.textRect.height >> 1);
                        subItemRect.y = this.bounds.y + (this.bounds.height - this.subItemRect.height >> 1);
                    }
                }
                break;
                case 2:
                // 水平居中
                {
                    int maxW = 0;
                    // Sums padding plus width for each present part.
                    maxW += hasImage?this.padding + imageRect.width: 0;
                    maxW += hasText?this.padding + textRect.width: 0;
                    if (verticalLayout) {
                        maxW += hasImage && hasText?this.padding: 0;
                        imageRect.x = this.bounds.x + (bounds.width - maxW >> 1);
                        textRect.x = imageRect.x + (hasImage?this.imageRect.width + this.padding: 0);
                        subItemRect.x = this.bounds.x + (this.bounds.width - (hasSubItem?this.subItemRect.width: 0) >> 1);
                    } else {
                        maxW += hasSubItem?this.padding + subItemRect.width: 0;
                        // With only one part its leading padding is dropped; width 100, padding 4,
                        // image 20, text 30 and no sub item give 58, so the image sits at x + 21
                        // and the text at x + 45.
                        maxW -= hasImage && hasText || hasImage && hasSubItem || hasText && hasSubItem?0: this.padding;
                        imageRect.x = this.bounds.x + (bounds.width - maxW >> 1);
                        textRect.x = imageRect.x + (hasImage?this.imageRect.width + this.padding: 0);
                        subItemRect.x = textRect.x + (hasText?this.textRect.width + this.padding: 0);
                    }
                }
                break;
                case 4:
                // 左对齐
                {
                    // Parts are chained from the left edge with one padding before each present
                    // part; a stacked sub item starts again at the left edge.
                    imageRect.x = this.bounds.x + (hasImage?this.padding: 0);
                    textRect.x = imageRect.x + (hasImage?this.imageRect.width: 0) + (hasText?this.padding: 0);
                    if (verticalLayout) {
                        subItemRect.x = this.bounds.x + (hasSubItem?this.padding: 0);
                    } else {
                        subItemRect.x = textRect.x + (hasText?this.textRect.width: 0) + (hasSubItem?this.padding: 0);
                    }
                }
                break;
                case 8:
                // 右对齐
                {
                    if (verticalLayout) {
                        // Parts are chained leftwards from the right edge, each with one padding
                        // on its right; when stacked the text aligns to the edge rather than to
                        // the sub item.
                        subItemRect.x = bounds.x + bounds.width - (hasSubItem?this.padding + subItemRect.width: 0);
                        textRect.x = bounds.x + bounds.width - (hasText?this.padding + this.textRect.width: 0);
                        imageRect.x = textRect.x - (hasImage?this.padding + this.imageRect.width: 0);

                    } else {
                        subItemRect.x = bounds.x + bounds.width - (hasSubItem?this.padding + subItemRect.width: 0);
                        textRect.x = subItemRect.x - (hasText?this.padding + this.textRect.width: 0);
                        imageRect.x = textRect.x - (hasImage?this.padding + this.imageRect.width: 0);
                    }
                }
                break;
                case 16:
                // 顶部对齐
                {
                    // A stacked sub item starts below the taller of image and text.
                    textRect.y = this.bounds.y;
                    imageRect.y = this.bounds.y;
                    subItemRect.y = verticalLayout?this.bounds.y + (textRect.height > imageRect.height?textRect.height: imageRect.height): this.bounds.y;
                }
                break;
                case 32:
                // 底部对齐
                {
                    int maxH = this.imageRect.height > this.textRect.height?this.imageRect.height: this.textRect.height;
                    // Stacked bottom alignment uses the same formulas as vertical centre.
                    if (verticalLayout) {
                        imageRect.y = this.bounds.y + (this.bounds.height - (maxH > this.imageRect.height?this.imageRect.height: maxH) - this.subItemRect.height >> 1);
                        textRect.y = this.bounds.y + (this.bounds.height - (maxH > this.textRect.height?this.textRect.height: maxH) - this.subItemRect.height >> 1);
                        subItemRect.y = this.bounds.y + maxH + (this.bounds.height - maxH - this.subItemRect.height >> 1);
                    } else {
                        // Side by side, parts are centred in a band at the bottom as tall as the
                        // tallest part.
                        int maxH2 = maxH > this.subItemRect.height?maxH: this.subItemRect.height;
                        int top = this.bounds.height - maxH2;
                        imageRect.y = this.bounds.y + top + (this.bounds.height - top - imageRect.height >> 1);
                        textRect.y = this.bounds.y + top + (this.bounds.height - top - this.textRect.height >> 1);
                        subItemRect.y = this.bounds.y + top + (this.bounds.height - top - this.subItemRect.height >> 1);
                    }
                }
                break;
            }
        }

        // textY is the top anchor for drawString: with the bottom bit the baseline lands on
        // textRect's last row, otherwise the text is centred; y 10, height 20 and baseline 12 give
        // 17 or 13.
        if ((alignment & 0x20) == 32) {
            textY = textRect.y + textRect.height - baseline - 1;
        } else {
            textY = textRect.y + (textRect.height - baseline >> 1) - 1;
        }
        if (hasSubItem) {
            if (text == "帮组") {
                System.out.println(bounds + ":" + subItemRect);
            }
            // Position and size are set before the sub item's own onLayout so it lays out inside
            // subItemRect.
            subItem.setPosition(subItemRect.x,subItemRect.y);
            subItem.setSize(subItemRect.width,subItemRect.height);
            subItem.onLayout();
        }
    }

    /**
     * Derives two sizes: clipRect, the compact size from the shrunk image, first two characters
     * and the sub item's clip, and innerRect, the full size from the first image's natural size,
     * the whole text and the sub item's inner rect. Without a sub item, subItemRect stands in for
     * both of its rects.
     */
    protected void onLevelChanged() {
        Rect imagesRectFirst;
        Rect shrunkImageRect;
        Rect fullTextRect;
        {
            imagesRectFirst = getFirstImageBounds();
            shrunkImageRect = getImageBounds();
            fullTextRect = getTextBounds();//测量宽度时，一行全宽
        }

        Rect shortTextRect = getShortTextBounds();

        Rect subClipRect;
        Rect subInnerRect;
        {
            subClipRect = subItem != null?subItem.getClipRect(): subItemRect;
            subInnerRect = subItem != null?subItem.getInnerRect(): subItemRect;
        }
        // A line is as tall as the taller of shortened text and shrunk image; stacked, the sub
        // item's clip height is added, otherwise the taller of line and sub item wins.
        int lineHeight = shortTextRect.height > shrunkImageRect.height?shortTextRect.height: shrunkImageRect.height;

        clipRect.height = verticalLayout?lineHeight + subClipRect.height: lineHeight > subClipRect.height?lineHeight: subClipRect.height;

        componentCount = 0;
        if (images != null) {
            componentCount++;
        }
        if (text != null) {
            componentCount++;
        }
        if (subItem != null) {
            componentCount++;
        }
        int iconPaddingHeight;


        // With two or more parts the icon gets halfBaseline above and below, and the height is the
        // largest of that, the text and, side by side, the sub item; when stacked the sub item's
        // height is added instead.
        if (componentCount > 1) {
            iconPaddingHeight = imagesRectFirst.height + (halfBaseline << 1);
            innerRect.height = iconPaddingHeight > fullTextRect.height?iconPaddingHeight: fullTextRect.height;
            if (verticalLayout) {
                innerRect.height += subInnerRect.height;
            } else {
                iconPaddingHeight = iconPaddingHeight > subInnerRect.height?iconPaddingHeight: subInnerRect.height;
                innerRect.height = innerRect.height > iconPaddingHeight?innerRect.height: iconPaddingHeight;
                iconPaddingHeight = fullTextRect.height > subInnerRect.height?fullTextRect.height: subInnerRect.height;
                innerRect.height = innerRect.height > iconPaddingHeight?innerRect.height: iconPaddingHeight;
            }
        } else if (images != null) {
            innerRect.height = imagesRectFirst.height;
        } else if (text != null) {
            innerRect.height = fullTextRect.height;
        } else if (subItem != null) {
            innerRect.height = subInnerRect.height;
        } else {
            // With nothing to show, the compact height is used.
            innerRect.height = clipRect.height;
        }

        // Stacked width is the wider of the image and text line (padding at both ends and between
        // them) and the sub item plus two paddings.
        if (verticalLayout) {
            clipRect.width = shrunkImageRect.width + shortTextRect.width;
            clipRect.width = clipRect.width > subClipRect.width?clipRect.width: subClipRect.width;
            int x3 = subItem == null?0: subInnerRect.width + (padding << 1);
            iconPaddingHeight = images != null || text != null?imagesRectFirst.width + fullTextRect.width + (padding << 1) + (images != null && text != null?padding: 0): 0;
            innerRect.width = iconPaddingHeight > x3?iconPaddingHeight: x3;
        } else {
            clipRect.width = shrunkImageRect.width
                    + shortTextRect.width
                    + subClipRect.width;
            innerRect.width = imagesRectFirst.width
                    + fullTextRect.width
                    + subClipRect.width;
            // Side by side, one padding per part plus one is added; image 20, text 50 and a sub
            // item 30 wide with padding 4 give 100 + 16 = 116. A zero total stays 0.
            innerRect.width = innerRect.width <= 0?0: innerRect.width + (padding) * (componentCount + 1);
        }
    }

    // 只量前两个字的宽度
    private Rect getShortTextBounds() {
        // Null text returns the textRect field itself, not a copy; the height matches
        // getTextBounds.
        if (text == null) {
            return textRect;
        }
        int w;
        if (text.length() > 2) {
            w = font.stringWidth(text.substring(0,2));
        } else {
            w = font.stringWidth(text);
        }
        return new Rect(textRect.x,textRect.y,w,baseline + 6 + iconGap);
    }

    /**
     * Full single-line text width at the current textRect position; null text returns textRect
     * itself.
     */
    protected final Rect getTextBounds() {
        if (text == null) {
            return textRect;
        }
        int stringHeight = baseline + iconGap + 6;
        return new Rect(textRect.x,textRect.y,font.stringWidth(text),stringHeight);
    }

    /**
     * Scales a first image taller than a short line by the ratio of short height to full height
     * (short line to short line plus baseline, or the sub item's clip to inner height when its
     * clip is taller), keeping aspect ratio. Baseline 12, iconGap 0 and no sub item give 18 over
     * 30, so 40x40 becomes 24x24.
     */
    private Rect getImageBounds() {
        if (images == null || images.length == 0) {
            return imageRect;
        }
        int shortTextH = baseline + 6 + iconGap;
        int textH = shortTextH + baseline;
        int subimagesHeight = subItem == null?0: subItem.getClipRect().height;
        int subitemFullHeight = subItem == null?0: subItem.getInnerRect().height;

        int mostShorter = subimagesHeight > shortTextH?subimagesHeight: shortTextH;
        int mostFull = subimagesHeight > shortTextH?subitemFullHeight: textH;
        int iOldHeight = images[0].getHeight();
        int iNewHeight = mostShorter * iOldHeight / mostFull;

        return iOldHeight > mostShorter?new Rect(imageRect.x,imageRect.y,iNewHeight * images[0].getWidth() / iOldHeight
                ,iNewHeight):getFirstImageBounds();
    }

    /**
     * Natural size of the first image at the current imageRect position; with no images, imageRect
     * itself.
     */
    protected final Rect getFirstImageBounds() {
        if (images == null || images.length == 0) {
            return imageRect;
        }
        return new Rect(imageRect.x,imageRect.y,images[0].getWidth(),images[0].getHeight());
    }

    /**
     * Draws base widget, focus border, image, text, then sub item, so later parts paint over
     * earlier ones.
     */
    public void paint(Graphics g) {
        super.paint(g);
        if (enabled && focused && border != null) {
            if (border != null) {
                // The border object is shared, so it is moved and resized to this item on every
                // paint.
                border.setPosition(bounds.x,bounds.y);
                border.setSize(bounds.width,bounds.height);
                border.paint(g);
            }
        }
        if (cycleImages) {

            // Pair mode needs at least two images; index 1 is used while enabled and focused.
            paintIndex = ((enabled && focused)?1: 0);
            if (images[paintIndex] != null) {
                g.drawImage(images[paintIndex],imageRect.x,imageRect.y,0);
            }

        } else if (imageCount > 0) {
            // Pre-incrementing keeps a single image at index 0 and advances several images one
            // frame per paint.
            frameIndex = ++frameIndex % imageCount;
            if (images[frameIndex] != null) {
                g.drawImage(images[frameIndex],imageRect.x,imageRect.y,0);
            }
        }
        if (text != null) {
            g.setFont(font);
            g.setColor(((enabled && focused)?focusColor: normalColor));
            savedClip.set(g.getClipX(),g.getClipY(),g.getClipWidth(),g.getClipHeight());
            // The clip narrows to textRect, three pixels taller, only when textRect's origin is
            // not left of or above the current clip and its size does not exceed the clip's; the
            // caller's clip is restored afterwards.
            if (textRect.x >= savedClip.x && textRect.y >= savedClip.y && textRect.width <= savedClip.width && textRect.height <= savedClip.height) {
                g.setClip(textRect.x,textRect.y,textRect.width,textRect.height + 3);
            }
            if ((scrolling || focused) && textOverflow > 0) {
                // The tick only advances while the offset is within one step of either end, so the
                // text waits there about 15 paints and moves every paint in between; with overflow
                // 52 and step 1 it waits at 0, slides to 51, waits, then wraps to 0.
                if ((scrollOffset < scrollStep || scrollOffset > textOverflow - scrollStep - 1)) {
                    scrollTick = ++scrollTick % 15;
                }
                if (scrollTick == 0) { //第一次不滚动
                    scrollOffset += scrollStep;
                    scrollOffset = scrollOffset % textOverflow;
                }
            } else {
                scrollOffset = 0;
            }
            g.drawString(text,textRect.x - scrollOffset,textY,0);
            // Bit 64 underlines along textRect's bottom edge.
            if ((alignment & 0x40) == 64) {
                g.drawLine(textRect.x,textRect.y + textRect.height,textRect.x + textRect.width,textRect.y + textRect.height);
            }
            g.setClip(savedClip.x,savedClip.y,savedClip.width,savedClip.height);
        }

        if (subItem != null) {
            subItem.paint(g);
        }
    }

    /**
     * Key input reaches the sub item only when enabled and hasSubItemHandler is set; otherwise
     * 0.
     */
    public int handleKey(int keyCode, int action) {
        if (!enabled) {
            return 0;
        }
        if (subItem != null) {
            if (hasSubItemHandler) {
                return subItem.handleKey(keyCode,action);
            }
        }
        return 0;
    }

    /**
     * Unlike handleKey, an enabled item that does not forward returns 2 rather than 0.
     */
    public final int handlePointer(int x, int y, int key) {
        if (!enabled) {
            return 0;
        }
        if (subItem != null) {
            if (hasSubItemHandler) {
                return subItem.handlePointer(x,y,key);
            }
        }
        return 2;
    }

    /**
     * Level 1 returns 1 at once. Level 0 does one step per call: rescale the images if the first
     * image's height differs from its shrunk size, otherwise measure a level-0 sub item with the
     * height left beside the row (all of it when stacked); a step returns 0 and keeps level 0,
     * while no step or any other level sets level 1 and returns 1.
     */
    public final int measure(int maxWidth,int maxHeight) {
        if (level == 1)
        {
            return 1;
        }
        int bl = 1;
        switch (level) {
            case 0: {
                    Rect imageBounds = getImageBounds();
                    // images[0] must be non-null here.
                    if (images != null && images[0].getHeight() != imageBounds.height) {
                        scaleImages(imageBounds.width,imageBounds.height);
                        bl = 0;
                    }

                    if (subItem != null && subItem.getLevel() == 0) {
                        if (bl == 1) {
                            int tb = verticalLayout?maxHeight: maxHeight - (imageRect.height > textRect.height?imageRect.height: textRect.height);
                            subItem.measure(maxWidth,tb);
                            bl = 0;
                        }
                    }
                    break;
                }
        }
        setLevel(bl == 1?1: 0);
        return bl;
    }
}
