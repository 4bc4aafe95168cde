package unnamed;

import java.util.Vector;

/**
 * Base for screens. Every instance shares one static white GradientBox as parent, which
 * Widget.paint resizes to each container.
 */
public abstract class Container extends Widget {
    protected ChildListener child;
    private Vector children;
    private MenuItem handler;
    private String text = "";
    private String hint = "";
    private TitleBar tag;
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

    public final void setTag(TitleBar tag) {
        this.tag = tag;
    }

    public final TitleBar getTab() {
        return this.tag;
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

    public final void setListener(ChildListener child) {
        this.child = child;
    }

    public final ChildListener getChildListener() {
        return this.child;
    }

    // Slot 1 replaces the single handler; any other slot appends to the list.
    public final void addMenuItem(MenuItem item, int slot) {
        if (slot == 1) {
            this.handler = item;
            return;
        }
        // The list is created on the first append, so getChildren returns null until then.
        if (this.children == null) {
            this.children = new Vector();
        }
        this.children.addElement(item);
    }

    public final void clearMenu() {
        // Drops the handler and empties the list, keeping the Vector itself.
        this.handler = null;
        if (this.children != null) {
            this.children.removeAllElements();
        }
    }

    public final MenuItem getLeftSoftKey() {
        return this.handler;
    }

    public final Vector getMenuItems() {
        return this.children;
    }

    public int handlePointer(int event, int arg1, int arg2) {
        return 0;
    }

    public int handleKey(int keyCode, int action) {
        return 0;
    }
}
