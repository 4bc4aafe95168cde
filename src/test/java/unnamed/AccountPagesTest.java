/*
 * Drives the account pages with key presses against the IpCallServer from Phone.server(), then
 * checks the stored user values, the page shown and what the server recorded. Every test starts in
 * start from Phone.startFresh. The helpers register a number from the register page and read the
 * page manager's stackTop field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import standin.IpCallServer;

/** Registration, the login and registration links, the forgotten password, the account page and the caller number. */
public class AccountPagesTest {
    private IpCallServer server;

    @Before
    public void start() throws Exception {
        // Kept so that tests can add accounts and read the server's request count, messages and
        // calls.
        server = Phone.server();
        Phone.startFresh();
    }

    private static int level() throws Exception {
        // Reads the manager's private stackTop field, the value the link tests compare with 1 and
        // 2.
        return ((Integer) Phone.field(Phone.manager(), "stackTop")).intValue();
    }

    private static void register(String number) throws Exception {
        assertEquals("RegisterScene", Phone.page().toString());
        // Fire and typing enter the number, the left soft key submits, and the helper then waits
        // for the page named RegsucScene.
        Phone.keys(Phone.FIRE);
        Phone.type(number);
        Phone.keys(Phone.SOFT_LEFT);
        Phone.waitFor("the success page", () -> "RegsucScene".equals(Phone.page().toString()));
    }

    @Test
    public void registerStoresTheNewAccountAndShowsIt() throws Exception {
        register("13911112222");
        IpCallServer.Account account = server.findByNumber("13911112222");
        UserConfig user = UserConfig.getInstance();
        // User values 1, 2 and 3 must hold the uid, the number and the password that the server
        // holds for the account.
        assertEquals(account.uid, user.getValue(1));
        assertEquals(account.pwd, user.getValue(3));
        assertEquals("13911112222", user.getValue(2));
        String texts = Phone.texts(Phone.page()).toString();
        // indexOf > 0 rather than >= 0: both values must come after some other text on the page.
        assertTrue(texts, texts.indexOf(account.uid) > 0 && texts.indexOf(account.pwd) > 0);
        Phone.keys(Phone.SOFT_RIGHT);
        HomeScene home = (HomeScene) Phone.field(MainScene.getInstance(), "homeScene");
        // The right soft key must lead to the home page, and the test waits until its info field
        // shows the expected balance text.
        Phone.waitFor("the balance", () -> Phone.page() == home.getComponents()[0]
                && "余额：5.00元".equals(((ImageTextItem) Phone.field(home, "infoField")).getText()));

        // A second registration from a fresh start checks that the left soft key returns to the
        // main page's first component.
        Phone.startFresh();
        register("13911113333");
        Phone.keys(Phone.SOFT_LEFT);
        assertSame(MainScene.getInstance().getComponents()[0], Phone.page());
    }

    @Test
    public void registerWithAnEmptyNumberSendsNothing() throws Exception {
        int before = server.requests;
        Phone.keys(Phone.SOFT_LEFT);
        assertEquals(Strings.get(112), Phone.waitMessage());
        // The request count must not change, so the empty form is refused before anything is sent.
        assertEquals(before, server.requests);
    }

    @Test
    public void registerAndLoginLinksPopBackInsteadOfStacking() throws Exception {
        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertEquals("UserSetScene", Phone.page().toString());
        // Opening the user page gives level 2; its register link then replaces that page instead
        // of stacking on it, which leaves level 1.
        assertEquals(2, level());
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("RegisterScene", Phone.page().toString());
        assertEquals(1, level());

        Phone.keys(Phone.SOFT_RIGHT, Phone.RIGHT, Phone.SOFT_LEFT, Phone.DOWN, Phone.FIRE);
        assertEquals("UserSetScene", Phone.page().toString());
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("RegisterScene", Phone.page().toString());
        // Reaching the register page by the other route gives level 2, and its login link pops
        // back to level 1.
        assertEquals(2, level());
        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertEquals("UserSetScene", Phone.page().toString());
        assertEquals(1, level());
    }

    @Test
    public void forgottenPasswordIsSentToAKnownNumberOnly() throws Exception {
        IpCallServer.Account account = server.addAccount("13922223333", "246810", 0);
        Phone.keys(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("GetPwdScene", Phone.page().toString());
        Phone.keys(Phone.FIRE);
        Phone.type("13922223333");
        Phone.keys(Phone.SOFT_LEFT);
        assertEquals("密码已通过短信发送到您的手机", Phone.waitMessage());
        // The server's latest message must go to the typed number and hold the account's password
        // after its first character.
        String[] sms = server.messages.get(server.messages.size() - 1);
        assertEquals("13922223333", sms[0]);
        assertTrue(sms[1].indexOf(account.pwd) > 0);
        Phone.keys(Phone.SOFT_LEFT, Phone.FIRE);
        Phone.type("13900000000");
        Phone.keys(Phone.SOFT_LEFT);
        // An unregistered number gets a different message.
        assertEquals("该号码尚未注册", Phone.waitMessage());
    }

    @Test
    public void accountPageShowsTheAccountAndOpensItsPages() throws Exception {
        IpCallServer.Account account = server.addAccount("13933334444", "135790", 0);
        Phone.loggedIn(account.uid, account.number, account.pwd);
        Phone.keys(Phone.LEFT, Phone.FIRE);
        assertEquals("ServerTipScene", Phone.page().toString());
        String texts = Phone.texts(Phone.page()).toString();
        assertTrue(texts, texts.indexOf(account.uid) > 0 && texts.indexOf(account.number) > 0);
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("CallerSetScene", Phone.page().toString());
        Phone.keys(Phone.FIRE);
        Phone.type("02012345678");
        Phone.keys(Phone.SOFT_LEFT);
        // Saving the caller number returns to the account page, whose text must now include it.
        assertEquals("ServerTipScene", Phone.page().toString());
        texts = Phone.texts(Phone.page()).toString();
        assertTrue(texts, texts.indexOf("02012345678") > 0);
    }

    @Test
    public void callerNumberFromTheHomePageIsUsedForTheNextCall() throws Exception {
        IpCallServer.Account account = server.addAccount("13944445555", "975310", 0);
        Phone.loggedIn(account.uid, account.number, account.pwd);
        Phone.keys(Phone.RIGHT, Phone.FIRE);
        assertEquals("CallerSetScene", Phone.page().toString());
        Phone.keys(Phone.FIRE);
        Phone.type("12345");
        Phone.keys(Phone.SOFT_LEFT);
        assertEquals(Strings.get(51), Phone.waitMessage());
        // A five-digit number is refused with message 51 and leaves user value 4 empty.
        assertEquals("", UserConfig.getInstance().getValue(4));
        Phone.keys(Phone.SOFT_LEFT, Phone.FIRE);
        Phone.type("02012345678");
        Phone.keys(Phone.SOFT_LEFT);
        assertEquals("02012345678", UserConfig.getInstance().getValue(4));
        Phone.keys(Phone.LEFT, Phone.FIRE);
        Phone.type("01087654321");
        Phone.keys(Phone.SOFT_LEFT);
        Phone.waitMessage();
        // The server's latest call must carry the saved caller number as its second field, not the
        // number just dialled.
        assertEquals("02012345678", server.calls.get(server.calls.size() - 1)[1]);
    }
}
