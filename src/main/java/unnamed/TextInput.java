package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An input field: its icon and label on top, and below them a box with the typed value, or the
 * hint in grey while the value is empty. The value is typed in ScreenManager.showInput, with the
 * TextField constraints given here; its listener gets 0 when the value becomes empty, else 1.
 */
public final class TextInput extends ImageTextItem {
    private final int constraints;
    private String hint = "";
    private String value = "";
    private EventListener listener;
    private final Rect box = new Rect();

    public TextInput(String imageName, String label, int constraints) {
        super(imageName, label);
        this.constraints = constraints;
        alignment = 20;
    }

    public final void setHint(String hint) {
        this.hint = hint;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
        if (listener != null) {
            listener.onMessage(value.length() == 0 ? 0 : 1, this);
        }
    }

    public final int getConstraints() {
        return constraints;
    }

    public final void setListener(EventListener listener) {
        this.listener = listener;
    }

    // The value box takes a line below the icon and label.
    protected final void onLevelChanged() {
        super.onLevelChanged();
        innerRect.height += paddedBaseline;
        clipRect.height += paddedBaseline;
    }

    public final void onLayout() {
        super.onLayout();
        box.set(bounds.x + halfBaseline, bounds.y + bounds.height - paddedBaseline, bounds.width - (halfBaseline << 1), paddedBaseline - 2);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        g.setColor(0xffffff);
        g.fillRect(box.x, box.y, box.width, box.height);
        g.setColor(focused ? 0x00a2e8 : 0xc8c8c8);
        g.drawRect(box.x, box.y, box.width, box.height);
        g.setFont(font);
        g.setColor(value.length() > 0 ? 0 : 0x999999);
        g.drawString(value.length() > 0 ? value : hint, box.x + 3, box.y + 3, 0);
    }
}
