package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * 资源加载器。
 * 
 */
public final class ResourceLoader {
  /** 锁。 */
  private static Object lock = new Object();

  /**
   * 加载图像资源，返回图像对象。
   * 
   * @param res 资源路径。
   * @return 图像对象。
   */
  public static Image loadImage(final String res) {
    // Image loads are serialized across threads through one lock.
    synchronized (lock) {
      // If loading fails, this 1x1 image is returned and the error logged.
      Image image = Image.createImage(1, 1);
      Exception ex = null;
      try {
        image = Image.createImage(res);
      } catch (Exception t) {
        ex = t;
      }

      if (ex != null) {
        Logger.log(0, res, ex, 0);
      }

      return image;
    }
  }

  /**
   * 加载输入流资源，返回二进制数据。
   * 
   * @param is 输入流。
   * @return 二进制数据。
   */
  public final byte[] readStream(final InputStream is) {
    if (is == null) {
      return new byte[0];
    }

    final int buffsize = 512;
    byte[] result = null;
    Exception ex = null;
    try {
      int totalread = 0;
      byte[] buff = new byte[buffsize];
      int read;
      do {
        // The buffer grows so that 512 bytes always fit after totalread.
        if (buff.length < totalread + buffsize) {
          byte[] replace = new byte[totalread + buffsize];
          System.arraycopy(buff, 0, replace, 0, buff.length);
          buff = replace;
        }
        read = is.read(buff, totalread, buffsize);
        // 流结束时不计入读取长度。
        if (read < 0) {
          read = 0;
        }
        totalread += read;
      } while (read > 0);

      // Reads go on until the end of the stream, so a short read in the middle loses nothing. An
      // empty stream gives 0.
      result = new byte[totalread];
      System.arraycopy(buff, 0, result, 0, result.length);
    } catch (Exception t) {
      ex = t;
      result = new byte[0];
    } finally {
      try {
        // The stream is closed on success and on failure.
        is.close();
      } catch (IOException t) {
        // 忽略关闭异常。
      }
    }

    if (ex != null) {
      Logger.log(0, toString(), ex, 0);
    }
    return result;
  }
}
