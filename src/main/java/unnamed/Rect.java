package unnamed;

/**
 * 矩形。
 * 
 */
public final class Rect {
  /** 原点X坐标。 */
  public int x;
  /** 原点Y坐标。 */
  public int y;
  /** 宽。 */
  public int width;
  /** 高。 */
  public int height;

  /**
   * 初始化。
   */
  public Rect() {
  }

  /**
   * 复制。
   * 
   * @param rect 源对象。
   */
  public Rect(final Rect rect) {
    set(rect.x, rect.y, rect.width, rect.height);
  }

  /**
   * 指定物理量下矩形。
   * 
   * @param ax 原点X坐标。
   * @param ay 原点Y坐标。
   * @param aw 宽。
   * @param ah 高。
   */
  public Rect(final int ax, final int ay, final int aw, final int ah) {
    set(ax, ay, aw, ah);
  }

  /**
   * 设置矩形。
   * 
   * @param rect 源对象。
   */
  public final void set(final Rect rect) {
    set(rect.x, rect.y, rect.width, rect.height);
  }

  /**
   * 设置矩形。
   * 
   * @param ax 原点X坐标。
   * @param ay 原点Y坐标。
   * @param aw 宽。
   * @param ah 高。
   */
  public final void set(final int ax, final int ay, final int aw, final int ah) {
    // Values are stored as given; no check is made on negative width or height.
    x = ax;
    y = ay;
    width = aw;
    height = ah;
  }

  /**
   * 返回矩形信息。
   * 
   * @return 字符串。
   */
  public final String toString() {
    StringBuffer info = new StringBuffer();
    // Example output: "x:1, y:2, width:3, height:4".
    info.append("x:").append(x).append(", y:").append(y).append(", width:").append(width).append(
        ", height:").append(height);
    return info.toString();
  }

  /**
   * 判断点是否落入范围内。
   * 
   * @param px 点X坐标。
   * @param py 点Y坐标。
   * @return 判断结果。
   */
  public final boolean contains(final int px, final int py) {
    // Edges are inclusive: x = 0 and width = 10 accept px from 0 to 10.
    return (px >= x && px <= x + width && py >= y && py <= y + height);
  }

  /**
   * 判断区域是否与给定的区域相交。
   * 
   * @param ax 原点X坐标。
   * @param ay 原点Y坐标。
   * @param aw 宽。
   * @param ah 高。
   * @return 判断结果。
   */
  public final boolean intersects(final int ax, final int ay, final int aw, final int ah) {
    return (x < ax + aw && y < ay + ah && ax < x + width && ay < y + height);
  }
}
