/*
 * Builds one JSON request from two objects. The context holds client facts: version, channel,
 * platform, IMSI, cached tip version and a random serial. The request body's t field names the
 * operation. toJson joins them under ctx and req. Callers create it with a type, call initUser to
 * fill uid and pwd, add body fields with putString or putInt, and then hand it to the network
 * manager. JSON failures are logged and reported as false or an empty string rather than thrown.
 */
package unnamed;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通信使用的协议类
 */
public final class RequestProtocol {
    private static String versionKey = "ver";
    private static String osKey = "os";
    private static String uidKey = "uid";
    private static String pwdKey = "pwd";
    private static String phoneKey = "phone";
    private static String imeiKey = "imei";
    private static String imsiKey = "imsi";
    private static String channelKey = "chan";
    private static String mverKey = "mver";
    private static String serialKey = "serial";
    /**
     * One shared Random gives each request its serial, sent as the decimal text of nextLong, so a
     * serial can be negative.
     */
    private static Random random = new Random();

    private UserConfig userConfig = UserConfig.getInstance();

    private JSONObject root = new JSONObject();
    private JSONObject ctx = new JSONObject();
    private JSONObject req = new JSONObject();

    /**
     * 构造方法，默认设置流水号，版本，操作系统，手机型号，uid和pwd为空
     * @param type String  请求类型
     */
    public RequestProtocol(String type) {
        // If storing the type fails the constructor returns early, leaving ctx empty.
        try {
            req.put("t", type);
        } catch (JSONException ex) {
            Logger.log(-1, "RequestProtocal", ex, 0);
            return;
        }
        String version = "1.1.6";
        try {
            ctx.put(versionKey, version);
            ctx.put(channelKey, "7");
            ctx.put(osKey, "j2me");
            ctx.put(phoneKey, System.getProperty("microedition.platform"));
            // uid and pwd start empty so both keys are always present, and initUser overwrites
            // them.
            ctx.put(uidKey, "");
            ctx.put(pwdKey, "");
            ctx.put(imeiKey, "");
            ctx.put(imsiKey, NetworkMonitor.getInstance().getImsi());
            // mver carries the cached tip version, and TipConfig returns empty text when none is
            // stored. So stored "3" sends mver 3, and an empty value sends 1.
            version = TipConfig.getInstance().getValue(TipConfig.TIP_VERSION);
            if (version.length() == 0)
                version = "1";
            ctx.put(mverKey, Integer.parseInt(version));
            ctx.put(serialKey, Long.toString(random.nextLong()));
        } catch (JSONException ex1) {
            Logger.log(-1, "RequestProtocal.initProperty", ex1, 0);
        }
    }

    /**
     * 添加字符串到请求中
     * @param key String
     * @param value String
     * @return boolean
     */
    public final boolean putString(String key, String value) {
        try {
            req.put(key, value);
        } catch (JSONException ex) {
            Logger.log(-1, "RequestProtocal.putString", ex, 0);
            return false;
        }
        return true;
    }

    /**
     * 添加整型数字到请求中
     * @param key String
     * @param value int
     * @return boolean
     */
    public final boolean putInt(String key, int value) {
        try {
            req.put(key, value);
        } catch (JSONException ex) {
            Logger.log(-1, "RequestProtocal.putInt", ex, 0);
            return false;
        }
        return true;
    }

    /**
     * Works like putString but writes into the context object instead of the request body.
     */
    public final boolean putContext(String key, String value) {
        try {
            ctx.put(key, value);
        } catch (JSONException ex) {
            Logger.log(-1, "RequestProtocal.putInt", ex, 0);
            return false;
        }
        return true;

    }

    /**
     * 根据请求信息，返回请求的json字符串
     * @return String
     */
    public final String toJson() {
        // root is reused, so calling toJson again replaces ctx and req with the same objects. The
        // text is indented by 4 spaces.
        try {
            root.put("ctx", ctx);
            root.put("req", req);
            return root.toString(4);
        } catch (JSONException ex1) {
            Logger.log(-1, "RequestProtocal.getJson", ex1, 0);
            return "";
        }
    }

    /**
     * 根据用户信息设置uid,pwd字段
     * @return boolean true表示成功
     */
    public final boolean initUser() {
        // 1：用户ID，3：密码
        String uid = userConfig.getValue(1);
        String pwd = userConfig.getValue(3);
        // Credentials are copied only when the id is non-empty and the password has 6 to 12
        // characters. A 5-character password returns false and leaves uid and pwd empty.
        if (ResponseProtocol.isNonEmpty(uid) &&
                ResponseProtocol.isLengthBetween(pwd, 5, 13)) {
            try {
                ctx.put(uidKey, uid);
                ctx.put(pwdKey, pwd);
            } catch (JSONException ex) {
                Logger.log(-1, "RequestProtocal.initUser", ex, 0);
                return false;

            }
            return true;
        }
        else {
            return false;
        }
    }
}
