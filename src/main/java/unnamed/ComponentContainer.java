/*
 * Holds a page's child containers, which are assigned once through initComponent or
 * initComponents. Both methods stamp each child with an owner id, and a second assignment throws.
 * It also creates one shared back menu item on first use and adds it to any container passed in. A
 * tap on that item pops the page from the ScreenManager.
 */
package unnamed;

public abstract class ComponentContainer implements EventListener, ChildListener
{
    protected MenuItem backMenuItem;
    protected final ScreenManager handler;
    private Container[] components;

    public ComponentContainer(ScreenManager h)
    {
        this.handler = h;
    }

    private boolean hasComponents()
    {
        if (this.components != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final Container[] getComponents()
    {
        // Before initialization an empty array is returned, so callers can loop without a null
        // check.
        return hasComponents() ? this.components : new Container[0];
    }

    public final void addBackMenuItem(Container con, String label)
    {
        if (this.backMenuItem == null)
        {
            // Created once and reused, so handleEvent can match it by identity whichever container
            // it was added to.
            this.backMenuItem = new MenuItem("/back.png", label);
        }

        con.addMenuItem(this.backMenuItem, 1);
    }

    public void handleEvent(Widget widget, Container c)
    {
        if (widget == this.backMenuItem)
        {
            this.handler.popPage();
        }
    }

    public void onMessage(int what, Object source)
    {
    }

    protected final void initComponent(Container c, String oid)
    {
        if (c != null)
        {
            c.setOwnerId(oid);
        }

        // Even when c is null, the one-element array counts as set, so any later init call throws.
        setComponents(new Container[] {c});
    }

    protected final void initComponents(Container[] children, String oid)
    {
        if (children != null)
        {
            int i = children.length - 1;

            while (i >= 0)
            {
                children[i].setOwnerId(oid);
                --i;
            }
        }

        // A null children array leaves the components unset, so another init call is still
        // allowed.
        setComponents(children);
    }

    private void setComponents(Container[] cl)
    {
        if (hasComponents())
        {
            throw new RuntimeException("Containers Initialized!");
        }

        this.components = cl;
    }
}
