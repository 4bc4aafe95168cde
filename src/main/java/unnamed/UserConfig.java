/*
 * Holds nine string settings for the user, indexed 0 to 8, in memory and in the UserConfig record
 * store, as a lazily created singleton. Writers call setValue, which only marks the object dirty,
 * and then save to persist all nine slots. load reads them back and reports whether any record
 * existed.
 */
package unnamed;

public final class UserConfig
        extends Constants {
    protected String[] values = new String[9];

    private boolean dirty;

    public static final int BALANCE = 6;

    /**
     * VIP 标志
     */
    public static final int VIP = 7;

    /**
     * 业务设置，取值 "0"、"1"、"2"
     */
    public static final int SHOW_NUMBER_MODE = 8;

    private UserConfig() {
    }

    /**
     * Clears slots 0 to 4, BALANCE and VIP but leaves slot 5 and SHOW_NUMBER_MODE untouched.
     * Nothing is persisted until save.
     */
    public final void resetDefaults() {
        setValue(1, "");
        setValue(0, "");
        setValue(2, "");
        setValue(3, "");
        setValue(BALANCE, "");
        setValue(4, "");
        setValue(VIP, "");
    }

    public final String getValue(int index) {
        if (values[index] == null) return "";
        else
            return values[index];
    }

    /**
     * 设置到内存中，但是没有保存记录
     * 需要调用save() 方法才记录到永久存储中
     * @param index int
     * @param value String
     */
    public final void setValue(int index, String value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        // An equal value returns early without marking dirty, so save writes only after a real
        // change.
        if (value.equals(values[index])) return;
        dirty = true;
        values[index] = value;
    }

    /**
     * 从永久存储中载入到内存中
     *
     * @return boolean true表示没有已保存的记录
     */
    public final boolean load(int version) {
        // A store with records fills the slots in order and returns false. An empty store returns
        // true and leaves every slot as it was.
        byte[][] datas = RecordStorage.readRecords("UserConfig", 9, getListener());
        int count = 0;
        if ( (count = datas.length) > 0) {
            for (int i = 0; i < count; i++) {
                values[i] = Utf8Codec.decode(datas[i]);
            }
            return false;
        }
        else
        {
            //首次加载，没有记录
            return true;
        }

    }

    /**
     * 记录到永久存储中
     */
    public final void save() {
        if (!dirty) return;
        dirty = false;
        // All nine slots are encoded on each save, so nine entries are always passed to the store.
        byte[][] datas = new byte[9][];
        for (int i = 0; i < 9; i++) {
            datas[i] = Utf8Codec.encode(values[i]);
        }
        RecordStorage.writeRecords("UserConfig", datas, getListener());
    }

    private static UserConfig instance;

    public static final UserConfig getInstance() {
        if (instance == null) {
            instance = new UserConfig();
        }
        return instance;
    }

}
