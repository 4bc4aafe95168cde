/*
 * Checks the first start and the exit path. Registration sits on top of a four-tab main screen,
 * and quitting needs a confirmation before the manager goes away.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class StartTest {
    @Before
    public void start() throws Exception {
        Phone.startFresh();
    }

    @Test
    public void firstStartShowsTheMainScreenWithTheRegistrationPageOnTop() throws Exception {
        assertEquals("RegisterScene", Phone.page().toString());
        Phone.keys(Phone.SOFT_RIGHT);
        MainScene main = MainScene.getInstance();
        assertSame(main.getComponents()[0], Phone.page());
        assertEquals(4, main.getComponents().length);
        // Tabs 1 to 3 are reached one RIGHT at a time from tab 0, and each must carry a tab
        // object.
        for (int tab = 1; tab < 4; tab++) {
            Phone.keys(Phone.RIGHT);
            assertSame(main.getComponents()[tab], Phone.page());
            assertTrue(Phone.page().getTab() != null);
        }
    }

    @Test
    public void exitAsksFirstThenQuitsOnOk() throws Exception {
        // The first right soft key leaves registration and the second asks to exit; pressing it
        // again cancels and returns to tab 0.
        Phone.keys(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
        assertEquals(Strings.get(79), Phone.message());
        Phone.keys(Phone.SOFT_RIGHT);
        assertSame(MainScene.getInstance().getComponents()[0], Phone.page());
        Phone.keys(Phone.SOFT_RIGHT, Phone.SOFT_LEFT);
        // Quitting is not immediate, so the test waits before expecting no manager.
        Phone.pause(300);
        assertNull(Phone.manager());
    }
}
