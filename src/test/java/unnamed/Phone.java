package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

import ralreren.j2me.main.NdIpCallMIDlet;
import standin.IpCallServer;

/**
 * Runs the MIDlet in MicroEmulator's headless host inside the test JVM, presses the phone's keys
 * and reads what the app shows. A start is like starting the app on a phone: the app's statics
 * begin anew, the record stores keep what was saved.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static boolean booted;
    private static IpCallServer server;
    /** The addresses the app handed to the phone's platformRequest, oldest first. */
    static final Vector platformRequests = new Vector();

    private Phone() {
    }

    /** The stand-in server, started on a free port of this machine, which the app is pointed at. */
    static IpCallServer server() throws Exception {
        if (server == null) {
            server = new IpCallServer(0);
            server.start();
            System.setProperty("ndipcall.server", "127.0.0.1:" + server.getPort());
        }
        return server;
    }

    /** Restarts the app with the stand-in's account stored as the logged-in user. */
    static void loggedIn(String uid, String number, String pwd) throws Exception {
        UserConfig user = UserConfig.getInstance();
        user.setValue(0, uid);
        user.setValue(1, uid);
        user.setValue(2, number);
        user.setValue(3, pwd);
        user.save();
        restart();
    }

    /** Starts the app as on a new phone: no stored data. */
    static void startFresh() throws Exception {
        stop();
        if (booted) {
            ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
        }
        start();
    }

    /** Quits the app, which saves, and starts it again. */
    static void restart() throws Exception {
        stop();
        start();
    }

    private static void start() throws Exception {
        if (!booted) {
            booted = true;
            Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem",
                    NdIpCallMIDlet.class.getName()});
        } else {
            resetStatics();
            Field common = org.microemu.app.Common.class.getDeclaredField("instance");
            common.setAccessible(true);
            ((org.microemu.app.Common) common.get(null)).initMIDlet(true);
        }
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        platformRequests.addElement(args[0]);
                        return Boolean.FALSE;
                    }
                    return method.invoke(host, args);
                }));
        waitFor("the main screen", () -> manager() != null && field(manager(), "menuBar") != null
                && page() != null && field(MainScene.getInstance(), "rechargeScene") != null);
        pause(300);
    }

    /** Quits the running app the way its exit item does. */
    static void stop() throws Exception {
        if (booted && manager() != null) {
            NdIpCallMIDlet.quit();
        }
    }

    /**
     * Clears the singletons and the thread handles of the app's classes and its log, as a new VM
     * would have them. Threads of the last run that are still parked stay behind.
     */
    private static void resetStatics() throws Exception {
        for (String name : new File(MainScene.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath()
                .resolve("unnamed").toFile().list()) {
            if (!name.endsWith(".class") || name.indexOf('$') >= 0) {
                continue;
            }
            Class type = Class.forName("unnamed." + name.substring(0, name.length() - 6));
            for (Field f : type.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (f.getType() == type || f.getType() == Thread.class)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Logger.clear();
    }

    private static DisplayAccess display() throws Exception {
        Field f = NdIpCallMIDlet.class.getDeclaredField("instance");
        f.setAccessible(true);
        return MIDletBridge.getMIDletAccess((NdIpCallMIDlet) f.get(null)).getDisplayAccess();
    }

    static ScreenManager manager() throws Exception {
        Field f = ScreenManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        return (ScreenManager) f.get(null);
    }

    /** The page on top of the stack. */
    static Container page() throws Exception {
        ScreenManager m = manager();
        Container[][] screens = (Container[][]) field(m, "screens");
        int top = ((Integer) field(m, "stackTop")).intValue();
        return screens[top][((int[]) field(m, "selectedIndex"))[top]];
    }

    /** The text the status bar shows while it is on top, else null. */
    static String message() throws Exception {
        return page() instanceof LoadingPanel ? (String) field(page(), "text") : null;
    }

    /** Waits until the status bar shows a message, and returns it. */
    static String waitMessage() throws Exception {
        waitFor("a message", () -> message() != null && !message().equals(Strings.get(43)));
        return message();
    }

    /**
     * Presses and releases each key in turn, letting the app take and handle each event. The
     * canvas keeps only the latest event it has not taken, so each one is waited for before the
     * next.
     */
    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            DisplayAccess display = display();
            Object canvas = field(manager(), "canvas");
            // A key whose release went to the input form stays held, and each pass of the canvas
            // queues a hold event for it, which can replace a press that comes at the same time.
            // So the canvas gets that release first, and a pass that was still queueing one more
            // hold event is waited out.
            if (((Boolean) field(canvas, "keyHeld")).booleanValue()) {
                display.keyReleased(((Integer) field(canvas, "heldKey")).intValue());
                taken(canvas, () -> !((Boolean) field(canvas, "keyHeld")).booleanValue());
                pause(250);
                taken(canvas, () -> true);
            }
            Object pressTime = field(canvas, "keyPressTime");
            display.keyPressed(code);
            taken(canvas, () -> !field(canvas, "keyPressTime").equals(pressTime));
            pause(120);
            display.keyReleased(code);
            // A release goes to the input form instead when the press opened it.
            taken(canvas, () -> display.getCurrent() != canvas || ((Long) field(canvas, "keyPressTime")).longValue() == 0);
            pause(250);
        }
    }

    /** Waits until the event has reached the canvas and the canvas has taken it, or the app quit. */
    private static void taken(Object canvas, Condition reached) throws Exception {
        waitFor("the key to be taken", () -> manager() == null
                || reached.holds() && ((Integer) field(canvas, "pendingKeyMask")).intValue() == 0);
    }

    /** Types the text into the input form that the app has open, once its field has the focus as keys need, and confirms it. */
    static void type(String text) throws Exception {
        waitFor("the input form's field to take the focus", () -> display().getCurrent() instanceof Form
                && ((Boolean) field(((Form) display().getCurrent()).get(0), "focus")).booleanValue());
        ((TextField) ((Form) display().getCurrent()).get(0)).setString(text);
        command("okCommand");
    }

    /**
     * On a form whose first field is selected: types into it and the field below, goes back up
     * and presses the left soft key; returns the message that follows.
     */
    static String submit(String first, String second) throws Exception {
        keys(FIRE);
        type(first);
        keys(DOWN, FIRE);
        type(second);
        keys(UP, SOFT_LEFT);
        return waitMessage();
    }

    /** Leaves the open input form with its cancel command. */
    static void cancelInput() throws Exception {
        waitFor("the input form", () -> display().getCurrent() instanceof Form);
        command("cancelCommand");
    }

    private static void command(String name) throws Exception {
        DisplayAccess display = display();
        display.commandAction((Command) field(manager(), name), display.getCurrent());
        waitFor("the canvas", () -> !(display().getCurrent() instanceof Form));
        pause(250);
    }

    /** The texts of a list page's items. */
    static Vector texts(Container list) {
        ItemList items = (ItemList) list;
        Vector texts = new Vector();
        for (int i = 0; i < items.getItemCount(); i++) {
            texts.addElement(items.getItem(i).getText());
        }
        return texts;
    }

    static Object field(Object owner, String name) throws Exception {
        for (Class type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the super class
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object call(Object owner, String name) throws Exception {
        Method m = owner.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(owner);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; the app's log:\n" + Logger.INSTANCE);
            }
            pause(50);
        }
    }

    static void pause(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }
}
