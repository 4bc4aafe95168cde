package unnamed;

/**
 * An entry of a page's menu or a soft key. An entry with children opens them as a submenu.
 */
public final class MenuItem extends ImageTextItem {
    private MenuItem[] subItems;

    public MenuItem(String label) {
        super(label);
    }

    public MenuItem(String imageName, String label) {
        super(imageName, label);
    }

    /**
     * The children of a submenu entry, which shows imageName as the submenu mark.
     */
    public final void setChildren(MenuItem[] children, String imageName) {
        subItems = children;
        setImages(new String[] {imageName}, false);
    }

    public final MenuItem[] getSubItems() {
        return subItems;
    }
}
