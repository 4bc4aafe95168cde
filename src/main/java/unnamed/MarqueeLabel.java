/*
 * Switches state purely by counting paint calls, so its timing depends on how often it is
 * repainted. The text lives in this class's own field; the base class text stays null, so
 * super.paint adds no text and this class draws it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Paints primaryItem and secondaryItem while idle; once the pause count passes pauseLimit,
 * scrolls the current text right to left across the bounds, then rotates to the next text and
 * idles again.
 */
public final class MarqueeLabel extends ImageTextItem {
    /**
     * Idle paints allowed before scrolling; the switch happens on the 201st.
     */
    private long pauseLimit=200;
    private ImageTextItem primaryItem = null;
    private ImageTextItem secondaryItem = null;
    private boolean paused = false;
    private String text = null;//实际显示的文字，多文字时会被改写。
    private String[] texts = null;//多文字轮播使用
    /**
     * Starts at 0, so setTexts first shows texts[1]; with 3 texts the order is 1, 2, 0.
     */
    private int textIndex;
    private int pauseCounter;
    private boolean marqueeEnabled = false;
    private int savedClipX;
    private int savedClipY;
    private int savedClipWidth;
    private int savedClipHeight;

    public final void onLayout() {
        if (text != null) {
            // The text travels from the right edge until fully past the left one; width 100 and
            // text 60 give 160.
            textOverflow=bounds.width + font.stringWidth(text);
        }
        if (primaryItem != null) {
            primaryItem.setSize(bounds.width, bounds.height);
            primaryItem.onLayout();
        }
        if (secondaryItem != null) {
            // Needs primaryItem whenever secondaryItem is set; it gets half the width left beside
            // the primary text.
            secondaryItem.setSize((bounds.width - primaryItem.getFont().stringWidth(primaryItem.getText())) >> 1, bounds.height);
            secondaryItem.onLayout();
        }
    }

    public MarqueeLabel(String text) {
        super(null);
        this.text = text;
        // texts is still null here, so this does nothing.
        showNextText();
    }

    public final void setPrimaryItem(ImageTextItem pi) {
        this.primaryItem = pi;
    }

    public final void setPrimaryText(String s) {
        if (primaryItem != null) {
            primaryItem.setText(s);
        }
    }

    public final void setSecondaryItem(ImageTextItem psi) {
        this.secondaryItem = psi;
    }

    public final void enableMarquee(boolean b) {
        this.marqueeEnabled = b;
    }

    public final void setTexts(String[] texts) {
        this.texts=texts;
        showNextText();
    }

    public final void setText(String text) {
        this.text=text;
        // Relayout recomputes textOverflow for the new text.
        onLayout();
    }

    // 轮换到下一条文字
    private void showNextText() {
        if ((texts != null) && (texts.length > 0)) {
            textIndex=++textIndex%texts.length;
            setText(texts[textIndex]);
        }
    }

    public final void paint(Graphics g) {
        // paused true means the marquee is running; with marqueeEnabled false the label always
        // stays idle.
        if (marqueeEnabled && paused) {
            super.paint(g);

            savedClipX=g.getClipX();
            savedClipY=g.getClipY();
            savedClipWidth=g.getClipWidth();
            savedClipHeight=g.getClipHeight();

            if (text != null) {
                g.setFont(font);
                g.setColor((normalColor));

                g.setClip(bounds.x,bounds.y,bounds.width,bounds.height+3);
                if ((textOverflow > 0)) {
                    // At offsets 0 and 1 the tick cycles modulo 10, so a new text waits about 10
                    // paints, then moves 2 pixels per paint. The offset stays even, so it always
                    // reaches textOverflow - 2 or - 1; with 160 it stops at 158.
                    if (scrollOffset != 0 && scrollOffset != 1) {
                        // 滚动到头：换下一条文字并重新等待
                        if (scrollOffset == textOverflow - 1 || scrollOffset == textOverflow - 2) {
                            scrollTick = ++scrollTick % 10;
                            paused = false;
                            pauseCounter = 0;
                            showNextText();
                            scrollOffset=0;
                        }
                    } else {
                        scrollTick = ++scrollTick % 10;
                    }
                    if (scrollTick == 0) {
                        scrollOffset += 2;
                        scrollOffset = scrollOffset%textOverflow;
                    }
                }
                // Drawing starts at the right edge, moved left by the offset, 3 pixels below the
                // top.
                g.drawString(text, bounds.x + bounds.width - scrollOffset, bounds.y + 3, 0);
                g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);

                return;
            }
        } else {
            if (marqueeEnabled) {
                ++pauseCounter;
                if (pauseCounter > pauseLimit) {
                    paused = true;
                }
            }

            if (primaryItem != null) {
                primaryItem.paint(g);
            }
            if (secondaryItem != null) {
                secondaryItem.paint(g);
            }
        }
    }
}
