package unnamed;

import java.util.Vector;

/**
 * Base for screens. Every instance shares one static white GradientBox as parent, which
 * Widget.paint resizes to each container.
 */
public abstract class Container extends Widget {
    protected ChildListener childListener;
    private Vector children;
    private MenuItem leftSoftKey;
    private String text = "";
    private String hint = "";
    private TitleBar tab;
    private static GradientBox background = new GradientBox(16777215, 16777215, 0);
    private String name;

    protected Container() {
        setParent(background);
    }

    public final void setOwnerId(String name) {
        this.name = name;
    }

    public String toString() {
        // Falls back to Object.toString when no name is set.
        return this.name == null ? super.toString() : this.name;
    }

    public final void setTab(TitleBar tab) {
        this.tab = tab;
    }

    public final TitleBar getTab() {
        return this.tab;
    }

    public final void setTitle(String text) {
        this.text = text;
    }

    public final String getTitle() {
        return this.text;
    }

    public final String getInfoText() {
        return this.hint;
    }

    public final void setListener(ChildListener childListener) {
        this.childListener = childListener;
    }

    public final ChildListener getChildListener() {
        return this.childListener;
    }

    // Slot 1 replaces the single left soft key; any other slot appends to the list.
    public final void addMenuItem(MenuItem item, int slot) {
        if (slot == 1) {
            this.leftSoftKey = item;
            return;
        }
        // The list is created on the first append, so getMenuItems returns null until then.
        if (this.children == null) {
            this.children = new Vector();
        }
        this.children.addElement(item);
    }

    public final void clearMenu() {
        // Drops the left soft key and empties the list, keeping the Vector itself.
        this.leftSoftKey = null;
        if (this.children != null) {
            this.children.removeAllElements();
        }
    }

    public final MenuItem getLeftSoftKey() {
        return this.leftSoftKey;
    }

    public final Vector getMenuItems() {
        return this.children;
    }

    public int handlePointer(int x, int y, int action) {
        return 0;
    }

    public int handleKey(int keyCode, int action) {
        return 0;
    }
}
