/*
 * A full-screen canvas drives one background game thread that turns platform input into bit masks
 * for the ScreenManager and repaints about every 100 ms. Input callbacks write volatile pending
 * fields and call startGameThread, which either starts the thread or wakes it from its pause wait.
 * Each loop of run applies a pending resize, dispatches a key or pointer mask, queues repeat
 * events for a held key, and repaints. After 600 loops without input, or a pause or hide, the
 * thread waits on lock until new input arrives. The thread reference, running flag and id are
 * static and shared by all instances.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
    /**
     * Left and right soft key codes found by detectSoftKeys; 0 means not yet found, and
     * queueKeyEvent maps them to masks 32 and 64.
     */
    private int[] softKeys;
    private boolean softKeyReady;
    private int width;
    private int height;
    private boolean fullScreen;
    /**
     * Set by sizeChanged and consumed by the game thread, which calls layout and remakes the back
     * buffer.
     */
    private volatile boolean resizePending;
    private volatile boolean showPending;
    private static Thread gameThread;
    private static volatile boolean running;
    private static volatile boolean pauseRequested;
    private static volatile int threadId;
    private ScreenManager listener;
    private Object lock;
    /**
     * Loops left before the thread pauses; startGameThread resets it to 600, so at about 100 ms a
     * loop the thread idles for roughly a minute.
     */
    private volatile int idleCounter;
    /**
     * Each input callback overwrites this value; run moves it into keyMask and clears it.
     */
    private volatile int pendingKeyMask;
    private volatile int keyMask;
    private volatile int pointerX;
    private volatile int pointerY;
    private int backColor;
    /**
     * When the platform double-buffers, paint draws straight to the screen; otherwise frames go
     * into buffer and are copied.
     */
    private boolean doubleBuffered;
    private Image buffer;
    private Graphics bufferGraphics;
    private volatile boolean rendering;
    private long keyPressTime;
    private long holdTime;
    private boolean keyHeld;
    /**
     * Milliseconds a key must stay down before run starts queuing hold events.
     */
    private static int holdThreshold = 500;
    private int heldKey;
    private static boolean dragging;
    private int pressX;
    private int pressY;
    /**
     * Pixels of movement on either axis that a release may differ from its press before it is
     * reported differently.
     */
    private static int dragTolerance = 10;

    public final void enterFullScreen()
    {
        this.fullScreen = true;
        super.setFullScreenMode(true);
    }

    /**
     * Tries four stages in order, each only while a slot is still 0: a name scan of codes -1000 to
     * 999, class probes, fixed candidate pairs, then the GAME_A and GAME_B codes.
     */
    private void detectSoftKeys(int[] keyCodes)
    {
        String filter = "SOFT";
        int minKeyValue = -1000;
        int maxKeyValue = 1000;

        for (int i = minKeyValue; i < maxKeyValue; ++i)
        {
            try
            {
                // Codes the platform rejects throw, and the empty catch skips them so the scan
                // goes on.
                String keyName = getKeyName(i).toUpperCase();

                if (keyName.indexOf(filter) >= 0)
                {
                    if ((keyName.indexOf("1") >= 0) || (keyName.indexOf("LEFT") >= 0))
                    {
                        this.softKeys[0] = i;
                    }

                    if ((keyName.indexOf("2") >= 0) || (keyName.indexOf("RIGHT") >= 0))
                    {
                        this.softKeys[1] = i;
                    }

                    // Stops at the first code that completes both slots.
                    if ((this.softKeys[0] != 0) && (this.softKeys[1] != 0))
                    {
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                ;
            }
        }

        // Vendor specific soft key codes, chosen by probing for a platform class
        if ((this.softKeys[0] == 0) || (this.softKeys[1] == 0))
        {
            // Each probe needs its platform class to load and both key names to resolve. A missing
            // class or a key name that does not resolve moves on to the next probe.
            try
            {
                Class.forName("com.nokia.mid.ui.FullCanvas");
                getKeyName(-6);
                getKeyName(-7);
                this.softKeys[0] = -6;
                this.softKeys[1] = -7;
            }
            catch (Throwable t)
            {
                try
                {
                    Class.forName("com.siemens.mp.game.Light");
                    getKeyName(-1);
                    getKeyName(-4);
                    this.softKeys[0] = -1;
                    this.softKeys[1] = -4;
                }
                catch (Throwable e)
                {
                    try
                    {
                        Class.forName("net.rim.device.api.system.Application");
                        getKeyName(113);
                        getKeyName(112);
                        this.softKeys[0] = 113;
                        this.softKeys[1] = 112;
                    }
                    catch (Throwable e2)
                    {
                        try
                        {
                            Class.forName("com.mot.iden.util.Base64");
                            getKeyName(-20);
                            getKeyName(-21);
                            this.softKeys[0] = -20;
                            this.softKeys[1] = -21;
                        }
                        catch (Throwable t2)
                        {
                            ;
                        }
                    }
                }
            }
        }

        if ((this.softKeys[0] == 0) || (this.softKeys[1] == 0))
        {
            // The first pair whose two key names both resolve replaces both slots, including one
            // the name scan already filled.
            int[][] candidates = new int[][] {
                        new int[] {-6, -7}, new int[] {-7, -8}, new int[] {-20, -21}, new int[] {-21, -22}, new int[] {-202, -203}, new int[] {21, 22}, new int[] {105, 106}, new int[] {57345, 57346}
                    };
            int count = candidates.length;

            for (int i = 0; i < count; ++i)
            {
                try
                {
                    getKeyName(candidates[i][0]);
                    getKeyName(candidates[i][1]);
                    this.softKeys[0] = candidates[i][0];
                    this.softKeys[1] = candidates[i][1];
                    break;
                }
                catch (Exception e)
                {
                    ;
                }
            }
        }

        if ((this.softKeys[0] == 0) || (this.softKeys[1] == 0))
        {
            this.softKeys[0] = getKeyCode(GAME_A);
            this.softKeys[1] = getKeyCode(GAME_B);
        }
    }

    /**
     * Turns rendering off so paint fills with backColor, and forces a synchronous repaint so the
     * blank frame shows before the thread waits.
     */
    public final void pause()
    {
        this.rendering = false;
        pauseRequested = true;
        repaint();
        serviceRepaints();
    }

    public final void run()
    {
        Object lock = this.lock;
        long start = 0L;
        long elapsed = 0L;
        Exception err = null;

        try
        {
            while (running)
            {
                start = System.currentTimeMillis();

                if ((this.resizePending) && (this.listener != null))
                {
                    Logger.log(0, "sizeChaned:" + this.width + "," + this.height, (Throwable)null, 0);
                    this.listener.layout(this.width, this.height);
                    // Cleared after layout, so a resize arriving during layout is picked up on the
                    // next loop.
                    this.resizePending = !this.resizePending;

                    if (!this.doubleBuffered)
                    {
                        // The buffer is only used without platform double buffering, and is remade
                        // at the new size.
                        this.buffer = null;
                        this.buffer = Image.createImage(this.width, this.height);
                        this.bufferGraphics = this.buffer.getGraphics();
                    }
                }

                if (this.pendingKeyMask != 0)
                {
                    this.keyMask |= this.pendingKeyMask;
                    this.pendingKeyMask = 0;

                    // If any of the four flags queued by the pointer callbacks is set, the mask
                    // goes to handlePointer with the stored coordinates; otherwise it goes to
                    // handleKey.
                    if (((this.keyMask & 536870912) == 536870912) || ((this.keyMask & 1073741824) == 1073741824) || ((this.keyMask & -2147483648) == -2147483648) || ((this.keyMask & 268435456) == 268435456))
                    {
                        this.listener.handlePointer(this.pointerX, this.pointerY, this.keyMask);
                    }
                    else
                    {
                        this.listener.handleKey(this.keyMask, 0);
                    }

                    this.keyMask = 0;
                }

                if (this.keyHeld)
                {
                    this.holdTime = System.currentTimeMillis();

                    // For example, a press at t=1000 checked at t=1600 is 600 ms, over 500, so a
                    // hold event is queued on every loop until release.
                    if (this.holdTime - this.keyPressTime > holdThreshold)
                    {
                        queueKeyEvent(this.heldKey, 67108864);
                    }
                }

                repaint();
                serviceRepaints();
                // Counts down once per loop; any input resets it through startGameThread.
                --this.idleCounter;

                // pauseRequested is set here so that startGameThread knows it must notify lock to
                // wake this thread. Input that cleared it before the wait began skips the wait.
                if ((pauseRequested) || (this.idleCounter < 0))
                {
                    pauseRequested = true;
                    System.gc();

                    synchronized (lock)
                    {
                        if (pauseRequested)
                        {
                            // Waits until startGameThread clears pauseRequested and calls
                            // notifyAll.
                            lock.wait();
                        }
                    }
                }
                else
                {
                    elapsed = System.currentTimeMillis() - start;

                    // A loop that took 30 ms sleeps 70 ms; one that took 100 ms or more does not
                    // sleep.
                    if (elapsed < 100L)
                    {
                        Thread.sleep(100L - elapsed);
                    }
                }
            }
        }
        catch (Exception e)
        {
            err = e;
        }

        // After an exception the error is logged and a fresh thread is started with a new
        // threadId; a normal exit through stopGameThread does not restart.
        if (err != null)
        {
            Logger.log(-1, "Main thread catch an exception", err, threadId);
            gameThread = null;
            startGameThread();
        }
    }

    /**
     * Accepts a change when both dimensions differ, the height grows, or the canvas is not full
     * screen. Full screen at 240x320, a change to 240x300 is ignored, while 320x240 is accepted.
     */
    protected final void sizeChanged(int w, int h)
    {
        if ((this.width != w) || (this.height != h))
        {
            if (((this.width != w) && (this.height != h)) || (this.height < h) || (!this.fullScreen))
            {
                this.resizePending = true;
            }

            if (this.resizePending)
            {
                this.width = w;
                this.height = h;
            }
        }
    }

    protected final void keyPressed(int keyCode)
    {
        queueKeyEvent(keyCode, 16777216);
        // The press time lets run detect a hold.
        this.keyPressTime = System.currentTimeMillis();
        this.keyHeld = true;
        this.heldKey = keyCode;
    }

    protected final void keyReleased(int keyCode)
    {
        queueKeyEvent(keyCode, 33554432);
        this.keyPressTime = 0L;
        this.holdTime = 0L;
        this.keyHeld = false;
        this.heldKey = 0;
    }

    protected final void pointerPressed(int x, int y)
    {
        queuePointerEvent(x, y, 536870912);
        this.pressX = x;
        this.pressY = y;
    }

    /**
     * If no drag came in and the pointer moved more than 10 px on either axis, the release gets
     * flag 268435456; otherwise it gets 1073741824. For example, a press at (10,10) released at
     * (25,12) moves 15 px, so it takes the first flag.
     */
    protected final void pointerReleased(int x, int y)
    {
        if ((!dragging) && ((Math.abs(this.pressX - x) > dragTolerance) || (Math.abs(this.pressY - y) > dragTolerance)))
        {
            queuePointerEvent(x, y, 268435456);
        }
        else
        {
            queuePointerEvent(x, y, 1073741824);
        }

        dragging = false;
    }

    protected final void pointerDragged(int x, int y)
    {
        dragging = true;
        queuePointerEvent(x, y, -2147483648);
    }

    protected final void showNotify()
    {
        enterFullScreen();
        startGameThread();
        // Makes the next rendered frame call updateStatus before painting.
        this.showPending = true;
    }

    protected final void hideNotify()
    {
        // The game thread pauses at the end of its current loop.
        pauseRequested = true;
    }

    protected final void paint(Graphics g)
    {
        if (this.doubleBuffered)
        {
            renderFrame(g);
        }
        else if (this.buffer != null)
        {
            renderFrame(this.bufferGraphics);
            g.drawImage(this.buffer, 0, 0, 0);
        }
    }

    GameCanvas(ScreenManager m)
    {
        this.softKeys = new int[2];
        this.softKeyReady = false;
        this.fullScreen = true;
        this.lock = new Object();
        this.idleCounter = 600;
        this.pendingKeyMask = 0;
        this.keyMask = this.pendingKeyMask;
        this.rendering = true;
        this.keyPressTime = 0L;
        this.holdTime = 0L;
        this.keyHeld = false;
        this.heldKey = 0;
        this.pressX = 0;
        this.pressY = 0;
        enterFullScreen();
        this.listener = m;
        this.doubleBuffered = isDoubleBuffered();
        // Soft keys are detected before the thread starts, so queueKeyEvent maps them from the
        // first input.
        detectSoftKeys((int[])null);
        startGameThread();
    }

    final void setBackColor(int v)
    {
        this.backColor = v;
    }

    /**
     * Clearing running ends the run loop at its next check.
     */
    public static void stopGameThread()
    {
        threadId = 0;
        running = false;
    }

    /**
     * Soft keys are checked first, then game actions, with LEFT 1, RIGHT 2, UP 4, DOWN 8 and FIRE
     * 16; any other key gets 128. The type flag is ORed in, so a FIRE press gives 16 | 16777216,
     * and it replaces any event still pending.
     */
    private void queueKeyEvent(int keyCode, int type)
    {
        int mask = 0;

        if (keyCode == this.softKeys[0])
        {
            mask = 32;
        }
        else if (keyCode == this.softKeys[1])
        {
            mask = 64;
        }
        else
        {
            switch (this.getGameAction(keyCode))
            {
                case UP:
                    mask = 4;
                    break;

                case LEFT:
                    mask = 1;
                    break;

                case RIGHT:
                    mask = 2;
                    break;

                case DOWN:
                    mask = 8;
                    break;

                case FIRE:
                    mask = 16;
                    break;
            }
        }

        if (mask == 0)
        {
            mask = 128;
        }

        this.pendingKeyMask = mask;
        this.pendingKeyMask |= type;
        startGameThread();
    }

    private void queuePointerEvent(int x, int y, int type)
    {
        this.pointerX = x;
        this.pointerY = y;
        // Only the type flag is stored, and the coordinates travel in pointerX and pointerY.
        this.pendingKeyMask = type;
        startGameThread();
    }

    private void renderFrame(Graphics g)
    {
        // While paused the frame is just filled with backColor at the current size.
        if (this.rendering)
        {
            if (this.showPending)
            {
                this.showPending = false;
                this.listener.updateStatus();
            }

            this.listener.paint(g);
        }
        else
        {
            g.setColor(this.backColor);
            g.fillRect(0, 0, this.width, this.height);
        }
    }

    /**
     * Resets the idle count and turns running and rendering on. A live thread is only woken if it
     * is paused; otherwise a new thread is started under the canvas monitor.
     */
    private void startGameThread()
    {
        this.idleCounter = 600;
        running = true;
        this.rendering = true;

        if ((gameThread != null) && (gameThread.isAlive()))
        {
            if (pauseRequested)
            {
                // Cleared before notifying, so the check under lock in run does not wait again.
                pauseRequested = !pauseRequested;

                synchronized (this.lock)
                {
                    this.lock.notifyAll();
                }
            }

            return;
        }

        synchronized (this)
        {
            gameThread = null;
            ++threadId;
            pauseRequested = false;
            gameThread = new Thread(this);
            gameThread.start();
        }
    }
}
