package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the item lists: holds the items and the cursor, moves the selection and hands chosen
 * items to the listener. When the user's selection moves onto a TextInput the listener gets
 * OK_COMMAND, and when it leaves one CANCEL_COMMAND, so a page can change its menu with the
 * selection. The first selection of a list, made as it is laid out, is not reported.
 */
public abstract class ItemList extends Container {
    public static final ImageTextItem OK_COMMAND = new ImageTextItem(null);
    public static final ImageTextItem CANCEL_COMMAND = new ImageTextItem(null);
    protected ImageTextItem[] items;
    protected int count;
    protected int cursor;
    protected boolean scrollBarEnabled;
    protected boolean barShown;
    protected int barWidth = 3;
    protected int barLength;
    protected int barOffset;

    /**
     * Makes item i current: -1 when it can't be, -2 when it already is, otherwise i.
     */
    protected abstract int select(int i);

    protected abstract void updateScrollBar();

    public void onLayout() {
        updateScrollBar();
    }

    /**
     * Draws the background, and the scroll bar along the right edge while the items overflow.
     */
    public void paint(Graphics g) {
        super.paint(g);
        if (barShown) {
            g.setColor(0xa2e8);
            g.fillRect(bounds.x + bounds.width - barWidth, bounds.y + barOffset, barWidth, barLength);
        }
    }

    protected void append(ImageTextItem item, boolean flag) {
        if (count == items.length) {
            ImageTextItem[] larger = new ImageTextItem[count << 1];
            System.arraycopy(items, 0, larger, 0, count);
            items = larger;
        }
        items[count++] = item;
    }

    public final ImageTextItem getItem(int i) {
        return items[i];
    }

    public final int getItemCount() {
        return count;
    }

    public final ImageTextItem getSelected() {
        return count > 0 ? items[cursor] : null;
    }

    public final int getSelectedIndex() {
        return cursor;
    }

    public final void setSelectedItem(ImageTextItem item) {
        for (int i = count - 1; i >= 0; i--) {
            if (items[i] == item) {
                moveTo(i);
                return;
            }
        }
    }

    public final void setScrollable(boolean enabled) {
        scrollBarEnabled = enabled;
    }

    /**
     * Selects the first item from index from up to before index to that can be selected.
     */
    protected final void selectForward(int from, int to) {
        for (int i = from; i < to; i++) {
            if (moveTo(i) != -1) {
                return;
            }
        }
    }

    /**
     * Selects the first item below index from, down to index to, that can be selected.
     */
    protected final void selectBackward(int from, int to) {
        for (int i = from - 1; i >= to; i--) {
            if (moveTo(i) != -1) {
                return;
            }
        }
    }

    protected final void notifyListener(ImageTextItem item) {
        if (childListener != null) {
            childListener.handleEvent(item, this);
        }
    }

    private int moveTo(int i) {
        ImageTextItem old = getSelected();
        boolean wasFocused = old != null && old.isFocused();
        int result = select(i);
        if (result >= 0 && wasFocused) {
            if (items[result] instanceof TextInput) {
                notifyListener(OK_COMMAND);
            } else if (old instanceof TextInput) {
                notifyListener(CANCEL_COMMAND);
            }
        }
        return result;
    }
}
