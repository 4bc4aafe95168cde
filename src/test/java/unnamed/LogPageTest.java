/*
 * Tests the hidden log page for an app logged in to an account on the local server, which is
 * reached only through Phone's key presses. Before each test, start points the server and proxy
 * properties at that server, stores 4 in preference byte 1 so the log item shows, and restarts
 * logged in. The after method restores the server address because several tests aim it at dead
 * ports. openLogPage, menu and runNetworkTest walk the page's menus and wait for the network test
 * to end, and count tallies markers in the test's log.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.IpCallServer;

/** The hidden log page: the log switch, the divider switch, contacts backup and restore, the network test. */
public class LogPageTest {
    private IpCallServer server;
    private IpCallServer.Account account;
    /**
     * The host:port that Phone.server put in the property, kept so pointBackAtTheServer can
     * restore it.
     */
    private String serverAddress;

    @Before
    public void start() throws Exception {
        server = Phone.server();
        serverAddress = System.getProperty("ndipcall.server");
        System.setProperty("ndipcall.proxy", "http://" + serverAddress);
        account = server.addAccount("13800001111", "121212", 0);
        Phone.startFresh();
        // Saved before loggedIn restarts the app, so the restarted app reads 4 and shows the log
        // item.
        Preferences.getInstance().setByte(1, (byte) 4);
        Preferences.getInstance().save();
        Phone.loggedIn(account.uid, account.number, account.pwd);
    }

    @After
    public void pointBackAtTheServer() {
        // Restored because tests point the property at port 1 or at closed ports.
        System.setProperty("ndipcall.server", serverAddress);
        System.clearProperty("ndipcall.proxy");
    }

    private static void openLogPage() throws Exception {
        // From the main screen, the left soft key, three DOWNs and FIRE reach the log item.
        Phone.keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("LogScene", Phone.page().toString());
    }

    /** Chooses the n-th item of the log page's menu, and the sub-th item of its submenu when sub is not -1. */
    private static void menu(int n, int sub) throws Exception {
        Phone.keys(Phone.SOFT_LEFT);
        for (int i = 0; i < n; i++) {
            Phone.keys(Phone.DOWN);
        }
        Phone.keys(Phone.FIRE);
        // menu(4, 1) gives four DOWNs and FIRE to open the submenu, then one DOWN and FIRE. With
        // sub at -1 this loop does not run and no second FIRE is pressed, so the first FIRE makes
        // the choice.
        for (int i = 0; i < sub; i++) {
            Phone.keys(Phone.DOWN);
        }
        if (sub != -1) {
            Phone.keys(Phone.FIRE);
        }
    }

    private static void loginAs(String account) throws Exception {
        Phone.keys(Phone.RIGHT, Phone.SOFT_LEFT, Phone.DOWN, Phone.FIRE, Phone.FIRE);
        Phone.type(account);
        Phone.keys(Phone.SOFT_LEFT);
    }

