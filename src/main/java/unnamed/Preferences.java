package unnamed;

/**
 * Stored table of setting bytes. Byte 1 holds the switches: 0x01 skips the registration page on
 * start, 0x04 turns the log page on, 0x10 turns the tab divider off.
 */
public final class Preferences extends Constants {
    private static final int SIZE = 2;
    private final byte[] values = new byte[SIZE];
    private static Preferences instance;

    private Preferences() {
    }

    public static Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    public final byte getByte(int index) {
        return values[index];
    }

    public final void setByte(int index, byte value) {
        values[index] = value;
    }

    public final void load() {
        byte[][] datas = RecordStorage.readRecords("Preferences", SIZE, getListener());
        for (int i = datas.length - 1; i >= 0; i--) {
            values[i] = datas[i].length > 0 ? datas[i][0] : 0;
        }
    }

    public final void save() {
        byte[][] datas = new byte[SIZE][];
        for (int i = 0; i < SIZE; i++) {
            datas[i] = new byte[] {values[i]};
        }
        RecordStorage.writeRecords("Preferences", datas, getListener());
    }
}
