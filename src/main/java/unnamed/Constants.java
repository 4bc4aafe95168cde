package unnamed;

/**
 * Colours shared by the pages, the settings read from the system properties, and the base of the
 * stored configurations, which keeps the last result code RecordStorage reported.
 */
public abstract class Constants implements EventListener {
    public static final int titleColor = 0x264c7a;
    public static final int textColor = 0x333333;
    public static final int inputColor = 0x00a2e8;
    public static final int formColor = 0x264c7a;
    public static final int COLOR_TITLE = 0x264c7a;
    public static final int COLOR_BORDER = 0x264c7a;
    public static final int COLOR_ITEM = 0x333333;
    public static final int COLOR_GRADIENT = 0xd9f1fb;

    private int flags;

    /**
     * A system property, or fallback when it is not set: ndipcall.server is the server's host and
     * ndipcall.proxy the WAP gateway.
     */
    public static String setting(String name, String fallback) {
        String value = System.getProperty(name);
        return value == null || value.length() == 0 ? fallback : value;
    }

    // Result codes of RecordStorage: 0 opened, 2 written, 36 store full, 68 not open, 4 failed.
    public final void onMessage(int what, Object source) {
        flags = what;
    }

    protected final EventListener getListener() {
        return this;
    }

    protected final int getFlags() {
        return flags;
    }
}
