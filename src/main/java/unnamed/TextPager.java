/*
 * Wraps its text to its width less a half-baseline margin on each side and draws, from the line at
 * top, as many lines as fit. Each wrapped line starts with a type character, 0 for plain text,
 * which paint drops before drawing. Keys and taps move top and selected inside the wrapped lines,
 * and choosing a link joins its lines and passes them to the child listener.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A page of wrapped text that scrolls line by line. Phone and web links (the &lt;tel&gt; and
 * &lt;http&gt; tags of TextWrapper) can be selected with up and down; choosing one hands the
 * listener an item whose text is the link line, with the link type (1 phone, 2 web) as its first
 * character. A link that wraps over several lines is handed on whole.
 */
public final class TextPager extends Container {
    private final Font font;
    private final int lineHeight;
    private String text = "";
    private String[] lines = new String[0];
    private int textColor;
    private int top;
    private int selected = -1;

    public TextPager(Font font) {
        this.font = font;
        // Adds two pixels per line, so a 14-pixel font gives 16-pixel lines.
        this.lineHeight = font.getHeight() + 2;
    }

    public final void setText(String text) {
        this.text = text;
        top = 0;
        selected = -1;
        wrap();
    }

    public final void setTextColor(int color) {
        textColor = color;
    }

    public final boolean setSize(int width, int height) {
        boolean changed = super.setSize(width, height);
        if (changed) {
            wrap();
        }
        return changed;
    }

    private void wrap() {
        int width = bounds.width - (ImageTextItem.halfBaseline << 1);
        // Empty text, or a width smaller than one font height, gives no lines at all, so such a
        // page draws nothing.
        lines = text.length() == 0 || width < font.getHeight() ? new String[0] : TextWrapper.wrap(text, width, ImageTextItem.halfBaseline, font);
        // When a rewrap leaves fewer lines, a top past the end is reset and the selection is
        // dropped.
        if (top >= lines.length) {
            top = 0;
            selected = -1;
        }
    }

    private int visibleLines() {
        return bounds.height / lineHeight;
    }

    private boolean isLink(int line) {
        return lines[line].length() > 1 && lines[line].charAt(0) != 0;
    }

    public final void paint(Graphics g) {
        super.paint(g);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
        g.setFont(font);
        int x = bounds.x + ImageTextItem.halfBaseline;
        int y = bounds.y + 1;
        for (int i = top; i < lines.length && i < top + visibleLines(); i++, y += lineHeight) {
            String line = lines[i].substring(1);
            if (i == selected) {
                g.setColor(0xa2e8);
                g.fillRect(bounds.x, y - 1, bounds.width, lineHeight);
                g.setColor(0xffffff);
            } else {
                g.setColor(isLink(i) ? 0xa2e8 : textColor);
            }
            g.drawString(line, x, y, 0);
            if (isLink(i)) {
                g.drawLine(x, y + font.getHeight(), x + font.stringWidth(line), y + font.getHeight());
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Up and down move to the previous or next visible link, or else scroll one line; select
     * chooses the selected link.
     */
    public final int handleKey(int keyMask, int variant) {
        if ((keyMask & 0x1000000) == 0) {
            return 0;
        }
        int last = top + visibleLines();
        if ((keyMask & 8) == 8) {
            // Searches down from the line after the selection, or from top when the selection is
            // unset or above the screen; the page scrolls only when no link is left on screen.
            for (int i = selected < top ? top : selected + 1; i < last && i < lines.length; i++) {
                if (isLink(i)) {
                    selected = i;
                    return 1;
                }
            }
            if (last < lines.length) {
                top++;
            }
            return 1;
        } else if ((keyMask & 4) == 4) {
            // Searches up from the line above the selection, or from the last visible line when
            // the selection is unset or below the screen; it scrolls only when no link is found.
            for (int i = selected >= last || selected < 0 ? last - 1 : selected - 1; i >= top; i--) {
                if (i < lines.length && isLink(i)) {
                    selected = i;
                    return 1;
                }
            }
            if (top > 0) {
                top--;
            }
            return 1;
        } else if ((keyMask & 0x10) == 0x10 && selected >= top && selected < last) {
            chooseLink(selected);
            return 2;
        }
        return 0;
    }

    public final int handlePointer(int x, int y, int action) {
        if ((action & 0x40000000) == 0 || !bounds.contains(x, y)) {
            return 0;
        }
        int line = top + (y - bounds.y) / lineHeight;
        if (line < lines.length && isLink(line)) {
            selected = line;
            chooseLink(line);
        }
        return 2;
    }

    private void chooseLink(int line) {
        char type = lines[line].charAt(0);
        int first = line;
        // Walks back, then forward, over neighbouring lines of the same type so that a wrapped
        // link is joined; the first line keeps its type character and the following lines lose
        // theirs.
        while (first > 0 && lines[first - 1].charAt(0) == type) {
            first--;
        }
        StringBuffer link = new StringBuffer(lines[first]);
        for (int i = first + 1; i < lines.length && lines[i].charAt(0) == type; i++) {
            link.append(lines[i].substring(1));
        }
        if (childListener != null) {
            childListener.handleEvent(new ImageTextItem(link.toString()), this);
        }
    }

    public final int measure(int wSpec, int hSpec) {
        return 0;
    }

    protected final void onLevelChanged() {
    }
}
