package unnamed;

/**
 * Keeps the most recent log entries in memory for the log page; INSTANCE.toString() lists them
 * newest first.
 */
public final class Logger {
    public static final Logger INSTANCE = new Logger();
    private static final int MAX_ENTRIES = 50;
    private final CircularQueue entries = new CircularQueue(MAX_ENTRIES + 1, 1);

    private Logger() {
    }

    /**
     * Level -1 marks an error, 0 a note; code is the caller's own number for the entry.
     */
    public static void log(int level, String text, Throwable t, int code) {
        StringBuffer entry = new StringBuffer();
        entry.append(level).append(' ').append(text);
        if (t != null) {
            entry.append(": ").append(t.toString());
        }
        if (code != 0) {
            entry.append(" (").append(code).append(')');
        }
        synchronized (INSTANCE.entries) {
            if (INSTANCE.entries.size() == MAX_ENTRIES) {
                INSTANCE.entries.dequeue();
            }
            INSTANCE.entries.enqueue(entry.toString());
        }
    }

    public static void clear() {
        INSTANCE.entries.clear();
    }

    /**
     * The log page is offered while bit 0x04 of preference byte 1 is set.
     */
    public static boolean isEnabled() {
        return (Preferences.getInstance().getByte(1) & 4) == 4;
    }

    public String toString() {
        Object[] lines;
        synchronized (entries) {
            lines = new Object[entries.size()];
            entries.copyTo(lines);
        }
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]).append('\n');
        }
        return text.toString();
    }
}
