package unnamed;

/**
 * Receives a widget and a container; Container keeps one instance through setChild.
 */
public interface ChildListener {
    void onChildChanged(Widget widget, Container container);
}
