/*
 * Keeps two strings, the server tip version and tip message, in memory and in the UserTipConfig
 * record store, as a lazily created singleton. setValue changes memory and marks the object dirty,
 * save writes both values only when dirty, and load reads them back. When no message is stored,
 * getValue falls back to the bundled skills text.
 */
package unnamed;

/**
 * 专门保存服务器提示信息的类
 * 从服务器返回的信息中获取版本号，判断是否和此版本号一致，
 * 不一致则将返回的提示信息等通过getValue()取得
 *
 */
public final class TipConfig extends Constants {
    private String[] values = new String[2];

    private boolean dirty;

    public static final int TIP_VERSION = 0;

    public static final int TIP_MESSAGE = 1;

    private TipConfig() {
    }

    public final String getValue(int index) {
        String v;
        // An empty or null message slot falls back to the skills resource, while an empty version
        // slot returns empty text. A null resource result also becomes empty text.
        if (values[index] == null || values[index].length() == 0) {
            switch (index) {
                case TipConfig.TIP_MESSAGE:
                    v = Strings.getInstance().readText("/skills.txt");
                    break;
                default:
                    return "";
            }
        }
        else
            v = values[index];
        if (v == null) return "";
        return v;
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
        // Setting an equal value returns early and leaves dirty unchanged, so a repeated identical
        // reply causes no write.
        if (value.equals(values[index])) return;
        dirty = true;
        values[index] = value;
    }

    /**
     * 从永久存储中载入到内存中
     */
    public final void load() {
        // Copies as many records as the store returns, in index order. With fewer than two, the
        // remaining slots keep their current values.
        byte[][] datas = RecordStorage.readRecords("UserTipConfig", 2, getListener());
        int count = datas.length;
        for (int i = 0; i < count; i++) {
            values[i] = Utf8Codec.decode(datas[i]);
        }
    }

    /**
     * 记录到永久存储中
     */
    public final void save() {
        if (!dirty) return;
        // When bit 0x20 of the inherited flags is set, an empty record set is written instead. It
        // returns with dirty still true, so later saves clear the store again.
        if ((getFlags() & 0x20) == 0x20) {
            //清空本地数据
            RecordStorage.writeRecords("UserTipConfig", new byte[0][0], getListener());
            return;
        }
        dirty = false;
        byte[][] datas = new byte[2][];
        for (int i = 0; i < 2; i++) {
            datas[i] = Utf8Codec.encode(values[i]);
        }
        RecordStorage.writeRecords("UserTipConfig", datas, getListener());
    }

    private static TipConfig instance;

    public static final TipConfig getInstance() {
        if (instance == null) {
            instance = new TipConfig();
        }
        return instance;
    }
}
