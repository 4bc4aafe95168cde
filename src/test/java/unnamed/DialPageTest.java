/*
 * Drives the main scene's dial page with key presses and reads its private fields through
 * Phone.field to check the typed number, the menu and soft keys, the recent calls and the contact
 * book. Each test adds an account on the server, starts fresh and logs in. rows turns an ItemList
 * into one "text|text|" string per entry so that whole rows can be compared, and several tests
 * restart the phone to check that saved calls and contacts come back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import standin.IpCallServer;

/** The dial page: the typed number, the recent calls, and the contacts. */
public class DialPageTest {
    private IpCallServer.Account account;

    @Before
    public void start() throws Exception {
        account = Phone.server().addAccount("13966667777", "778899", 1000);
        Phone.startFresh();
        Phone.loggedIn(account.uid, account.number, account.pwd);
    }

    private static MakeCallScene dialPage() throws Exception {
        return (MakeCallScene) Phone.field(MainScene.getInstance(), "makeCallScene");
    }

    private static TextInput numberInput() throws Exception {
        return (TextInput) Phone.field(dialPage(), "numberInput");
    }

    /** Each row of a list of OptionGroups: the texts of its cells. */
    private static Vector rows(Container list) throws Exception {
        Vector rows = new Vector();
        ItemList items = (ItemList) list;
        for (int i = 0; i < items.getItemCount(); i++) {
            StringBuffer row = new StringBuffer();
            // Reads the private portraitCells grid of each row's sub-item.
            ImageTextItem[][] cells = (ImageTextItem[][]) Phone.field(items.getItem(i).getSubItem(), "portraitCells");
            for (int r = 0; r < cells.length; r++) {
                for (int c = 0; c < cells[r].length; c++) {
                    // A cell that spans columns repeats the same object, so a cell equal to its
                    // left neighbour is skipped: the cells [A, A, B] give "A|B|".
                    if (cells[r][c] != null && (c == 0 || cells[r][c] != cells[r][c - 1])) {
                        row.append(cells[r][c].getText()).append('|');
                    }
                }
            }
            rows.addElement(row.toString());
        }
        return rows;
    }

    private static Vector recentRows() throws Exception {
        return rows(((ListPanel) Phone.field(dialPage(), "recentList")).getSubItem());
    }

    @Test
    public void typingANumberTurnsTheMenuIntoClearAndDial() throws Exception {
        MakeCallScene dial = dialPage();
        Phone.keys(Phone.FIRE);
        // Cancelling the input leaves the value empty, and the dial menu item stays first.
        Phone.cancelInput();
        assertEquals("", numberInput().getValue());
        assertSame(Phone.field(dial, "menuDialItem"), Phone.page().getMenuItems().firstElement());
        Phone.keys(Phone.FIRE);
        Phone.type("075512345678");
        assertEquals("075512345678", numberInput().getValue());
        // A non-empty number makes clear the left soft key and puts the dial item first in the
        // menu.
        assertSame(Phone.field(dial, "clearItem"), Phone.page().getLeftSoftKey());
        assertSame(Phone.field(dial, "dialItem"), Phone.page().getMenuItems().firstElement());
        Phone.keys(Phone.FIRE);
        Phone.cancelInput();
        assertEquals("075512345678", numberInput().getValue());
        // The right soft key empties the number and brings the frequent item back to the head of
        // the menu.
        Phone.keys(Phone.SOFT_RIGHT);
        assertEquals("", numberInput().getValue());
        assertSame(Phone.field(dial, "frequentItem"), Phone.page().getMenuItems().firstElement());
    }

    @Test
    public void recentCallsListTheNewestFirstAndSurviveARestart() throws Exception {
        assertEquals(Strings.get(145), ((ItemList) ((ListPanel) Phone.field(dialPage(), "recentList")).getSubItem()).getItem(0).getText());
        // The log and the contact are saved and the phone restarted, so the rows below come from
        // stored data, and the older call's row shows the contact's name.
        CallLog.getInstance().record("02000000001", "2020-01-02 03:04");
        CallLog.getInstance().save();
        ContactList.getInstance().put("张三", "02000000001");
        ContactList.getInstance().save();
        Phone.restart();
        Phone.keys(Phone.FIRE);
        Phone.type("02000000002");
        DateTime before = DateTime.now();
        Phone.keys(Phone.SOFT_LEFT);
        Phone.waitMessage();
        DateTime now = DateTime.now();
        Vector rows = recentRows();
        // The call's minute is the one before or the one after the call, should the clock pass a
        // minute meanwhile.
        String call = Strings.get(147) + "|02000000002|", first = (String) rows.elementAt(0);
        // A new call's row is string 147, the number, and the hour and minute from DateTime; the
        // older entry shows its month and day instead, as the next assertion shows.
        assertTrue(first, first.equals(call + before.getHour() + ":" + before.getMinute() + "|")
                || first.equals(call + now.getHour() + ":" + now.getMinute() + "|"));
        assertEquals("张三|02000000001|01-02|", rows.elementAt(1));
        // DateTime.parse also accepts a stamp cut short, reading the fields it is given.
        assertEquals("2019", DateTime.parse("2019").getYear());
        assertEquals("05", DateTime.parse("2019-03-04 05").getHour());

        Phone.restart();
        assertEquals(rows, recentRows());
        Phone.keys(Phone.FIRE);
        Phone.type("");
        // Two downs from the empty number field reach the older call, and fire copies its number
        // into the field.
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("02000000001", numberInput().getValue());
    }

