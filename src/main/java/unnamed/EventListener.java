package unnamed;

/**
 * Receives a message code and the object that sent it: stores report their result codes, the
 * status bar its soft keys, TaskRunner 0 (run now) and -1 (cancelled), the network its replies.
 */
public interface EventListener {
    void onMessage(int what, Object source);
}
