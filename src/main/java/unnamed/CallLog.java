package unnamed;

/**
 * The recent calls, newest first, as rows of [number, time], stored like the other settings in the
 * record store "CallLog". Only the newest MAX_CALLS calls are kept.
 */
public final class CallLog extends Constants {
    private static final int MAX_CALLS = 20;
    private String[][] records = new String[0][];
    private boolean dirty;
    private static CallLog instance;

    private CallLog() {
    }

    public static CallLog getInstance() {
        if (instance == null) {
            instance = new CallLog();
        }
        return instance;
    }

    public final String[][] getRecords() {
        return records;
    }

    public final void record(String number, String time) {
        int count = records.length < MAX_CALLS ? records.length + 1 : MAX_CALLS;
        String[][] newer = new String[count][];
        newer[0] = new String[] {number, time};
        System.arraycopy(records, 0, newer, 1, count - 1);
        records = newer;
        dirty = true;
    }

    /**
     * Each call is one part "number,time"; the parts of the free slots are empty.
     */
    public final void load() {
        byte[][] datas = RecordStorage.readRecords("CallLog", MAX_CALLS, getListener());
        int count = 0;
        while (count < datas.length && datas[count].length > 0) {
            count++;
        }
        records = new String[count][];
        for (int i = 0; i < count; i++) {
            String line = Utf8Codec.decode(datas[i]);
            int split = line.indexOf(',');
            records[i] = new String[] {line.substring(0, split), line.substring(split + 1)};
        }
    }

    public final void save() {
        if (!dirty) {
            return;
        }
        dirty = false;
        byte[][] datas = new byte[MAX_CALLS][];
        for (int i = 0; i < MAX_CALLS; i++) {
            datas[i] = i < records.length ? Utf8Codec.encode(records[i][0] + "," + records[i][1]) : new byte[0];
        }
        RecordStorage.writeRecords("CallLog", datas, getListener());
    }
}
