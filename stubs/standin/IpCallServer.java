/*
 * Stand-in for the IP-call service's server, which can't be had here: a small working replacement
 * on the JDK's HTTP server. It answers POST /dosql.aspx, directly or through a WAP gateway (any host,
 * any X-Online-Host), whose form parameter "request" is the Base64 of the app's JSON request
 * {"ctx": {uid, pwd, mver, ...}, "req": {"t": type, ...}}, with {"ctx": {err, reason, vip, mver,
 * msg}, "resp": {"t": type, ...}}. It keeps its own accounts and recharge cards in memory; started
 * from main, it also keeps them in the file standin-server.json of its working directory. Placing
 * the callback call is the job of switches it commands; this stand-in only checks the account and
 * records the call. The SMS that the real server would send with a password is recorded too.
 *
 * Run: java -cp <class path> standin.IpCallServer [port]   (default port 8099, on 127.0.0.1)
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class IpCallServer {
    /** The version and text of the tip the server hands out; a new version replaces the app's tip. */
    public static final int TIP_VERSION = 3;
    public static final String TIP = "本月起拨打国内长途每分钟只需0.09元，充值50元送10元。";
    /**
     * Indexed by Account.level to give the "vip" code in every reply after an account is known, so
     * level must stay within 0 to 3.
     */
    private static final String[] LEVELS = {"00", "11", "12", "13"};

    /** An account: user id, password, phone number, balance in fen, member level 0-3, show-number mode. */
    public static final class Account {
        public final String uid;
        public String pwd;
        public final String number;
        public int balance;
        public int level;
        public int showMode;
        /**
         * Lines the app sent in ctx "log"; save does not write them, so they last only as long as
         * the process.
         */
        public final List<String> logs = new ArrayList<>();

        Account(String uid, String pwd, String number, int balance) {
            this.uid = uid;
            this.pwd = pwd;
            this.number = number;
            this.balance = balance;
        }
    }

    /** A recharge card: number, password, value in fen, and whether it was used. */
    public static final class Card {
        public final String number;
        public final String pwd;
        public final int value;
        public boolean used;

        Card(String number, String pwd, int value) {
            this.number = number;
            this.pwd = pwd;
            this.value = value;
        }
    }

    /**
     * Keyed by uid; insertion order makes save write accounts in creation order and makes
     * findByNumber return the earliest account with a number.
     */
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /**
     * Keyed by card number, so adding a card whose number is already present replaces the old
     * card.
     */
    private final Map<String, Card> cards = new LinkedHashMap<>();
    /** Each placed call as {uid, caller, called}. */
    public final List<String[]> calls = new ArrayList<>();
    /** Each text message the server would send, as {number, text}. */
    public final List<String[]> messages = new ArrayList<>();
    /** How many requests reached dosql.aspx. */
    public volatile int requests;
    private final HttpServer http;
    /**
     * Next uid handed out by addAccount; load raises it past the highest saved uid so new accounts
     * never reuse one.
     */
    private int nextUid = 800001;
    /** The file main keeps the accounts and cards in between runs; null for servers made in-process. */
    private Path store;

    public IpCallServer(int port) throws IOException {
        // Bound to loopback only; port 0 lets the system choose a free port, which getPort then
        // reports.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Every path reaches handle, which does its own check for a path ending in dosql.aspx.
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        IpCallServer server = new IpCallServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        server.store = Paths.get("standin-server.json");
        if (Files.exists(server.store)) {
            server.load();
        } else {
            // Seeds a first run only; later runs take everything from the store file instead.
            server.addAccount("13800138000", "123456", 2000).level = 1;
            server.addCard("20240001", "111111", 5000);
            server.addCard("20240002", "222222", 10000);
            server.save();
        }
        server.start();
        System.out.println("stand-in server on 127.0.0.1:" + server.getPort()
                + " - account " + server.accounts.keySet() + " password 123456, cards 20240001/111111, 20240002/222222");
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public synchronized Account addAccount(String number, String pwd, int balance) {
        // Does not check for a duplicate number; the register branch of answer does that before
        // calling it.
        Account account = new Account(String.valueOf(nextUid++), pwd, number, balance);
        accounts.put(account.uid, account);
        return account;
    }

    public synchronized Card addCard(String number, String pwd, int value) {
        Card card = new Card(number, pwd, value);
        cards.put(number, card);
        return card;
    }

    private synchronized void load() throws IOException {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(store), StandardCharsets.UTF_8));
        // Builds Account directly rather than through addAccount so that saved uids are kept.
        for (Object item : json.getJSONArray("accounts")) {
            JSONObject saved = (JSONObject) item;
            Account account = new Account(saved.getString("uid"), saved.getString("pwd"), saved.getString("number"), saved.getInt("balance"));
            account.level = saved.getInt("level");
            account.showMode = saved.getInt("showMode");
            accounts.put(account.uid, account);
            // Example: a saved uid of 800003 makes nextUid at least 800004.
            nextUid = Math.max(nextUid, Integer.parseInt(account.uid) + 1);
        }
        for (Object item : json.getJSONArray("cards")) {
            JSONObject saved = (JSONObject) item;
            addCard(saved.getString("number"), saved.getString("pwd"), saved.getInt("value")).used = saved.getBoolean("used");
        }
    }

    private synchronized void save() throws IOException {
        JSONArray savedAccounts = new JSONArray();
        JSONArray savedCards = new JSONArray();
        for (Account account : accounts.values()) {
            // The org.json constructor copies the named public fields of the object, so renaming
            // one of these fields also changes what is saved and what load must read.
            savedAccounts.put(new JSONObject(account, "uid", "pwd", "number", "balance", "level", "showMode"));
        }
        for (Card card : cards.values()) {
            savedCards.put(new JSONObject(card, "number", "pwd", "value", "used"));
        }
        // The whole file is rewritten each time, with an indent of one space.
        Files.write(store, new JSONObject().put("accounts", savedAccounts).put("cards", savedCards).toString(1)
                .getBytes(StandardCharsets.UTF_8));
    }

    public synchronized Account findByNumber(String number) {
        for (Account account : accounts.values()) {
            if (account.number.equals(number)) {
                return account;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            // Raw query, so that parameter percent-decodes the value exactly once.
            String form = exchange.getRequestURI().getRawQuery();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            // A non-empty body takes precedence, and the query string is used only when the body
            // is empty.
            String request = parameter(body.isEmpty() ? form : body, "request");
            // Any path prefix is accepted, such as one added by a gateway, as long as the path
            // ends in dosql.aspx.
            if (!exchange.getRequestURI().getPath().endsWith("dosql.aspx") || request == null) {
                status = 404;
                reply = "not found".getBytes(StandardCharsets.UTF_8);
            } else {
                requests++;
                // Bad Base64 or bad JSON throws a RuntimeException, which the catch below turns
                // into a 400 reply.
                JSONObject json = new JSONObject(new String(Base64.getDecoder().decode(request), StandardCharsets.UTF_8));
                reply = answer(json.getJSONObject("ctx"), json.getJSONObject("req")).toString().getBytes(StandardCharsets.UTF_8);
                // Saves after every answered request, including ones that change nothing; an
                // IOException from save is not caught here.
                if (store != null) {
                    save();
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        // The length is given in bytes of the UTF-8 reply, not in characters.
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /**
     * Synchronized with addAccount, addCard and findByNumber, so balances, cards and the lists
     * change one request at a time. register, getpwd and login need no credentials in ctx, and
     * every other type must pass the uid and password check. Error codes: 1 wrong password, 2 no
     * account, 3 bad card, 4 card already used, 5 number already registered, 9 unknown type.
     */
    synchronized JSONObject answer(JSONObject ctx, JSONObject req) {
        String type = req.getString("t");
        JSONObject resp = new JSONObject().put("t", type);
        // Becomes the reply's ctx, so every reply carries the tip version and text, whatever the
        // outcome.
        JSONObject out = new JSONObject().put("mver", TIP_VERSION).put("msg", TIP);
        Account account = null;
        if (type.equals("register")) {
            // optString gives an empty string when caller is missing, so a number-less request
            // still registers an account with an empty number.
            String number = req.optString("caller");
            if (findByNumber(number) != null) {
                return fail(out, resp, 5, "该号码已经注册，请直接登录");
            }
            // Six-digit random password from 100000 to 999999, with an opening balance of 500 fen,
            // shown as 5.00.
            account = addAccount(number, String.valueOf(100000 + (int) (Math.random() * 900000)), 500);
            resp.put("uid", account.uid).put("pwd", account.pwd).put("num", account.number);
            return ok(out.put("vip", LEVELS[account.level]), resp, "注册成功");
        }
        if (type.equals("getpwd")) {
            account = findByNumber(req.optString("caller"));
            if (account == null) {
                return fail(out, resp, 2, "该号码尚未注册");
            }
            // Recorded in messages instead of being sent.
            messages.add(new String[] {account.number, "您的账号是" + account.uid + "，密码是" + account.pwd});
            return ok(out, resp, "密码已通过短信发送到您的手机");
        }
        if (type.equals("login")) {
            // The login value is tried first as a uid and then as a phone number.
            account = accounts.get(req.optString("account"));
            if (account == null) {
                account = findByNumber(req.optString("account"));
            }
            if (account == null) {
                return fail(out, resp, 2, "账号不存在");
            }
            if (!account.pwd.equals(req.optString("pwd"))) {
                return fail(out, resp, 1, "密码错误");
            }
            resp.put("uid", account.uid).put("num", account.number);
            return ok(out.put("vip", LEVELS[account.level]), resp, "登录成功");
        }
        // Unlike login, the other request types find the account by uid only.
        account = accounts.get(ctx.optString("uid"));
        if (account == null) {
            return fail(out, resp, 2, "账号不存在");
        }
        if (!account.pwd.equals(ctx.optString("pwd"))) {
            return fail(out, resp, 1, "密码错误");
        }
        out.put("vip", LEVELS[account.level]);
        if (ctx.has("log")) {
            account.logs.add(ctx.getString("log"));
        }
        switch (type) {
            case "balance":
                resp.put("balance", "余额：" + yuan(account.balance) + "元");
                return ok(out, resp, "查询成功");
            case "call":
                // Only recorded; the balance is not charged here.
                calls.add(new String[] {account.uid, req.optString("caller"), req.optString("called")});
                return ok(out, resp, "回拨请求已受理，请稍候接听来电");
            case "getbusiness":
                // m equal to 1 returns the show-number mode and number; any other value returns
                // the rate text with the member's current level name.
                if (req.optInt("m") == 1) {
                    resp.put("s", account.showMode).put("m", account.number);
                } else {
                    resp.put("m", "注册会员：国内长途每分钟0.15元\n金牌会员：每分钟0.12元\n钻石会员：每分钟0.10元\n金钻会员：每分钟0.09元\n您现在是"
                            + new String[] {"注册会员", "金牌会员", "钻石会员", "金钻会员"}[account.level]);
                }
                return ok(out, resp, "查询成功");
            case "setbusiness":
                // getInt throws when s is missing, which gives a 400 reply instead of an err code.
                account.showMode = req.getInt("s");
                return ok(out, resp, "设置成功");
            case "charge":
                Card card = cards.get(req.optString("num"));
                // The password is checked before used, so a wrong password gets err 3 even for a
                // used card.
                if (card == null || !card.pwd.equals(req.optString("pwd"))) {
                    return fail(out, resp, 3, "卡号或密码错误");
                }
                if (card.used) {
                    return fail(out, resp, 4, "该卡已经使用过");
                }
                card.used = true;
                // Example: a balance of 2000 plus a card of 5000 gives 7000, reported as 50.00
                // added and a balance of 70.00.
                account.balance += card.value;
                return ok(out, resp, "充值成功，充入" + yuan(card.value) + "元，余额" + yuan(account.balance) + "元");
            default:
                return fail(out, resp, 9, "不支持的请求：" + type);
        }
    }

    private static JSONObject ok(JSONObject ctx, JSONObject resp, String reason) {
        // ok and fail write err and reason into the ctx object passed in and wrap it with resp as
        // {"ctx", "resp"}.
        return new JSONObject().put("ctx", ctx.put("err", 0).put("reason", reason)).put("resp", resp);
    }

    private static JSONObject fail(JSONObject ctx, JSONObject resp, int err, String reason) {
        return new JSONObject().put("ctx", ctx.put("err", err).put("reason", reason)).put("resp", resp);
    }

    private static String yuan(int fen) {
        // Example: 7000 gives "70.00" and 5 gives "0.05".
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    private static String parameter(String form, String name) {
        if (form == null) {
            return null;
        }
        // The first pair with a matching name wins; pairs without '=' or with an empty name are
        // skipped.
        for (String pair : form.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0 && pair.substring(0, split).equals(name)) {
                try {
                    // URLDecoder turns '+' into a space, so the client must percent-encode '+' in
                    // the Base64 text or decoding goes wrong.
                    return URLDecoder.decode(pair.substring(split + 1), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1, which ends the stream.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
