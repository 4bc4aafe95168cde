/*
 * Header item whose sub item is a scrollable TextFlowPanel; entries, selection and listener pass
 * through to that list, while the header's enabled state and the list's height are derived from
 * the entries and the panel size.
 */
package unnamed;

/**
 * Header text and image above a scrolling TextFlowPanel; vertical chooses stacked layout.
 */
public final class ListPanel extends ImageTextItem {
    private TextFlowPanel list;

    public ListPanel(String label, int visibleLimit) {
        // No image, stacked layout.
        this(null, label, visibleLimit, true);
    }

    public ListPanel(String imageName, String label, int visibleLimit, boolean vertical) {
        super(null, label);
        // 顶部、左对齐
        alignment = 20;
        highlighted = true;
        list = new TextFlowPanel(visibleLimit);
        list.setParent(null);
        list.setScrollable(true);
        setSubItem(list, vertical);
        setBorder(null);
    }

    public final boolean setSize(int w, int h) {
        Rect subItemBounds = list.getBounds();
        // The list gets the panel height minus the taller of the header text and image rects from
        // the previous layout; the non-short-circuit | makes both setSize calls run.
        return list.setSize(subItemBounds.width, h - (textRect.height > imageRect.height ? textRect.height: imageRect.height)) | super.setSize(w, h);
    }

    public final void setEnabled(boolean b) {
        super.setEnabled(b);
    }

    public final void setFocused(boolean b) {
        super.setFocused(b);
        // With entries present, scrolling is reset and the list relaid out before the selected
        // entry takes the focus state.
        if (list.getItemCount() > 0) {
            list.resetScroll(0);
            list.onLayout();
            list.getSelected().setFocused(b);
        }
    }

    // 只要有一个子项可用，本项就可用
    public final void onLayout() {
        // Enabled is recomputed on every layout, overriding any earlier setEnabled.
        super.setEnabled(false);
        if (list.getItemCount() > 0) {
            for (int i = list.getItemCount() - 1;i >= 0; i--) {
                if (list.getItem(i).isEnabled() == true) {
                    super.setEnabled(true);
                }
            }
        }
        super.onLayout();
    }

    public final void insertItem(String s, int i) {
        list.addText(s, i);
    }

    public final void addItem(ImageTextItem item) {
        if (item == null || list == null) {
            return;
        }
        hasSubItemHandler = true;
        // Entries get level 1 and padding 3, and from now on key and pointer input reach the list.
        item.setLevel(1);
        item.setPadding(3);
        list.addItem(item);
    }

    public final void setListener(ChildListener c) {
        if (list != null) {
            list.setListener(c);
        }
    }

    public final int getSelectedIndex() {
        return list.getSelectedIndex();
    }

    public final ImageTextItem getSelectedItem() {
        // Never null: an empty list yields a fresh empty item.
        return list.getItemCount() > 0 ? list.getItem(list.getSelectedIndex()): new ImageTextItem("");
    }

    public final int getItemCount() {
        return list.getItemCount();
    }

    public final void clearItems() {
        if (list != null) {
            hasSubItemHandler = false;
            list.reset();
        }
    }
}
