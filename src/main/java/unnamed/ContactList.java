/*
 * Keeps up to 20 key/value string pairs in one shared instance, with "" marking an empty slot, and
 * stores them as the "ContactConfig" record set. put, update and remove edit the slots and set a
 * dirty flag. save writes through toBytes only when that flag is set; load replaces every slot
 * through fromBytes and then clears the flag. count tracks the slots in use and lets lookups
 * return early when it is zero.
 */
package unnamed;

public final class ContactList extends Constants {
    /**
     * Each row is {key, value}: column 0 holds the key and column 1 the value.
     */
    private final String[][] entries = new String[20][2];
    private int count;
    private boolean dirty;
    private static ContactList instance;

    /**
     * Every slot starts as "" so that findIndex(0, "") finds a free one for put.
     */
    private ContactList() {
        for (int i = this.entries.length - 1; i >= 0; i--) {
            this.entries[i][0] = "";
            this.entries[i][1] = "";
        }
    }

    public static final ContactList getInstance() {
        if (instance == null) {
            instance = new ContactList();
        }
        return instance;
    }

    // Looks the key up in the other column and returns the requested one.
    public final String getValue(int column, String key) {
        int index;
        if (this.count == 0 || !ResponseProtocol.isLengthBetween(key, 0, 25)) {
            return "";
        }
        // Column 0 searches the values and returns the matching key; column 1 searches the keys
        // and returns the value. For a slot {"Ann", "555"}, getValue(1, "Ann") finds it through
        // column 0 and returns "555"; any other column gives "".
        switch (column) {
            case 0:
                index = findIndex(1, key);
                break;
            case 1:
                index = findIndex(0, key);
                break;
            default:
                index = -1;
                break;
        }
        if (index < 0) {
            return "";
        }
        return this.entries[index][column];
    }

    public final String[][] getAll() {
        if (this.count == 0) {
            return new String[0][];
        }
        // The result holds the stored row arrays themselves, in slot order, for rows whose key
        // passes the same check.
        String[][] result = new String[this.count][];
        int found = 0;
        int i = 0;
        while (i < this.entries.length) {
            boolean valid = ResponseProtocol.isLengthBetween(this.entries[i][0], 0, 25);
            if (valid) {
                result[found] = this.entries[i];
                found++;
            }
            i++;
        }
        return result;
    }

    public final int size() {
        return this.count;
    }

    public final void put(String key, String value) {
        boolean keyValid = ResponseProtocol.isLengthBetween(key, 0, 25);
        boolean valueValid = ResponseProtocol.isLengthBetween(value, 0, 25);
        if (!keyValid || !valueValid) {
            throw new IllegalArgumentException();
        }
        // Takes the first slot whose key is "". Existing keys are not looked for, so a key can be
        // stored twice, and lookups then find the lower slot; with all 20 slots used it throws.
        int index = findIndex(0, "");
        if (index != -1) {
            this.dirty = true;
            this.count++;
            this.entries[index][0] = key;
            this.entries[index][1] = value;
            return;
        }
        throw new ArrayStoreException("store full!");
    }

    public final void update(String oldKey, String key, String value) {
        boolean oldKeyValid = ResponseProtocol.isLengthBetween(oldKey, 0, 25);
        boolean keyValid = ResponseProtocol.isLengthBetween(key, 0, 25);
        boolean valueValid = ResponseProtocol.isLengthBetween(value, 0, 25);
        if (!oldKeyValid || !keyValid || !valueValid) {
            throw new IllegalArgumentException();
        }
        int index = findIndex(0, oldKey);
        // An unknown oldKey is ignored; count never changes here, and only a real change marks the
        // list dirty.
        if (index == -1) {
            return;
        }
        if (!this.entries[index][0].equals(key) || !this.entries[index][1].equals(value)) {
            this.dirty = true;
            this.entries[index][0] = key;
            this.entries[index][1] = value;
        }
    }

    public final void remove(String key) {
        if (!ResponseProtocol.isLengthBetween(key, 0, 25)) {
            throw new IllegalArgumentException();
        } else if (this.count > 0) {
            int index = findIndex(0, key);
            if (index >= 0) {
                this.entries[index][0] = "";
                this.entries[index][1] = "";
                this.count--;
                this.dirty = true;
            }
        }
    }

    public final void load() {
        // fromBytes sets dirty, so it is cleared afterwards and freshly loaded data is not written
        // back.
        fromBytes(RecordStorage.readRecords("ContactConfig", 20, getListener()));
        this.dirty = false;
    }

    public final void save() {
        if (this.dirty) {
            this.dirty = false;
            RecordStorage.writeRecords("ContactConfig", toBytes(), getListener());
        }
    }

    /**
     * One record per slot, always 20. An empty slot encodes as "," and a null field as "", which
     * fromBytes reads back as empty because the record is shorter than 2.
     */
    public final byte[][] toBytes() {
        byte[][] records = new byte[this.entries.length][];
        for (int i = 0; i < this.entries.length; i++) {
            records[i] = Utf8Codec.encode((this.entries[i][0] == null ? "" : this.entries[i][0]) + "," + (this.entries[i][1] == null ? "" : this.entries[i][1]));
        }
        return records;
    }

    // Each record holds "key,value"; records shorter than two characters are empty slots.
    public final void fromBytes(byte[][] records) {
        // records.length must not exceed 20, since record i goes to slot i; count is rebuilt from
        // the keys that pass the check.
        this.count = 0;
        this.dirty = true;
        for (int i = records.length - 1; i >= 0; i--) {
            String line;
            int comma = (line = Utf8Codec.decode(records[i])).indexOf(",");
            this.entries[i][0] = line.length() < 2 ? "" : line.substring(0, comma);
            this.entries[i][1] = line.length() < 2 ? "" : line.substring(comma + 1);
            this.count += ResponseProtocol.isLengthBetween(this.entries[i][0], 0, 25) ? 1 : 0;
        }
    }

    private int findIndex(int column, String key) {
        // A null key searches for "", the free-slot marker; the first matching row wins, or -1.
        String wanted = key == null ? "" : key;
        if (this.entries == null) {
            return -1;
        }
        for (int i = 0; i < this.entries.length; i++) {
            if (this.entries[i][column] != null && this.entries[i][column].equals(wanted)) {
                return i;
            }
        }
        return -1;
    }
}
