/*
 * Parses a server reply of the form {ctx:{...}, resp:{...}} into a fixed array of 15 strings
 * indexed by the public constants. As a side effect it keeps the VIP flag in UserConfig and the
 * tip version and message in TipConfig in step with the reply. Callers read fields through
 * getValue, which turns unset slots into empty strings, and use the static helpers to check text
 * length or phone-number shape.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的数据
 */
public class ResponseProtocol {
    /**
     * One slot per constant 0 to 14, sized to match the 15 allocated by the body constructor.
     */
    private String[] values;

    private TipConfig tipConfig;
    private UserConfig userConfig;
    /**
     * 取得错误代码
     */
    public static final int ERROCODE = 0;

    /**
     * 取得错误信息
     */
    public static final int ERROR_MESSAGE = 1;

    /**
     * 取得服务器的提示版本号
     */
    public static final int TIP_VERSION = 2;

    /**
     * 服务器更新的提示信息
     */
    public static final int TIP_MESSAGE = 3;

    /**
     * 返回的请求类型
     */
    public static final int RESPONSE_SERIAL = 4;

    public static final int USER_ID = 5;
    public static final int USER_PASS = 6;
    public static final int USER_ADDRESS = 7;
    public static final int USER_SOLD = 8;
    public static final int USER_SELLTEL = 9;
    public static final int USER_SELLPAGE = 10;
    public static final int USER_SELLMESS_INFO = 11;
    public static final int USER_GUID = 12;

    /**
     * 是否vip用户
     */
    public static final int USER_VIP = 13;
    public static final int SERVER_VERSION = 14;

    public ResponseProtocol(String body) {
        values = new String[15];
        tipConfig = TipConfig.getInstance();
        userConfig = UserConfig.getInstance();
        parse(body);
    }

    /**
     * 取得字段的信息
     * @param index int
     * @return String
     */
    public final String getValue(int index) {
        // A null slot reads as empty text, and an index outside 0 to 14 throws
        // ArrayIndexOutOfBoundsException.
        if (values[index] == null) return "";
        else return values[index];
    }
    private void parse(String body) {
        // A null body leaves every slot null, and getValue still maps those to empty text.
        if (body == null) return;
        for (int i = 0; i < values.length; i++) {
            // Resetting every slot to empty text first makes fields absent from the reply read as
            // "".
            values[i] = "";
        }
        JSONObject  jsonobj = null;
        JSONObject  ctx;
        JSONObject  resp;
        try {
            // A missing ctx or resp, or a field of the wrong type, throws and stops parsing at
            // that point. Slots filled before it keep their values and the rest stay empty.
            jsonobj = new JSONObject(body);
            ctx = jsonobj.getJSONObject("ctx");
            resp = jsonobj.getJSONObject("resp");

            boolean changed = false;
            if (resp.has("t")) values[RESPONSE_SERIAL] = resp.getString("t");
            if (resp.has("uid")) values[USER_ID] = resp.getString("uid");
            if (resp.has("pwd")) values[USER_PASS] = resp.getString("pwd");
            if (resp.has("num")) values[USER_ADDRESS] = resp.getString("num");
            if (resp.has("balance")) values[USER_SOLD] = resp.getString("balance");
            if (resp.has("m")) values[USER_SELLTEL] = resp.getString("m");
            // s is read as an int and stored as its decimal text, so 2 becomes "2".
            if (resp.has("s")) values[USER_SELLPAGE] =String.valueOf(resp.getInt("s"));
            if (resp.has("sms")) values[USER_SELLMESS_INFO] = resp.getString("sms");
            if (resp.has("guid")) values[USER_GUID] = resp.getString("guid");
            // The VIP flag is written and saved to UserConfig only when it differs from the stored
            // value.
            if (ctx.has("vip")) {
                values[USER_VIP] = ctx.getString("vip");
                String vip = userConfig.getValue(UserConfig.VIP);
                if (!values[USER_VIP].equals(vip)) {
                    userConfig.setValue(UserConfig.VIP, values[USER_VIP]);
                    userConfig.save();
                }
            }
            if (ctx.has("mver")) {
                int tipVersion = ctx.getInt("mver");
                // A tip version of 0 is ignored. Otherwise TipConfig gets the version and message
                // only when msg is present and the version text differs, so cached "3" with mver 4
                // stores both.
                if (tipVersion != 0) {
                    values[TIP_VERSION] = String.valueOf(tipVersion);
                    if (ctx.has("msg")) {
                        values[TIP_MESSAGE] = ctx.getString("msg");
                        String version = tipConfig.getValue(TipConfig.TIP_VERSION);
                        if (!version.equals(values[TIP_VERSION])) {
                            tipConfig.setValue(TipConfig.TIP_VERSION,values[TIP_VERSION]);
                            tipConfig.setValue(TipConfig.TIP_MESSAGE,values[TIP_MESSAGE]);
                            changed = true;
                        }
                    }
                }
            }
            if (ctx.has("reason")) values[ERROR_MESSAGE] = ctx.getString("reason");
            // err is read as an int. A reply without err leaves ERROCODE empty, which callers
            // treat as an unusable reply.
            if (ctx.has("err")) values[ERROCODE] = String.valueOf(ctx.getInt("err"));
            // TipConfig is saved only here, after every field is read. A parse failure earlier
            // skips the save even though setValue has already changed memory.
            if (changed)
                tipConfig.save();
        } catch (JSONException ex2) {
            Logger.log(-1, "ResponseProtocol", ex2, 0);

        }
    }

    public ResponseProtocol() {

    }

    /**
     * 输入字符串是否有意义
     * @param text String
     * @return boolean  true：不是空串，false：空串
     */
    public static boolean isNonEmpty(String text) {
        return (text != null && text.length() > 0);
    }

    /**
     * Both bounds are exclusive, so the result is true only when left < length < right. For
     * example, (text, 5, 13) accepts 6 to 12 characters, and null gives false.
     */
    public static boolean isLengthBetween(String text, int left, int right) {
        if (text == null) return false;
        int length = text.length();
        if (length <= left || length >= right) return false;
        else  return true;
    }

    public static boolean isPhoneNumber(String input) {
        // Accepts 00-prefixed input of 11 to 16 characters, any 0-prefixed input of 10 to 12, and
        // 1-prefixed input of exactly 11. A null input throws NullPointerException.
        if ( (input.startsWith("00") && isLengthBetween(input, 10, 17)) ||
            (input.startsWith("0") && isLengthBetween(input, 9, 13)) ||
            (input.startsWith("1") && isLengthBetween(input, 10, 12)) ) {
            return true;
        }
        return false;
    }
}
