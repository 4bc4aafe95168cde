/*
 * Tests recharging and the tips page against accounts and cards added to the local server, with
 * each test starting from a fresh app. The recharge tests fill the card number and password
 * through Phone.submit, which returns the status message. The server's request counter and stored
 * balances show what was actually sent. The tips test expects the bundled text at first and the
 * server's tip only after a logged-in request has brought one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import standin.IpCallServer;

/** The recharge tab with its card pages, and the tips page with the server's tip. */
public class RechargeTest {
    private IpCallServer server;
    private IpCallServer.Account account;

    @Before
    public void start() throws Exception {
        server = Phone.server();
        // The balance 1000 is shown as 10.00, in hundredths of the displayed unit.
        account = server.addAccount("13955556666", "112233", 1000);
        Phone.startFresh();
    }

    @Test
    public void rechargeWithACardRaisesTheBalanceOnce() throws Exception {
        IpCallServer.Card card = server.addCard("30000001", "555555", 5000);
        Phone.loggedIn(account.uid, account.number, account.pwd);
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        assertTrue(Phone.page().getChildListener() instanceof RechargeScene);
        // A card worth 5000 adds 50.00 to 10.00, giving 60.00.
        assertEquals("充值成功，充入50.00元，余额60.00元", Phone.submit(card.number, card.pwd));
        Phone.keys(Phone.SOFT_LEFT);
        assertEquals("该卡已经使用过", Phone.submit(card.number, card.pwd));
        // The reused card was refused, so the server credited it once: 1000 plus 5000.
        assertEquals(6000, account.balance);
        Phone.keys(Phone.SOFT_LEFT, Phone.SOFT_RIGHT, Phone.LEFT, Phone.DOWN, Phone.FIRE);
        HomeScene home = (HomeScene) Phone.field(MainScene.getInstance(), "homeScene");
        Phone.waitFor("the balance", () -> Phone.page() == home.getComponents()[0]
                && "余额：60.00元".equals(((ImageTextItem) Phone.field(home, "infoField")).getText()));
    }

    @Test
    public void rechargeChecksTheFieldsAndTheAccount() throws Exception {
        // Not logged in here, so the server answers the complete submission with the error page.
        Phone.keys(Phone.SOFT_RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        int before = server.requests;
        assertEquals(Strings.get(64), Phone.submit("", "555555"));
        Phone.keys(Phone.SOFT_LEFT);
        assertEquals(Strings.get(65), Phone.submit("30000002", ""));
        // Empty fields are refused in the app, and the server's request count stays the same.
        assertEquals(before, server.requests);
        // The number 30000002 is still in its field, so only the password is added before
        // submitting.
        Phone.keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.FIRE);
        Phone.type("555555");
        Phone.keys(Phone.UP, Phone.SOFT_LEFT);
        Phone.waitFor("the error page", () -> "ErrorTipScene".equals(Phone.page().toString()));
        assertEquals(Integer.valueOf(1), Phone.field(Phone.page().getChildListener(), "mode"));
    }

    private static String tipsPage() throws Exception {
        Phone.keys(Phone.LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("SkillScene", Phone.page().toString());
        return (String) Phone.field(Phone.page(), "text");
    }

    @Test
    public void tipsPageShowsTheServersTipOnceOneCame() throws Exception {
        Phone.keys(Phone.SOFT_RIGHT);
        // Before any tip has arrived, the page shows the bundled text.
        assertEquals(Strings.getInstance().readText("/skills.txt"), tipsPage());
        Phone.keys(Phone.SOFT_RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("a reply", () -> "ErrorTipScene".equals(Phone.page().toString()));
        Phone.loggedIn(account.uid, account.number, account.pwd);
        Phone.keys(Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        // A logged-in balance request stores value 6, and its reply carries the tip that the page
        // shows after the restart.
        Phone.waitFor("the balance", () -> UserConfig.getInstance().getValue(6).length() > 0);
        Phone.restart();
        assertEquals(IpCallServer.TIP, tipsPage());
        Phone.keys(Phone.SOFT_LEFT);
        // The left soft key leaves the tips page for the main screen's third page.
        assertSame(MainScene.getInstance().getComponents()[2], Phone.page());
    }
}
