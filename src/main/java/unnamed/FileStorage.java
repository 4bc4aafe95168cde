/*
 * Holds a byte buffer of 0xFF-terminated items and moves it to and from one file under the first
 * file-system root. writeParts packs items into data and save writes data out; load fills data
 * from the file and readParts splits it back into items. load and save report each outcome to the
 * listener with a code: 1 for success, 6 for SecurityException, and 2 for a missing file or any
 * other failure.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * 文件存储器。
 * 
 */
public final class FileStorage {
  /** 文件存储事件监听对象。 */
  private EventListener listener;
  /** 文件存储路径。 */
  private String path;
  /** 数据缓存区。 */
  private byte[] data;

  /**
   * 实例化文件存储器。
   * 
   * @param filename 文件名。
   * @param pl 存储事件监听对象。
   */
  public FileStorage(final String filename, final EventListener pl) {
    path = filename;
    listener = pl;
  }

  /**
   * 判断文件存储器是否可用。
   * 
   * @return 可用性。
   */
  public static boolean isSupported() {
    // 手机支持javax.microedition.io.file包读写手机文件系统的FileConnection。
    return System.getProperty("microedition.io.file.FileConnection.version") != null;
  }

  /**
   * 读取数据。
   * 
   * @param parts 数据项数目（未使用，固定读取20项）。
   * @return 数据对象。
   */
  public final byte[][] readParts(final int parts) {
    byte[][] result = new byte[0][];

    if (data != null) {
      byte[] b = data;
      byte[][] parsed = new byte[20][];
      int current = 0;
      int last = 0;
      // 值为0xFF表示内容单元分界。
      for (int i = 0, len = b.length; i < len; i++) {
        // Once 20 items are taken, any further byte empties the result, so only data ending
        // exactly at the 20th separator yields items; fewer separators also give the empty array.
        if (current >= 20) {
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
      if (current == 20) {
        return parsed;
      }
    }

    return result;
  }

  /**
   * 写入数据。
   * 
   * @param parsed 数据对象。
   */
  public final void writeParts(final byte[][] parsed) {
    // 限定：每个单元值不能为0xFF。
    if (parsed == null) {
      throw new IllegalArgumentException();
    }

    int len = 0;
    for (int i = 0, n = parsed.length; i < n; i++) {
      // Each item costs its length plus one separator; items {1,2} and {3} give 5 bytes: 1, 2,
      // 0xFF, 3, 0xFF.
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

    // Only the buffer changes here; nothing reaches the file until save is called.
    data = b;
  }

  /**
   * 读取文件内容。
   */
  public final void load() {
    FileConnection fc = null;
    Exception ex = null;

    int error = 0;
    try {
      fc = (FileConnection) Connector.open("file:///" + resolvePath(path), Connector.READ_WRITE);
      // A missing file leaves data as it was and still reports 2.
      if (fc.exists()) {
        data = new ResourceLoader().readStream(fc.openInputStream());
        error = 1;
      } else {
        error = 2;
      }
    } catch (SecurityException t) {
      ex = t;
      error = 6;
    } catch (Exception t) {
      ex = t;
      error = 2;
    } finally {
      closeConnection(fc);
    }

    if (ex != null) {
      Logger.log(0, path, ex, error);
    }
    // The listener hears one code per call, after the connection is closed and any exception
    // logged.
    listener.onMessage(error, this);
  }

  /**
   * 写入文件内容。
   */
  public final void save() {
    // 无数据时不写入。
    if (data == null || data.length == 0) {
      return;
    }

    FileConnection fc = null;
    OutputStream stream = null;
    Exception ex = null;

    int error = 0;
    try {
      fc = (FileConnection) Connector.open("file:///" + resolvePath(path), Connector.READ_WRITE);

      // 文件已经存在则删除。
      if (fc.exists()) {
        // The file is recreated so it holds only the new data.
        fc.delete();
      }

      // 创建文件。
      fc.create();

      // 写入数据。
      stream = fc.openOutputStream();
      stream.write(data);

      error = 1;
    } catch (SecurityException t) {
      ex = t;
      error = 6;
    } catch (Exception t) {
      ex = t;
      error = 2;
    } finally {
      // The stream is closed before the connection it came from.
      SmsSender.closeQuietly(stream);
      closeConnection(fc);
    }

    if (ex != null) {
      Logger.log(0, path, ex, error);
    }
    listener.onMessage(error, this);
  }

  /**
   * 关闭文件连接。
   * 
   * @param fc 文件连接对象。
   */
  private static void closeConnection(final FileConnection fc) {
    if (fc != null) {
      try {
        fc.close();
      } catch (IOException ex) {
        // 忽略关闭异常。
      }
    }
  }

  /**
   * 根据需要读写的文件名返回其路径。
   * 
   * @param filename 文件名。
   * @return 路径。
   */
  private String resolvePath(final String filename) throws IOException {
    // 取第一个文件系统根目录。
    Enumeration roots = FileSystemRegistry.listRoots();
    if (roots.hasMoreElements()) {
      // Only the first listed root is used, whatever others exist.
      return ((String) roots.nextElement()) + filename;
    }
    // load and save report this as result 2, like any other failure to open the file.
    throw new IOException("no file system root");
  }
}
