/*
 * Entry point that hands the MIDlet lifecycle to one controller: startApp builds it on the first
 * call and starts it on every call, pauseApp and destroyApp forward to it, and the static quit
 * ends the application through the last-constructed instance.
 */
package ralreren.j2me.main;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class NdIpCallMIDlet extends MIDlet {
    private static NdIpCallMIDlet instance;

    private AppController controller;

    public NdIpCallMIDlet() {
        instance = this;
    }

    public static void quit() {
        try {
            instance.destroyApp(false);
        } catch (MIDletStateChangeException e) {

        }
        instance.notifyDestroyed();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        controller.destroy();
    }

    protected void pauseApp() {
        controller.pause();
    }

    protected void startApp() {
        if (controller == null) {
            controller = new AppController(this);
        }
        controller.start();
    }
}
