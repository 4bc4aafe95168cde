/*
 * Picks, once at class load, the first spelling of the UTF-8 name the platform accepts by encoding
 * a test string with each, then uses it to convert between strings and bytes.
 */
package unnamed;

/**
 * 字符集编解码器。
 */
public final class Utf8Codec {

  // 支持的UTF-8编码字符集名称:
  private static final String[] candidates = { "UTF-8", "utf-8", "UTF_8", "utf_8", "UTF8", "utf8" };

  private static String detectedCharset = null;
  private static String charset = null;

  static {
    for (int i = candidates.length, n = 0; n < i; n++) {
      try {
        candidates[0].getBytes(candidates[n]);
        detectedCharset = candidates[n];
        break;
      } catch (Exception t) {
        // 忽略不支持的字符集。
      }
    }
    if (detectedCharset == null) {
      Logger.log(0, "system not suport utf_8", null, 0);
    }
    charset = detectedCharset;
  }

  /**
   * 文本编码。
   * 
   * @param text 原始字符串。
   * @return 编码数据。
   */
  public static final byte[] encode(final String text) {
    if (text == null) {
      return new byte[0];
    }

    byte[] b = new byte[0];
    try {
      b = text.getBytes(charset);
    } catch (Exception t) {
      // On failure the exception text is returned in place of the data, as bytes in the default
      // encoding.
      b = t.toString().getBytes();
    }
    return b;
  }

  /**
   * 文本解码。
   * 
   * @param b 编码数据。
   * @return 原始字符串。
   */
  public static final String decode(final byte[] b) {
    if (b == null) {
      return "";
    }

    String text = "";
    try {
      text = new String(b, charset);
    } catch (Exception t) {
      text = t.toString();
    }

    return text;
  }
}
