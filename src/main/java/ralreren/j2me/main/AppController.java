package ralreren.j2me.main;

import javax.microedition.midlet.MIDlet;

import unnamed.CallLog;
import unnamed.Constants;
import unnamed.ContactList;
import unnamed.EventListener;
import unnamed.MainScene;
import unnamed.Preferences;
import unnamed.ScreenManager;
import unnamed.Strings;
import unnamed.TaskRunner;
import unnamed.TipConfig;
import unnamed.UserConfig;

/**
 * Drives the application for the MIDlet: loads the stored settings, starts the ScreenManager on the
 * MIDlet's display and builds the main screen once the ScreenManager has built its bars.
 */
final class AppController implements EventListener {
    private final MIDlet midlet;
    private ScreenManager screenManager;

    AppController(MIDlet midlet) {
        this.midlet = midlet;
    }

    void start() {
        if (screenManager == null) {
            UserConfig.getInstance().load(0);
            TipConfig.getInstance().load();
            ContactList.getInstance().load();
            Preferences.getInstance().load();
            CallLog.getInstance().load();
            screenManager = ScreenManager.getInstance(null, this);
            screenManager.setDividerEnabled((Preferences.getInstance().getByte(1) & 0x10) != 0x10);
        }
        screenManager.start(midlet);
    }

    void pause() {
        screenManager.onHide();
    }

    void destroy() {
        UserConfig.getInstance().save();
        TipConfig.getInstance().save();
        ContactList.getInstance().save();
        CallLog.getInstance().save();
        ScreenManager.shutdown();
    }

    /**
     * TaskRunner's first action reaches here after the ScreenManager has built its bars.
     */
    public void onMessage(int what, Object source) {
        if (source == TaskRunner.INSTANCE && what == 0) {
            // The ScreenManager runs this on TaskRunner's thread, maybe before start() has stored it.
            ScreenManager.getInstance(null, null).setCommandLabels(Strings.get(1), Strings.get(17), Strings.get(13));
            MainScene main = MainScene.getInstance();
            String url = Constants.setting("ndipcall.url", "");
            if (url.length() > 0) {
                main.setPendingUrl(url);
                main.setLoggedIn(true);
            }
            main.buildScenes();
            main.onShow();
        }
    }
}
