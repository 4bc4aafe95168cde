package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import standin.IpCallServer;

/** The jobs that go to the server: log in, balance, member levels, show-number setting, dial. */
public class ServerJobsTest {
    private IpCallServer server;
    private IpCallServer.Account account;

    @Before
    public void start() throws Exception {
        server = Phone.server();
        // The number comes from the server's request count; with 0 requests it is "1390000" + 1000
        // = 13900001000. The balance of 1234 fen is what the balance test expects to see as 12.34.
        account = server.addAccount("1390000" + (server.requests + 1000), "654321", 1234);
        // A fresh start shows the registration page on top (see StartTest). The right soft key
        // leaves that page, so each test begins on the first tab of the main screen.
        Phone.startFresh();
        Phone.keys(Phone.SOFT_RIGHT);
    }

    /**
     * Key path from the first tab to the user-settings page that holds the login form; the
     * assertion fails at once if the menu order changes.
     */
    private void openLogin() throws Exception {
        Phone.keys(Phone.RIGHT, Phone.SOFT_LEFT, Phone.DOWN, Phone.FIRE);
        assertEquals("UserSetScene", Phone.page().toString());
    }

    @Test
    public void logInStoresTheAccount() throws Exception {
        openLogin();
        assertEquals("登录成功", Phone.submit(account.uid, account.pwd));
        UserConfig user = UserConfig.getInstance();
        assertEquals(account.uid, user.getValue(1));
        assertEquals(account.pwd, user.getValue(3));
        assertEquals(account.number, user.getValue(2));
    }

    @Test
    public void logInChecksTheFieldsAndShowsTheServersReason() throws Exception {
        openLogin();
        // The request count is compared after the first two submissions to prove that an empty
        // account and a four-digit password are rejected before any request is sent.
        int before = server.requests;
        assertEquals(Strings.get(76), Phone.submit("", account.pwd));
        Phone.keys(Phone.SOFT_LEFT);
        assertEquals(Strings.get(77), Phone.submit(account.uid, "1234"));
        assertEquals(before, server.requests);
        Phone.keys(Phone.SOFT_LEFT);
        assertEquals("密码错误", Phone.submit(account.uid, "999999"));
        assertEquals("", UserConfig.getInstance().getValue(1));
    }

    @Test
    public void balanceIsShownOnTheHomePage() throws Exception {
        // Puts credentials in place directly, without going through the login page.
        Phone.loggedIn(account.uid, account.number, account.pwd);
        Phone.keys(Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        HomeScene home = (HomeScene) Phone.field(MainScene.getInstance(), "homeScene");
        // The check polls until two things hold: the first tab is shown again, and the info item
        // reads the formatted balance. That balance is 1234 fen, which yuan turns into "12.34" and
        // then "余额：12.34元".
        Phone.waitFor("the balance", () -> Phone.page() == home.getComponents()[0]
                && "余额：12.34元".equals(((ImageTextItem) Phone.field(home, "infoField")).getText()));
        assertEquals("余额：12.34元", UserConfig.getInstance().getValue(6));
    }

    @Test
    public void balanceWithoutOrWithAnUnknownAccountOpensTheErrorPage() throws Exception {
        Phone.keys(Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        // Mode is read at once, without waiting, so the no-login case opens the error page without
        // a server round trip.
        assertEquals(Integer.valueOf(1), Phone.field(Phone.page().getChildListener(), "mode"));
        Phone.loggedIn("700001", "13700000000", "123456");
        Phone.keys(Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("the error page", () -> "ErrorTipScene".equals(Phone.page().toString()));
        assertEquals(Integer.valueOf(2), Phone.field(Phone.page().getChildListener(), "mode"));
    }

    @Test
    public void memberLevelsShowTheFourLevelsAndTheServersText() throws Exception {
        Phone.loggedIn(account.uid, account.number, account.pwd);
        Phone.keys(Phone.RIGHT, Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("the member levels", () -> Phone.page().getChildListener() instanceof MemberLevelScene);
        String texts = Phone.texts(Phone.page()).toString();
        assertTrue(texts, texts.indexOf("金牌会员(VIP1)") > 0 && texts.indexOf("金钻会员(VIP3)") > 0);
        assertTrue(texts, texts.indexOf("您现在是注册会员") > 0);
    }

    @Test
    public void showNumberSettingIsStoredOnTheServer() throws Exception {
        Phone.loggedIn(account.uid, account.number, account.pwd);
        Phone.keys(Phone.LEFT, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("the show-number page", () -> Phone.page().getChildListener() instanceof ShowNumberScene);
        ShowNumberScene scene = (ShowNumberScene) Phone.page().getChildListener();
        // A new account has showMode 0, and that selects optionC.
        assertSame(Phone.field(scene, "optionC"), ((ItemList) Phone.page()).getSelected());
        assertTrue(Phone.texts(Phone.page()).contains(account.number));
        Phone.keys(Phone.UP, Phone.UP, Phone.SOFT_LEFT);
        assertEquals("设置成功", Phone.waitMessage());
        // Moving up twice and confirming stores mode 1 on the server, and mode 1 selects optionA
        // when the page is reopened.
        assertEquals(1, account.showMode);
        Phone.keys(Phone.SOFT_LEFT, Phone.SOFT_RIGHT, Phone.FIRE);
        // Waiting for a different scene instance makes the selection come from a fresh query
        // rather than the page already open.
        Phone.waitFor("the show-number page", () -> Phone.page().getChildListener() instanceof ShowNumberScene
                && Phone.page().getChildListener() != scene);
        assertSame(Phone.field(Phone.page().getChildListener(), "optionA"), ((ItemList) Phone.page()).getSelected());
    }

    @Test
    public void dialSendsTheNumberWithTheCaller() throws Exception {
        Phone.loggedIn(account.uid, account.number, account.pwd);
        Phone.keys(Phone.FIRE);
        Phone.type("02088886666");
        Phone.keys(Phone.SOFT_LEFT);
        assertEquals("回拨请求已受理，请稍候接听来电", Phone.waitMessage());
        String[] call = server.calls.get(server.calls.size() - 1);
        assertEquals(account.uid, call[0]);
        assertEquals(account.number, call[1]);
        assertEquals("02088886666", call[2]);
    }

    @Test
    public void dialChecksTheCallerThenTheNumber() throws Exception {
        // An empty stored number makes the app refuse to dial with message 51.
        Phone.loggedIn(account.uid, "", account.pwd);
        int before = server.requests;
        Phone.keys(Phone.FIRE);
        Phone.type("02088886666");
        Phone.keys(Phone.SOFT_LEFT);
        assertEquals(Strings.get(51), Phone.waitMessage());
        Phone.loggedIn(account.uid, account.number, account.pwd);
        // The second attempt is submitted without a called number and gets message 52. The
        // unchanged request count shows that both checks run before any request is sent.
        Phone.keys(Phone.SOFT_LEFT, Phone.FIRE);
        assertEquals(Strings.get(52), Phone.waitMessage());
        assertEquals(before, server.requests);
    }
}
