/*
 * Tests the pages that hand work outside the app: the recommend page writes a text to the outbox
 * file named by the "sms.outbox" property, and the call, pay, help, about and start-address items
 * pass addresses to the platform request, which Phone records in order. Each test starts from a
 * fresh app. Before each test, start sets the outbox path, moves to the more page that moreItem
 * counts from, and empties the record of requests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Recommend a friend by SMS, and the pages and items that open links. */
public class LinksTest {
    /**
     * Temporary path for the outbox; it exists only once the app has written to it, which the
     * refused-number test relies on.
     */
    private File outbox;

    @Before
    public void start() throws Exception {
        outbox = File.createTempFile("outbox", ".txt");
        // createTempFile only reserves a unique name; deleting the file lets a test tell whether a
        // send created it.
        outbox.delete();
        System.setProperty("sms.outbox", outbox.getPath());
        Phone.startFresh();
        Phone.keys(Phone.SOFT_RIGHT, Phone.LEFT);
        // The request record is static and shared by every test, so it is emptied after startup
        // and navigation; elementAt(0) is then the first request the test itself caused.
        Phone.platformRequests.removeAllElements();
    }

    @After
    public void removeOutbox() {
        outbox.delete();
        System.clearProperty("sms.outbox");
    }

    /** Opens the item of the more page at index item. */
    private static void moreItem(int item) throws Exception {
        // One DOWN per step from the top item: index 3 takes three presses, then FIRE opens it.
        for (int i = 0; i < item; i++) {
            Phone.keys(Phone.DOWN);
        }
        Phone.keys(Phone.FIRE);
    }

    @Test
    public void recommendSendsTheTextToTheTypedNumber() throws Exception {
        moreItem(3);
        assertEquals("RecommandScene", Phone.page().toString());
        // FIRE opens the number field's input form, type fills and confirms it, and the left soft
        // key sends.
        Phone.keys(Phone.FIRE);
        Phone.type("13812345678");
        Phone.keys(Phone.SOFT_LEFT);
        assertEquals(Strings.get(46), Phone.waitMessage());
        // The outbox holds one UTF-8 line: the number, a tab, string 35 and a newline.
        assertEquals("13812345678\t" + Strings.get(35) + "\n", new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void recommendChecksTheNumberAndReportsAFailedSend() throws Exception {
        moreItem(3);
        // Sending with no number typed is refused with a message, and nothing reaches the outbox.
        Phone.keys(Phone.SOFT_LEFT);
        assertEquals(Strings.get(36), Phone.waitMessage());
        assertTrue(!outbox.exists());
        // A directory at the outbox path makes the write fail, so the send reports string 47
        // instead of string 46.
        outbox.mkdir();
        Phone.keys(Phone.SOFT_LEFT, Phone.FIRE);
        Phone.type("13812345678");
        Phone.keys(Phone.SOFT_LEFT);
        assertEquals(Strings.get(47), Phone.waitMessage());
    }

    @Test
    public void callUsAndOnlinePayOpenTheirAddresses() throws Exception {
        // Stored values 1 and 3 become the uid and pwd parameters of the pay address checked
        // below.
        UserConfig.getInstance().setValue(1, "800009");
        UserConfig.getInstance().setValue(3, "123456");
        moreItem(4);
        moreItem(1);
        // Requests are kept in the order made, so the call's tel address comes first and the pay
        // address second.
        assertEquals("tel:075500000000", Phone.platformRequests.elementAt(0));
        assertEquals("http://pay.provider.example/billing/billing.aspx?uid=800009&pwd=123456", Phone.platformRequests.elementAt(1));
    }

    @Test
    public void helpShowsTheHelpTextAndOpensItsLinks() throws Exception {
        moreItem(6);
        assertEquals("HelpScene", Phone.page().toString());
        assertEquals(Strings.getInstance().readText("/help.txt"), Phone.field(Phone.page(), "text"));
        // Each pass moves to the next link and opens it, and the loop stops once the web site has
        // been requested; the bound of 20 ends the loop if that link never opens.
        for (int i = 0; i < 20 && !Phone.platformRequests.contains("http://wap.provider.example"); i++) {
            Phone.keys(Phone.DOWN, Phone.FIRE);
        }
        // The phone link is the first to open and the web site is the last.
        assertEquals("tel:075500000000", Phone.platformRequests.firstElement());
        assertEquals("http://wap.provider.example", Phone.platformRequests.lastElement());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheWebSite() throws Exception {
        moreItem(7);
        assertEquals("AboutScene", Phone.page().toString());
        // The title is string 81 followed by the version number.
        assertEquals(Strings.get(81) + "1.1.6", Phone.page().getTitle());
        assertEquals(Strings.getInstance().readText("/mAbout.txt"), Phone.field(Phone.page(), "text"));
        Phone.keys(Phone.SOFT_LEFT);
        assertEquals("http://wap.provider.example", Phone.platformRequests.elementAt(0));
    }

    @Test
    public void startWithAWebAddressOpensItsPage() throws Exception {
        UserConfig.getInstance().setValue(1, "800009");
        // Saved so that the restarted app reads the user back from the record store.
        UserConfig.getInstance().save();
        // The property is set only around the restart. The finally block clears it even if the
        // restart fails, so other tests start normally.
        System.setProperty("ndipcall.url", "http://news.provider.example/today");
        try {
            Phone.restart();
        } finally {
            System.clearProperty("ndipcall.url");
        }
        assertEquals("UrlScene", Phone.page().toString());
        // DOWN then FIRE on the address page opens the address given at start.
        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertEquals("http://news.provider.example/today", Phone.platformRequests.lastElement());
    }
}