    private static void openContacts() throws Exception {
        Phone.keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.FIRE);
        assertEquals("ContactScene", Phone.page().toString());
    }

    /** Chooses the n-th item of the contact list's menu. */
    private static void contactMenu(int n) throws Exception {
        Phone.keys(Phone.SOFT_LEFT);
        for (int i = 0; i < n; i++) {
            Phone.keys(Phone.DOWN);
        }
        Phone.keys(Phone.FIRE);
    }

    /** Fills the contact form, which is open, and saves it. */
    private static void save(String name, String number) throws Exception {
        TextFlowPanel form = (TextFlowPanel) Phone.page();
        // Moves up once unless the first field, a TextInput, is already selected, so typing starts
        // at the name.
        if (!(form.getSelected() instanceof TextInput) || form.getSelectedIndex() != 0) {
            Phone.keys(Phone.UP);
        }
        Phone.keys(Phone.FIRE);
        Phone.type(name);
        Phone.keys(Phone.DOWN, Phone.FIRE);
        Phone.type(number);
        Phone.keys(Phone.SOFT_LEFT);
    }

    @Test
    public void contactsAreAddedEditedAndDeleted() throws Exception {
        openContacts();
        contactMenu(0);
        save("李四", "13811110000");
        contactMenu(0);
        save("王五", "13822220000");
        assertEquals("ContactScene", Phone.page().toString());
        assertEquals(2, rows(Phone.page()).size());
        assertTrue(rows(Phone.page()).contains("李四|13811110000|"));
        assertTrue(rows(Phone.page()).contains("王五|13822220000|"));

        contactMenu(1);
        save("李四", "13833330000");
        assertTrue(rows(Phone.page()).contains("李四|13833330000|"));
        // Editing replaces the entry instead of adding one, so the count stays at 2.
        assertEquals(2, ContactList.getInstance().size());

        // With the second row selected, menu item 2 deletes it and item 3 shows the counts: 20,
        // the limit tested below, and 1, the entries left.
        Phone.keys(Phone.DOWN);
        contactMenu(2);
        assertEquals("[李四|13833330000|]", rows(Phone.page()).toString());
        contactMenu(3);
        assertEquals(Strings.get(96) + ":20," + Strings.get(97) + ":1", Phone.waitMessage());

        Phone.restart();
        assertEquals("13833330000", ContactList.getInstance().getValue(1, "李四"));
    }

    @Test
    public void contactFormRefusesDuplicatesEmptyFieldsAndAFullBook() throws Exception {
        ContactList.getInstance().put("赵六", "13844440000");
        ContactList.getInstance().save();
        Phone.restart();
        openContacts();
        contactMenu(0);
        save("赵六", "13855550000");
        // A name already in the book is refused with message 93, and the left soft key goes back
        // to the form for the next try.
        assertEquals(Strings.get(93), Phone.waitMessage());
        Phone.keys(Phone.SOFT_LEFT);
        save("孙七", "13844440000");
        // A number already in the book gets message 94 and an empty name message 88; the book
        // keeps its single entry.
        assertEquals(Strings.get(94), Phone.waitMessage());
        Phone.keys(Phone.SOFT_LEFT);
        save("", "13866660000");
        assertEquals(Strings.get(88), Phone.waitMessage());
        assertEquals(1, ContactList.getInstance().size());

        // Indexes 1 to 19 add 19 contacts, which with the existing one fills the book to 20, so
        // opening the form shows message 95.
        for (int i = 1; i < 20; i++) {
            ContactList.getInstance().put("联系人" + i, "1380000" + (1000 + i));
        }
        ContactList.getInstance().save();
        Phone.restart();
        openContacts();
        contactMenu(0);
        assertEquals(Strings.get(95), Phone.waitMessage());
        try {
            // A put on a full book throws ArrayStoreException, and the size stays 20.
            ContactList.getInstance().put("多余", "13800002000");
            fail();
        } catch (ArrayStoreException full) {
            assertEquals(20, ContactList.getInstance().size());
        }
    }

    @Test
    public void pickingAContactFillsTheDialField() throws Exception {
        ContactList.getInstance().put("周八", "13877770000");
        ContactList.getInstance().save();
        Phone.restart();
        openContacts();
        Phone.keys(Phone.FIRE);
        // Fire on a contact copies its number into the dial field and returns to the main page's
        // first component.
        assertEquals("13877770000", numberInput().getValue());
        assertSame(MainScene.getInstance().getComponents()[0], Phone.page());
    }

    @Test
    public void addContactFromARecentCallIsPrefilled() throws Exception {
        CallLog.getInstance().record("02000000003", "2020-01-02 03:04");
        CallLog.getInstance().save();
        ContactList.getInstance().put("吴九", "02000000003");
        ContactList.getInstance().save();
        Phone.restart();
        // Down selects the recent call, and the menu's third item opens the contact form filled
        // with that call's number and its stored name.
        Phone.keys(Phone.DOWN, Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("02000000003", ((TextInput) Phone.field(Phone.field(dialPage(), "contactScene"), "numberInput")).getValue());
        assertEquals("吴九", ((TextInput) Phone.field(Phone.field(dialPage(), "contactScene"), "nameInput")).getValue());
        Phone.keys(Phone.SOFT_LEFT);
        // Saving the filled form leaves one contact and returns to the main page.
        assertEquals(1, ContactList.getInstance().size());
        assertSame(MainScene.getInstance().getComponents()[0], Phone.page());
    }
}
