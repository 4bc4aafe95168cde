/*
 * Breaks marked-up text into display lines that fit a pixel width for a given font, and splits
 * strings on a separator. wrap builds one line per pass of its outer loop, starting each with a
 * char whose code is the current link type (0 text, 1 phone, 2 web), so a renderer can tell links
 * apart. Break tags, link tags and \n end a line, so each link starts on a line of its own, and
 * <phead/> inserts indent spaces.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * 文本适配器。
 */
public final class TextWrapper {
  /**
   * 包装文本。
   * 
   * @param text 待包装的字符串。
   * @param width 包装宽。
   * @param tolerance 超出宽的容忍值。
   * @param font 字体。
   * @return 包装后的数组字符串对象。
   */
  public static String[] wrap(final String text, final int width, final int tolerance,
      final Font font) {
    if (text == null) {
      throw new NullPointerException("字符串不能为空!");
    }
    // Only the first character's width is checked here.
    if (text.length() > 0 && width < font.charWidth(text.charAt(0))) {
      throw new IllegalArgumentException("绘制宽不能小于字符宽!");
    }

    Vector tempvec = new Vector();
    StringBuffer line = new StringBuffer(32);
    int charwidth = 0;
    int batchwidth = 0;
    int length = text.length();
    int firstchar = 0;
    // 链接类型：0(文本)、1(电话)、2(网址)。
    int linktype = 0;

    do {
      // 清缓冲区，并追加链接类型信息。
      line.append((char) linktype);
      batchwidth = 0;

      for (int i = firstchar; i < length; i++) {
        // firstchar tracks the next unread index; the branches below overwrite it when a line ends
        // early.
        firstchar++;

        char c = text.charAt(i);
        if (c == '<') {
          // 换行标签。
          if (text.startsWith("<br/>", i)) {
            firstchar = i + "<br/>".length();
            break;
          } else {
            // 检查是否判定为链接标签定义符。
            if (text.startsWith("<tel>", i)) {
              linktype = 1;
              // 游标跳过定义符。
              firstchar = i + "<tel>".length();
              break;
            } else if (text.startsWith("</tel>", i)) {
              linktype = 0;
              // 游标跳过定义符。
              firstchar = i + "</tel>".length();
              break;
            } else if (text.startsWith("<http>", i)) {
              linktype = 2;
              // 游标跳过定义符。
              firstchar = i + "<http>".length();
              break;
            } else if (text.startsWith("</http>", i)) {
              linktype = 0;
              // 游标跳过定义符。
              firstchar = i + "</http>".length();
              break;
            } else if (text.startsWith("<phead/>", i)) {
              // 插入空格。
              int spacewidth = font.charWidth(' ');
              int phead = font.stringWidth("段头");
              // Rounds up: for a phead width of 24 and a space of 5, 24/5 is 4 with a remainder,
              // so 5 spaces are added and batchwidth grows by 25.
              int blanks = phead / spacewidth + (phead % spacewidth > 0 ? 1 : 0);
              for (int k = blanks; k > 0; k--) {
                line.append(' ');
              }
              batchwidth += blanks * spacewidth;
              // i moves to the last char of the tag and firstchar just past it, as after any other
              // char.
              i += "<phead/>".length();
              i--;
              // 更新游标：批游标。
              firstchar = i + 1;
              continue;
            }
          }
        }

        // 控制字符不绘制，遇换行符则结束本行。
        if ("\n\r\b\t\f".indexOf(c) >= 0) {
          if (c == '\n') {
            firstchar = i + 1;
            break;
          }
          continue;
        }

        charwidth = font.charWidth(c);
        batchwidth += charwidth;
        // 判定行宽是否超出。
        if (batchwidth > width) {
          int exceed = batchwidth - width;
          // A small overflow stays on this line only when below both tolerance and half the
          // baseline; e.g. width 100, total 104, tolerance 6 and baseline 12 keep the char,
          // otherwise it starts the next line.
          if (exceed < tolerance && exceed < font.getBaselinePosition() / 2) {
            line.append(c);
            firstchar = i + 1;
          } else {
            firstchar = i;
          }
          break;
        }

        line.append(c);
      }

      // Empty text still yields one line holding just the type marker, since the loop body runs
      // once.
      tempvec.addElement(line.toString());
      line.delete(0, line.length());

    } while (firstchar < length);

    // 包装结果。
    String[] wrapped = new String[tempvec.size()];
    tempvec.copyInto(wrapped);
    return wrapped;
  }

  public final String[] split(final String target, final String split) {

    // Each piece but the last ends at a separator, so length + 1 slots always suffice.
    String tempString[] = new String[target.length() + 1];
    int j = 0, k = 0;
    int i = target.indexOf(split);
    // 不含分隔符时返回原字符串。
    if (i == -1) {
      return new String[] { target };
    }

    // Example: "a,b," split on "," gives "a", "b" and "", the trailing empty piece coming from
    // substring(j).
    while ((i < target.length()) && (i != -1)) {

      // 取得一个接一个的字符串,并保存到数组当中.
      tempString[k++] = target.substring(j, i);
      j = i + split.length();

      i = target.indexOf(split, j);
    }

    // 剩余部分作为最后一段。
    tempString[k++] = target.substring(j);

    // 将取得的字符串提取数组拷贝到String数组当中,并返回数组.
    String resultString[] = new String[k];
    System.arraycopy(tempString, 0, resultString, 0, resultString.length);
    return resultString;

  }
}
