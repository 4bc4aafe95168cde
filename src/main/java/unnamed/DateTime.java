package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 日期时间。
 */
public final class DateTime {
  /** 日历对象。 */
  private Calendar calendar;
  /** 是否运行于WTK模拟器。 */
  private static boolean wtk =
      System.getProperty("microedition.platform").toLowerCase().indexOf("wtk") > 0;

  /**
   * 获取当前日期时间对象。
   * 
   * @return 日期对象
   */
  public static DateTime now() {
      Calendar cal;
      // wtk is set when the class loads, so the first call already uses the right time zone.
      if(wtk){
       cal=Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
      }else{
       cal=Calendar.getInstance(TimeZone.getDefault());
      }
    return new DateTime(cal);
  }

  /**
   * 解析日期字符串构造日期对象。日期字符串需要符合以下格式：
   * 
   * yyyy[-MM[-dd[ HH[:mm[:ss]]]]]
   * 
   * @param source 日期字符串。
   * @return 日期对象。
   */
  public static DateTime parse(final String source) {
    Calendar c = Calendar.getInstance();
    // Fields sit at fixed offsets, and separators are not checked. A field is set only if the
    // string holds all of it: a 4-character year alone sets the year, while 7 characters set year
    // and month. Unset fields keep the current time.
    if (source.length() >= 4) {
      c.set(Calendar.YEAR, Integer.parseInt(source.substring(0, 4)));
    }
    if (source.length() > 6) {
      // Calendar months are 0-based, hence the -1; getMonth adds 1 back.
      c.set(Calendar.MONTH, Integer.parseInt(source.substring(5, 7)) - 1);
    }
    if (source.length() > 9) {
      c.set(Calendar.DATE, Integer.parseInt(source.substring(8, 10)));
    }
    if (source.length() >= 13) {
      c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(source.substring(11, 13)));
    }
    if (source.length() > 15) {
      c.set(Calendar.MINUTE, Integer.parseInt(source.substring(14, 16)));
    }
    if (source.length() > 18) {
      c.set(Calendar.SECOND, Integer.parseInt(source.substring(17, 19)));
    }

    return new DateTime(c);
  }

  /**
   * 实例化日期对象。
   * 
   * @param cal 日历对象。
   */
  private DateTime(final Calendar cal) {
      String s=System.getProperty("microedition.platform");
      // Matches only when "wtk" appears after the first character of the platform name, case
      // ignored. Once set, the flag is never cleared.
      if(s.toLowerCase().indexOf("wtk")>0){
      wtk=true;
      }
    calendar = cal;
  }

  /**
   * 返回年。
   * 
   * @return 年。
   */
  public final String getYear() {
    return Integer.toString(calendar.get(Calendar.YEAR));
  }

  /**
   * 返回月。
   * 
   * @return 月。
   */
  public final String getMonth() {
    return padTwo(calendar.get(Calendar.MONTH) + 1);
  }

  /**
   * 返回日。
   * 
   * @return 日。
   */
  public final String getDay() {
    return padTwo(calendar.get(Calendar.DAY_OF_MONTH));
  }

  /**
   * 返回时。
   * 
   * @return 时。
   */
  public final String getHour() {
    // HOUR_OF_DAY gives 0 to 23.
    return padTwo(calendar.get(Calendar.HOUR_OF_DAY));
  }

  /**
   * 返回分。
   * 
   * @return 分。
   */
  public final String getMinute() {
    return padTwo(calendar.get(Calendar.MINUTE));
  }

  /**
   * 获取时间（毫秒）。
   * 
   * @return 时间（毫秒）。
   */
  public final long getTimeMillis() {
    return calendar.getTime().getTime();
  }

  /**
   * 返回日期信息，格式如下：
   * yyyy-MM-dd HH:mm:ss
   * 
   * @return 日期信息字符串。
   */
  public final String toString() {
    // The output is 19 characters, within the initial capacity of 20. Only the year is left
    // unpadded.
    StringBuffer sbuf = new StringBuffer(20);
    sbuf.append(getYear());
    sbuf.append("-");
    sbuf.append(getMonth());
    sbuf.append("-");
    sbuf.append(getDay());
    sbuf.append(" ");
    sbuf.append(getHour());
    sbuf.append(":");
    sbuf.append(getMinute());
    sbuf.append(":");
    
    sbuf.append(padTwo(calendar.get(Calendar.SECOND)));

    return sbuf.toString();
  }

  /**
   * 一位数时返回字符串'0'+一位，否则返回原数字字符串。
   * 
   * @param value 值。
   * @return 两位数字。
   */
  private static String padTwo(final int value) {
    StringBuffer buffer = new StringBuffer(2);
    if (value < 10) {
      // Single digits get a leading zero, e.g. 7 becomes "07".
      buffer.append(0);
      buffer.append(value);
    } else {
      buffer.append(value);
    }
    return buffer.toString();
  }
}
