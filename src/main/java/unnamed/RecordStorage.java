/*
 * Keeps a list of byte items as a single 0xFF-delimited record in a MIDP record store. The static
 * readRecords and writeRecords each open the store through a new instance, act on the first id
 * from getRecordIds and close it again; being static synchronized, they run one at a time.
 * Instance operations report to the listener: 0 when the store opens, then 2 for success, 68 when
 * not open, 36 when full and 4 for other failures.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 表记录存储器。
 * 
 */
public final class RecordStorage {
  /** 表记录存储事件监听对象。 */
  private EventListener listener;
  /** 表记录存储名称。 */
  private String storeName;
  /** 表记录存储对象。 */
  private RecordStore store;

  /**
   * 实例化表记录存储器。
   * 
   * @param name 表记录存储名称。
   * @param pl 存储事件监听对象。
   */
  public RecordStorage(final String name, final EventListener pl) {
    if (pl == null || name == null) {
      new NullPointerException();
    }
    storeName = name;
    listener = pl;
    // If opening fails, store stays null and no message is sent; later calls then fail inside
    // their try blocks and report 4 or return empty results.
    openStore();
  }

  /**
   * 读取数据。
   * 
   * @param name 表记录存储名称。
   * @param parts 数据项数目。
   * @param pl 存储事件监听对象。
   * @return 数据对象。
   */
  public static final synchronized byte[][] readRecords(final String name, final int parts,
      final EventListener pl) {
    if (name == null || parts < 0 || pl == null) {
      throw new IllegalArgumentException();
    }

    byte[][] result;
    RecordStorage storage = new RecordStorage(name, pl);
    int[] ids = storage.getRecordIds();

    if (ids.length > 0) {
      // getRecord closes the store in its finally block, so the closeStore call below finds store
      // null and returns false.
      byte[] b = storage.getRecord(ids[0]);
      byte[][] parsed = new byte[parts][];
      int current = 0;
      int last = 0;
      // 值为0xFF表示内容单元分界。
      for (int i = 0, len = b.length; i < len; i++) {
        // Exactly parts items must end at separators with no bytes after the last; e.g. parts 2
        // and bytes 5, 0xFF, 6, 0xFF give {5} and {6}, while any byte after them empties the
        // result.
        if (current >= parts) {
          parsed = new byte[0][];
          break;
        }
        if (b[i] == (byte) 0xFF) {
          parsed[current] = new byte[i - last];
          System.arraycopy(b, last, parsed[current], 0, parsed[current].length);
          last = i + 1;
          current++;
        }
      }

      // 检验项数是否正确。
      if (current != parts) {
        parsed = new byte[0][];
      }
      result = parsed;
    } else {
      result = new byte[0][];
    }
    storage.closeStore();
    return result;
  }

  /**
   * 写入数据。
   * 
   * @param name 表记录存储名称。
   * @param parsed 数据对象。
   * @param pl 存储事件监听对象。
   */
  public static final synchronized void writeRecords(final String name, final byte[][] parsed,
      final EventListener pl) {
    // 限定：每个单元值不能为0xFF。
    if (name == null || parsed == null || pl == null) {
      throw new IllegalArgumentException();
    }

    int len = 0;
    for (int i = 0, n = parsed.length; i < n; i++) {
      len += parsed[i].length + 1;
      for (int j = parsed[i].length - 1; j >= 0; j--) {
        if (parsed[i][j] == (byte) 0xFF) {
          throw new IllegalArgumentException();
        }
      }
    }

    byte[] b = new byte[len];
    int off = 0;
    for (int i = 0, n = parsed.length; i < n; i++) {
      System.arraycopy(parsed[i], 0, b, off, parsed[i].length);
      off += parsed[i].length;
      b[off++] = (byte) 0xFF;
    }

    RecordStorage storage = new RecordStorage(name, pl);
    int[] ids = storage.getRecordIds();

    // Only one record is kept: the first write adds it, later writes replace the record at ids[0].
    if (ids.length == 0) {
      storage.addRecord(b);
    } else {
      storage.updateRecord(ids[0], b);
    }
    storage.closeStore();
  }

  /**
   * 添加新记录。
   * 
   * @param record 记录内容。
   * @return 记录id。
   */
  public final int addRecord(final byte[] record) {
    int id = -1, what = 0;
    try {
      id = store.addRecord(record, 0, record.length);
      what = 2;
    } catch (RecordStoreNotOpenException ex) {
      // Subclass catches come first so the broader Exception catch gets only the remaining
      // failures.
      what = 68;
    } catch (RecordStoreFullException ex) {
      what = 36;
    } catch (Exception ex) {
      what = 4;
    }
    // 通知结果。
    listener.onMessage(what, this);
    return id;
  }

  /**
   * 更新记录信息。
   * 
   * @param id 记录id。
   * @param record 记录内容。
   * @return id 记录id。
   */
  public final int updateRecord(final int id, final byte[] record) {
    int result = -1, what = 0;
    try {
      store.setRecord(id, record, 0, record.length);
      result = id;

      what = 2;
    } catch (RecordStoreNotOpenException ex) {
      what = 68;
    } catch (RecordStoreFullException ex) {
      what = 36;
    } catch (Exception ex) {
      what = 4;
    }
    // 通知结果。
    listener.onMessage(what, this);

    return result;
  }

  /**
   * 获取全部记录id。
   * 
   * @return 记录id数组。
   */
  public final int[] getRecordIds() {
    int[] ids = new int[0];
    try {
      RecordEnumeration re = store.enumerateRecords(null, null, false);
      int n = re.numRecords();
      if (n > 0) {
        ids = new int[n];
        // Ids are stored from the end of the array back, so ids[0] is the last id the enumeration
        // returns.
        for (int i = n - 1; i >= 0; i--) {
          ids[i] = re.nextRecordId();
        }
      }
      // Any exception, including one from a null store, skips this and returns the array built so
      // far.
      re.destroy();
    } catch (Exception e) {
      // ignore it.
    }
    return ids;
  }

  /**
   * 获取单条记录数据，读取后关闭存储器。
   * 
   * @param id 记录id。
   * @return 单条记录数据。
   */
  public final byte[] getRecord(final int id) {
    byte[] record = new byte[0];
    try {
      record = store.getRecord(id);
    } catch (Exception e) {
      // ignore the exception.
    } finally {
      closeStore();
    }
    // A null record from the store comes back as an empty array, so callers never see null.
    return (record == null ? new byte[0] : record);
  }

  /**
   * 关闭存储器。
   * 
   */
  public final boolean closeStore() {
    boolean succ = false;
    if (store != null) {
      try {
        store.closeRecordStore();
        succ = true;
      } catch (Exception ex) {
        succ = false;
      } finally {
        // store is cleared even when closing throws, so a second call does nothing and returns
        // false.
        store = null;
      }
    }
    return succ;
  }

  /**
   * 打开/创建表记录存储。
   * 
   * @return 操作状态。
   */
  private boolean openStore() {
    try {
      store = RecordStore.openRecordStore(storeName, true);
    } catch (RecordStoreFullException ex) {
      return false;
    } catch (Exception ex) {
      return false;
    }
    listener.onMessage(0, this);
    return true;
  }
}