    @Test
    public void logSwitchShowsTheLogPage() throws Exception {
        Preferences.getInstance().setByte(1, (byte) 0);
        Preferences.getInstance().save();
        Phone.restart();
        assertFalse(Phone.page().getMenuItems().contains(Phone.field(MainScene.getInstance(), "logItem")));
        // The account 000000 works as a switch: starting from 0 it stores 4 and the item appears
        // after a restart; typed again near the end, it removes the item.
        loginAs("000000");
        assertEquals(4, Preferences.getInstance().getByte(1));
        Phone.restart();
        assertTrue(Phone.page().getMenuItems().contains(Phone.field(MainScene.getInstance(), "logItem")));

        // Port 1 on loopback refuses the connection, so the request fails and the log page's text
        // must name that address.
        System.setProperty("ndipcall.server", "127.0.0.1:1");
        Phone.keys(Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        assertEquals(Strings.get(114), Phone.waitMessage());
        Phone.keys(Phone.SOFT_LEFT, Phone.LEFT);
        openLogPage();
        String text = (String) Phone.field(Phone.page(), "text");
        assertTrue(text, text.indexOf("127.0.0.1:1") >= 0);
        // Item 1 empties the page text; item 2 restarts the log with the line checked below.
        menu(1, -1);
        assertEquals("", Phone.field(Phone.page(), "text"));
        menu(2, -1);
        assertTrue(Logger.INSTANCE.toString().startsWith("0 GC "));

        Phone.keys(Phone.SOFT_RIGHT);
        // The account 000001 answers with the build string instead of logging in.
        loginAs("000001");
        assertEquals("build:1.1.6.9_Release,7", Phone.waitMessage());
        Phone.keys(Phone.SOFT_LEFT, Phone.FIRE);
        Phone.type("000000");
        Phone.keys(Phone.SOFT_LEFT);
        Phone.restart();
        assertFalse(Phone.page().getMenuItems().contains(Phone.field(MainScene.getInstance(), "logItem")));
    }

    @Test
    public void dividerSwitchIsStored() throws Exception {
        openLogPage();
        // Submenu item 0 adds bit 0x10 to byte 1, turning 4 into 0x14, and turns off the manager's
        // dividerEnabled. The stored byte keeps it off across the restart, and choosing the item
        // again turns it back on.
        menu(4, 0);
        assertEquals(0x14, Preferences.getInstance().getByte(1));
        assertEquals(Boolean.FALSE, Phone.field(Phone.manager(), "dividerEnabled"));
        Phone.restart();
        assertEquals(Boolean.FALSE, Phone.field(Phone.manager(), "dividerEnabled"));
        openLogPage();
        menu(4, 0);
        assertEquals(Boolean.TRUE, Phone.field(Phone.manager(), "dividerEnabled"));
    }

    @Test
    public void contactsAreBackedUpToAFileAndRestored() throws Exception {
        // The backup file in the user's home, under the emulator's file root. It is deleted first,
        // so the restore tried before any backup fails with string 104.
        File backup = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/ndipcall.contact");
        backup.delete();
        ContactList.getInstance().put("郑十", "13899990000");
        ContactList.getInstance().save();
        openLogPage();
        // Submenu item 1 restores and item 0 backs up.
        menu(3, 1);
        assertEquals(Strings.get(104), Phone.waitMessage());
        Phone.keys(Phone.SOFT_LEFT);
        menu(3, 0);
        assertEquals(Strings.get(14), Phone.waitMessage());
        assertTrue(backup.exists());
        // The contact is removed and saved before the restore, so getting it back shows the file
        // held it.
        ContactList.getInstance().remove("郑十");
        ContactList.getInstance().save();
        Phone.keys(Phone.SOFT_LEFT);
        menu(3, 1);
        assertEquals(Strings.get(14), Phone.waitMessage());
        assertEquals("13899990000", ContactList.getInstance().getValue(1, "郑十"));
    }

    private static String runNetworkTest() throws Exception {
        Phone.keys(Phone.SOFT_LEFT);
        // When the page offers more than one menu item, the soft key opened a menu, and FIRE picks
        // its first item to start the test.
        if (Phone.page().getMenuItems().size() > 1) {
            Phone.keys(Phone.FIRE);
        }
        // The test has ended once the start button is back among the page's menu items.
        Phone.waitFor("the end of the test", () -> Phone.page().getMenuItems().contains(
                Phone.field(Phone.page().getChildListener(), "startButton")));
        return Phone.field(Phone.page().getChildListener(), "logBuffer").toString();
    }

    private static int count(String text, String part) {
        int n = 0;
        // The search restarts one character past each match, so overlapping matches are counted:
        // "aa" occurs twice in "aaa".
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    @Test
    public void networkTestTriesEveryEntry() throws Exception {
        openLogPage();
        menu(4, 1);
        assertEquals("NetTestScene", Phone.page().toString());
        String log = runNetworkTest();
        // With the server reachable, there are exactly four success lines.
        assertEquals(log, 4, count(log, "success data:"));
        assertTrue(log, log.indexOf(":begin test uniwap") > 0 && log.indexOf(":start recive data") > 0);
        assertTrue(log, log.startsWith("36:-------------\n35:success data:"));
        // The keys send the log to the server, and the account must receive exactly that text
        // once.
        Phone.keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("the copied log", () -> account.logs.size() == 1);
        assertEquals(log, account.logs.get(0));

        // Closing the socket at the end of the block frees a port with nothing listening, so every
        // entry's connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("ndipcall.server", "127.0.0.1:" + closed.getLocalPort());
            System.setProperty("ndipcall.proxy", "http://127.0.0.1:" + closed.getLocalPort());
        }
        // The page must be on top again before the right soft key leaves it and the test is opened
        // anew.
        Phone.waitFor("the test page", () -> "NetTestScene".equals(Phone.page().toString()));
        Phone.keys(Phone.SOFT_RIGHT);
        menu(4, 1);
        log = runNetworkTest();
        // With every connection refused, each of the four entries logs a fail status.
        assertEquals(log, 4, count(log, "excutor return fail status"));
    }

    @Test
    public void stopCancelsTheRunningTest() throws Exception {
        // The socket stays open: connections are queued, but nothing reads or replies, so the
        // request hangs after sending until it is cancelled.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("ndipcall.server", "127.0.0.1:" + silent.getLocalPort());
            System.setProperty("ndipcall.proxy", "http://127.0.0.1:" + silent.getLocalPort());
            openLogPage();
            menu(4, 1);
            Phone.keys(Phone.SOFT_LEFT);
            Phone.waitFor("the request", () -> Phone.field(Phone.page().getChildListener(), "logBuffer").toString().indexOf("end send data") > 0);
            // The right soft key, pressed only once the data has been sent, has to cancel the
            // waiting request and log the user's cancel.
            Phone.keys(Phone.SOFT_RIGHT);
            Phone.waitFor("the cancel", () -> Phone.field(Phone.page().getChildListener(), "logBuffer").toString().indexOf(":user cancel") > 0);
        }
    }
}
