package unnamed;

/**
 * Runs queued listeners one after another on its own thread, so that slow work (network, files,
 * SMS) leaves the UI thread free. Each listener gets onMessage(0, INSTANCE) when its turn comes,
 * and onMessage(-1, INSTANCE) when it is cancelled while it runs.
 */
public final class TaskRunner implements Runnable {
    public static final TaskRunner INSTANCE = new TaskRunner();
    private final CircularQueue queue = new CircularQueue(4, 4);
    private Thread thread;
    private EventListener current;

    private TaskRunner() {
    }

    public static void enqueue(EventListener task) {
        synchronized (INSTANCE) {
            INSTANCE.queue.enqueue(task);
            if (INSTANCE.thread == null) {
                INSTANCE.thread = new Thread(INSTANCE);
                INSTANCE.thread.start();
            }
            INSTANCE.notifyAll();
        }
    }

    public static void cancelCurrent() {
        EventListener task = INSTANCE.current;
        if (task != null) {
            task.onMessage(-1, INSTANCE);
        }
    }

    public void run() {
        while (true) {
            synchronized (this) {
                while (queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        thread = null;
                        return;
                    }
                }
                current = (EventListener) queue.dequeue();
            }
            try {
                current.onMessage(0, this);
            } catch (RuntimeException e) {
                Logger.log(-1, "TaskRunner", e, 0);
            }
            current = null;
        }
    }
}
