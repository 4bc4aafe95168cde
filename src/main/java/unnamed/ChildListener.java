package unnamed;

/**
 * Receives a widget and a container; Container keeps one instance through setListener.
 */
public interface ChildListener {
    void handleEvent(Widget widget, Container container);
}
