/*
 * Runs the app's screen on a GameCanvas as one shared manager: a stack of up to seven levels, each
 * a row of tabbed pages, with a header label, a tab strip and a soft-key bar along the bottom edge
 * that opens a popup menu and one level of submenu. The widgets are built when onMessage gets
 * action 0 from TaskRunner; after that showCurrentPage takes the visible page,
 * screens[stackTop][selectedIndex[stackTop]], through layout, showMenu and updateStatus, and paint
 * draws it. Key and pointer input goes first to an open menu, then to the soft keys and tabs, and
 * otherwise to the visible page; chosen items reach the page's ChildListener through notifyPage. A
 * LoadingPanel can be pushed as its own level and is popped before the next push or when its back
 * or ok item is chosen. Text entry swaps the display to an LCDUI Form until commandAction swaps
 * back.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Acts as its own EventListener, as the ChildListener of the status panel, and as the
 * CommandListener of the text-entry Form.
 */
public final class ScreenManager implements EventListener, ChildListener, CommandListener {
    /**
     * Sentinel item: showCurrentPage sends it to each newly shown page's listener, and handleEvent
     * here returns at once on it, so it never counts as a real choice.
     */
    public static final ImageTextItem EMPTY_ITEM = new ImageTextItem(null);
    /**
     * Pages per stack level: rows are allocated this wide, and pushPages only accepts arrays
     * shorter than this, so 1 to 4 pages.
     */
    private static final int MAX_SCREEN_COUNT = 5;
    /**
     * Stack depth: levels 0 to 6 are usable; a push that would reach level 7 is undone and throws.
     */
    private static final int MAX_STACK_SIZE = 7;
    private LoadingPanel statusBar;
    private MenuItem backButton;
    private MenuItem okButton;
    private TextInput inputSource;
    private Form form;
    private TextField textField;
    private Command cancelCommand;
    private Command okCommand;
    private ImageTextItem infoItem;
    /**
     * Set by showCurrentPage once a page with a non-empty title is shown; this class never sets it
     * back to false.
     */
    private boolean hasTitle;
    private boolean showInfo;
    private MarqueeLabel menuBar;
    /**
     * One row per stack level holding that level's tabbed pages; a row may be the very array
     * handed to pushPages, and resetStack clears rows in place.
     */
    private Container[][] screens;
    /**
     * Per level, the index of the tab shown; every method reads the visible page as
     * screens[stackTop][selectedIndex[stackTop]].
     */
    private int[] selectedIndex;
    private int stackTop;
    /**
     * Slot 0 is the top-level popup menu, slot 1 the submenu opened from it.
     */
    private TextFlowPanel[] menus;
    /**
     * Which of menus gets keys and pointer events while the menu is open, 0 or 1.
     */
    private int activeMenu;
    private static MenuItem leftSoftKey;
    private static MenuItem rightSoftKey;
    /**
     * Menu item count of the visible page: above 1 the right soft key opens menus[0], exactly 1
     * makes that item the key itself, 0 stops the key from painting.
     */
    private static int itemCount;
    private String menuLabel;
    private MenuItem menuButton;
    private String okLabel;
    private String cancelLabel;
    /**
     * Holds the page's left soft key while the menu is open; see openMenu and closeMenu.
     */
    private MenuItem savedSoftKey;
    private Font font;
    private Widget borderStyle;
    /**
     * When true, layout keeps an empty tabs array for rows without tabs, so getContentRect still
     * reserves tabHeight above the page.
     */
    private boolean dividerEnabled;
    private TitleBar[] tabs;
    /**
     * Reset by onMessage action 0: 27 on screens narrower than 176 pixels, 33 otherwise.
     */
    private static int tabHeight = 33;
    private boolean menuVisible;
    /**
     * The soft-key bar along the bottom edge, recomputed by layout while hasTitle is set; its
     * height is also taken off the content and menu areas.
     */
    private static Rect menuMargin = new Rect();
    private boolean menuOpen;
    private Widget titleBackground;
    private Widget titleDivider;
    private static ScreenManager mInstance;
    private EventListener listener;
    private Rect screenRect;
    private GameCanvas canvas;
    private Displayable currentDisplay;
    private ChildListener pageListener;
    private int mode;
    /**
     * Stored by start; openUrl, showInput and commandAction use it, so start must run before them.
     */
    private static MIDlet mainMidlet;
    private int tabCount;
    /**
     * Border given to every popup menu item in layoutItems.
     */
    private final Widget backgroundPainter;
    /**
     * Parent given to both menu panels.
     */
    private final Widget menuFrame;

    /**
     * Only the first call builds the instance and uses its arguments; later calls return it
     * unchanged until shutdown clears it. The new instance is queued with TaskRunner, and
     * onMessage builds the widgets when a TaskRunner message with action 0 arrives.
     */
    public static final ScreenManager getInstance(Container firstScreen, EventListener aListener) {
        if (mInstance == null) {
            mInstance = new ScreenManager(firstScreen, aListener);
            TaskRunner.enqueue(mInstance);
        }
        return mInstance;
    }

    public final String toString() {
        if (selectedIndex == null)
            return "";
        StringBuffer result = new StringBuffer();
        result.append("Screen Stack:\n");
        // The first line names the shown level and its tab, e.g. current:2,0; then each non-null
        // page is listed as level,tab:page, deepest level first.
        result.append("current:".concat(String.valueOf(stackTop)).concat(",").concat(String.valueOf(selectedIndex[stackTop])));
        result.append("\n");
        for (int i0 = screens.length - 1; i0 >= 0; i0--)
            if (screens[i0] != null)
                for (int i1 = screens[i0].length - 1; i1 >= 0; i1--)
                    if (screens[i0][i1] != null) {
                        result.append(i0);
                        result.append(",");
                        result.append(i1);
                        result.append(":");
                        result.append(screens[i0][i1].toString());
                        result.append("\n");
                    }
        return result.toString();
    }

    public final void repaint(boolean requestRepaint) {
        canvas.enterFullScreen();
    }

    public final void setMenuLabels(String[] labels) {
        if (menuBar != null)
            menuBar.setTexts(labels);
    }

    public final void setDividerEnabled(boolean enabled) {
        dividerEnabled = enabled;
    }

    public final void onHide() {
        canvas.hideNotify();
    }

    /**
     * Clears the singleton so the next getInstance call builds a fresh manager.
     */
    public static void shutdown() {
        TaskRunner.cancelCurrent();
        GameCanvas.stopGameThread();
        mInstance = null;
    }

    /**
     * On its first use the status panel takes this manager as child listener, so handleEvent sees
     * its buttons; each call then sets its message, total and the caller's event listener.
     */
    public final void showPage(int style, int startupAnimation, String title, EventListener listener) {
        if (statusBar.getChildListener() == null)
            statusBar.setListener((ChildListener) this);
        statusBar.setMessage(style, title);
        statusBar.setTotal(startupAnimation);
        statusBar.setListener(listener);
        statusBar.clearMenu();
        // Style bit 0x800 adds the back item in slot 1 and bit 0x400 the ok item in slot 2; style
        // 0xC00 adds both.
        if ((style & 0x800) == 2048)
            statusBar.addMenuItem(backButton, 1);
        if ((style & 0x400) == 1024) {
            okButton.setText(okLabel);
            statusBar.addMenuItem(okButton, 2);
        }
        // With a real page showing, the panel copies its title and content and is pushed as a new
        // level; if the panel is already on top, or the slot is empty, the current page is only
        // redrawn.
        if (screens[stackTop][selectedIndex[stackTop]] != null
                && statusBar != screens[stackTop][selectedIndex[stackTop]]) {
            statusBar.setTitle(screens[stackTop][selectedIndex[stackTop]].getTitle());
            statusBar.setContent(screens[stackTop][selectedIndex[stackTop]]);
            mInstance.pushPage(statusBar);
        } else
            mInstance.showCurrentPage();
    }

    public final void submitText(String text) {
        // Needs the widgets from onMessage action 0; null or empty text is ignored. The text is
        // shown with only the ok item and no event listener.
        if (text != null && text.length() != 0 && mInstance != null && mInstance.statusBar != null) {
            statusBar.setListener((ChildListener) this);
            showPage(1024, -1, text, null);
        }
    }

    /**
     * Call after onMessage action 0, which builds the three buttons. Commands already added by
     * showInput keep their old labels.
     */
    public final void setCommandLabels(String menuLabel, String cancelLabel, String okLabel) {
        this.menuLabel = menuLabel;
        this.cancelLabel = cancelLabel;
        this.okLabel = okLabel;
        backButton.setText(cancelLabel);
        menuButton.setText(menuLabel);
        okButton.setText(okLabel);
    }

    public final LoadingPanel getStatusBar() {
        return statusBar;
    }

    public final int getScreenCount() {
        return screens.length;
    }

    public final void pushPage(Container newScreen) {
        pushPages(new Container[] { newScreen });
    }

    public final void pushPages(Container[] newScreens) {
        if (newScreens == null || newScreens.length == 0)
            return;
        // A status panel on top is dropped first without redrawing, so it never stays beneath the
        // new level.
        if (screens[stackTop][selectedIndex[stackTop]] == statusBar)
            popPages(1, false);
        int count;
        // Only 1 to 4 pages are taken; a longer array is ignored without error.
        if ((count = newScreens.length) >= 0 && count < MAX_SCREEN_COUNT) {
            stackTop++;
            // stackTop is restored before throwing, so the stack stays usable; the message reports
            // the page count.
            if (stackTop == MAX_STACK_SIZE) {
                stackTop--;
                throw new RuntimeException("screens must less than ".concat(String.valueOf(count)));
            }
            // A new level always opens on its first tab.
            selectedIndex[stackTop] = 0;
            screens[stackTop] = newScreens;
            showCurrentPage();
        }
    }

    public final void resetStack(Container[] rootPage) {
        // Clears every slot in place, including arrays callers passed to pushPages, but does not
        // redraw; call showCurrentPage to show rootPage.
        for (int i0 = 0; i0 < MAX_STACK_SIZE; i0++) {
            selectedIndex[i0] = 0;
            for (int i1 = 0; i1 < screens[i0].length; i1++) {
                screens[i0][i1] = null;
            }
        }
        stackTop = 0;
        screens[0] = rootPage;
    }

    public final void popPage() {
        // Level 0 is never popped this way.
        if (stackTop > 0)
            popPages(1, true);
    }

    public final void popPages(int levels, boolean refresh) {
        // Clamps at level 0: with stackTop 2, popPages(5, ...) leaves level 0.
        if (stackTop > levels)
            stackTop -= levels;
        else
            stackTop = 0;
        // Pass false when another page change follows at once, as pushPages does.
        if (refresh)
            showCurrentPage();
    }

    /**
     * Stores the MIDlet for later display switches and URL requests, copies the device background
     * color to the canvas, then shows the current displayable.
     */
    public final void start(MIDlet currentMidlet) {
        mainMidlet = currentMidlet;
        canvas.setBackColor((Display.getDisplay(currentMidlet)).getColor(
                javax.microedition.lcdui.Display.COLOR_BACKGROUND));
        (Display.getDisplay(currentMidlet)).setCurrent(currentDisplay);
    }

    public static void openUrl(String url) {
        // Does nothing before start; a failed platformRequest is logged, not rethrown.
        if (mainMidlet != null)
            try {
                mainMidlet.platformRequest(url);
            } catch (Exception e) {
                Logger.log(0, url, e, 0);
            }
    }

    public final void setMode(int value) {
        mode = value;
    }

    public final void showInput(String title, TextInput source) {
        inputSource = source;
        // Each command is made once, with the label current at that time, and stays on the form
        // for later calls.
        if (okCommand == null) {
            okCommand = new Command(okLabel, javax.microedition.lcdui.Command.OK, 0);
            form.addCommand(okCommand);
        }
        if (cancelCommand == null) {
            cancelCommand = new Command(cancelLabel, javax.microedition.lcdui.Command.STOP, 0);
            form.addCommand(cancelCommand);
        }
        {
            form.setTitle(title);
            String label = source.getText();
            // An empty label becomes null so the field shows no label.
            if (label.length() <= 0)
                label = null;
            // A fresh field on every call, limited to 50 characters and using the source's
            // constraints.
            textField = new TextField(label, null, 50, source.getConstraints());
            try {
                textField.setString(source.getValue());
            } catch (IllegalArgumentException e) {
                // numeric fields that reject the current value fall back to phone number input
                if ((textField.getConstraints() & TextField.NUMERIC) == TextField.NUMERIC) {
                    textField.setConstraints(TextField.PHONENUMBER);
                    textField.setString(source.getValue());
                } else
                    throw e;
            }
            // The canvas is paused before the form takes over the display; commandAction calls
            // showNotify when switching back.
            canvas.pause();
            // deleteAll also removes the field made in onMessage or by an earlier call.
            form.deleteAll();
            form.append(textField);
            currentDisplay = form;
            (Display.getDisplay(mainMidlet)).setCurrent(currentDisplay);
            canvas.hideNotify();
        }
    }

    public final void handleEvent(Widget currentComponent, Container page) {
        if (currentComponent == EMPTY_ITEM)
            return;
        // Acts only when the status panel sent the event and is also the visible page; popping
        // first redraws the page below before the panel is told to complete or abort.
        if (page == statusBar && screens[stackTop][selectedIndex[stackTop]] == statusBar) {
            if (backButton == currentComponent) {
                mInstance.popPage();
                statusBar.complete();
            } else if (okButton == currentComponent) {
                mInstance.popPage();
                statusBar.abort();
            }
        }
    }

    public final void commandAction(Command cmd, Displayable disp) {
        // Commands from any other displayable are ignored.
        if (disp == form) {
            // Only OK copies the text into the source and relayouts it; any other command discards
            // it. Either way the canvas is shown again.
            if (cmd != cancelCommand && cmd == okCommand) {
                inputSource.setValue(textField.getString());
                inputSource.onLayout();
            }
            textField = null;
            currentDisplay = canvas;
            (Display.getDisplay(mainMidlet)).setCurrent(currentDisplay);
            canvas.showNotify();
        }
    }

    public final Rect getContentRect() {
        // Copy of the screen rectangle, moved below the header and tab strip and cut above the
        // bar. Example: screen 240x320, menuBar at y 0 and 24 tall, tabs present, tabHeight 33,
        // bar 24 tall gives y 57 and height 320-24-57 = 239.
        Rect rect = new Rect(screenRect.x, screenRect.y, screenRect.width, screenRect.height);
        if (hasTitle)
            rect.y = menuBar.getBounds().y + menuBar.getBounds().height;
        // tabs is also non-null when dividerEnabled keeps an empty array, so the strip height is
        // reserved even with no tabs.
        if (tabs != null && tabs.length > 0)
            rect.y += tabHeight;
        if (menuVisible)
            rect.height = screenRect.height - menuMargin.height - rect.y;
        return rect;
    }

    public final void onMessage(int action, Object source) {
        // Only messages from TaskRunner.INSTANCE are handled; each of them is then forwarded to
        // the listener given to getInstance.
        if (source == TaskRunner.INSTANCE) {
            switch (action) {
                // Action 0 builds the widgets the other methods rely on; showCurrentPage, layout
                // and paint use menuBar, infoItem and the buttons made here.
                case 0:
                    borderStyle = new GradientBox(0x264c7a, 0x264c7a, 0);
                    titleBackground = new TiledBorder("/3.png");
                    titleDivider = new TiledBorder("/interval.png");
                    statusBar = new LoadingPanel(1, -1);

                    LoadingPanel.setCustomFrame(new TiledBorder("/tipS.png"));
                    LoadingPanel.setOverlayFrame(new TiledBorder("/black.png"));

                    // The first right soft key shows the menu label set at this moment; showMenu
                    // later replaces it.
                    rightSoftKey = new MenuItem(menuLabel);
                    rightSoftKey.setFocused(true);
                    rightSoftKey.setBorder(null);
                    backButton = new MenuItem("/back.png", cancelLabel);
                    okButton = new MenuItem("/ok.png", okLabel);

                    form = new Form("");
                    textField = new TextField("", "", 255, TextField.ANY);
                    form.append(textField);
                    form.setCommandListener(this);

                    ImageTextItem logo = new ImageTextItem("/logo.png", null);
                    logo.setPadding(0);
                    logo.setAlignment(3);
                    // The username line sits on the same gradient as menuBar, disabled and drawn
                    // in white; showCurrentPage fills in its text.
                    ImageTextItem username = new ImageTextItem("");
                    username.setPadding(0);
                    username.setParent(borderStyle);
                    username.setEnabled(false);
                    username.setColors(0, 0xffffff);
                    username.setAlignment(3);
                    // menuBar shows the username item as primary and the logo as secondary, with
                    // marquee scrolling on.
                    menuBar = new MarqueeLabel(null);
                    menuBar.setPrimaryItem(username);
                    menuBar.setSecondaryItem(logo);
                    menuBar.setFocused(false);
                    menuBar.setColors(0, 0xffffff);
                    menuBar.setParent(borderStyle);
                    menuBar.enableMarquee(true);
                    // Info line on a white-to-grey box; updateStatus shows it only when its text
                    // is non-empty.
                    infoItem = new ImageTextItem("");
                    infoItem.setPadding(0);
                    infoItem.setFocused(true);
                    infoItem.setBorder(null);
                    GradientBox infoBox = new GradientBox(0xffffff, 0xc0c0c0, 1);
                    infoItem.setParent(infoBox);
                    infoItem.setAlignment(3);
                    menuButton = new MenuItem("/menu.png", menuLabel);
                    // tabHeight is set before showCurrentPage so the first layout already uses it.
                    tabHeight = (screenRect.width < 176 ? 27 : 33);
                    showCurrentPage();
                    break;
                default:
                    break;
            }
            if (listener != null)
                listener.onMessage(action, source);
        }
    }

    public final void showCurrentPage() {
        // An empty slot, e.g. after setSelected or a tab step onto a null entry, leaves the screen
        // as it was.
        Container currentPage = screens[stackTop][selectedIndex[stackTop]];
        if (currentPage == null)
            return;
        // The page's listener is captured here and used by notifyPage until the next page change;
        // the page first receives EMPTY_ITEM.
        pageListener = currentPage.getChildListener();
        notifyPage(EMPTY_ITEM);
        // The value under key 1 is shown after ID:; when it is null or empty a fixed placeholder
        // text is shown instead.
        String username = UserConfig.getInstance().getValue(1);
        if (username == null || username.length() <= 0)
            menuBar.setPrimaryText("未登录");
        else
            menuBar.setPrimaryText("ID:".concat(username));
        infoItem.setText(currentPage.getInfoText());
        // hasTitle only turns on here and menuVisible follows it, so the soft-key bar appears once
        // any titled page has been shown.
        if (currentPage.getTitle() != null && currentPage.getTitle().length() > 0)
            hasTitle = true;
        menuVisible = hasTitle;
        screens[stackTop][selectedIndex[stackTop]] = currentPage;
        // Full relayout at the current screen size, which also rebuilds the menu and runs
        // updateStatus.
        layout(screenRect.width, screenRect.height);
    }

    public final void showMenu() {
        // A menu left open is closed without firing, which restores the saved left soft key before
        // it is replaced below.
        if (menuOpen)
            ScreenManager.this.closeMenu(false);
        if (screens[stackTop][selectedIndex[stackTop]] != null) {
            // Soft keys come from the page on every call, since each page supplies its own.
            leftSoftKey = screens[stackTop][selectedIndex[stackTop]].getLeftSoftKey();
            Vector tmpMenuItems = screens[stackTop][selectedIndex[stackTop]].getMenuItems();
            // A null Vector gives itemCount 0; rightSoftKey keeps its old value, but paint skips
            // it.
            if (tmpMenuItems != null) {
                itemCount = tmpMenuItems.size();
                if (menus[0] == null)
                    menus[0] = new TextFlowPanel(-1);
                menus[0].reset();
                menus[0].setVisibleLimit(itemCount);
                menus[0].setParent(menuFrame);
                // The Vector must hold only MenuItem objects, or copyInto throws
                // ArrayStoreException. With two or more items they fill menus[0] and the right key
                // becomes the shared menu button.
                if (itemCount > 1) {
                    MenuItem[] converted = new MenuItem[itemCount];
                    tmpMenuItems.copyInto(converted);
                    layoutItems(menus[0], converted, itemCount);
                    rightSoftKey = menuButton;
                } else if (itemCount == 1)
                    rightSoftKey = (MenuItem) tmpMenuItems.firstElement();
                else
                    rightSoftKey = null;
            } else
                itemCount = 0;
            // Places the keys and info line in the bar, then lays out each menu panel and soft
            // key.
            layoutTitleAndMenus();
            if (menus != null) {
                for (int i = menus.length - 1; i >= 0; i--)
                    if (menus[i] != null)
                        menus[i].onLayout();
            }
            if (rightSoftKey != null)
                rightSoftKey.onLayout();
            if (leftSoftKey != null)
                leftSoftKey.onLayout();
        }
    }

    protected final void layout(int parentWidth, int parentHeight) {
        screenRect.width = parentWidth;
        screenRect.height = parentHeight;
        // Bar height is the font height plus 8, raised to menuBar's inner height: a 16-pixel font
        // gives 24, or 30 if menuBar needs 30. The bar sits at the bottom, so on a 320-pixel
        // screen with height 24 it starts at y 296.
        if (hasTitle) {
            int height = font.getHeight() + 8;
            int innerHeight = menuBar.getInnerRect().height;
            if (innerHeight > height)
                height = innerHeight;
            titleBackground.setSize(canvas.getWidth(), height);
            menuMargin.x = 0;
            menuMargin.y = screenRect.height - height;
            menuMargin.width = screenRect.width;
            menuMargin.height = height;
            // This second setSize keeps the height from the first and takes the width given to
            // layout.
            titleBackground.setSize(parentWidth, titleBackground.getBounds().height);
            titleBackground.onLayout();
            titleDivider.setSize(3, height - 2);
            // The divider is centred: shift binds looser than minus, so on a 240-pixel screen with
            // a 3-pixel divider x is (240-3)>>1 = 118.
            titleDivider.setPosition(parentWidth - titleDivider.getBounds().width >> 1, menuMargin.y);
            titleDivider.onLayout();
            this.menuBar.setSize(parentWidth, menuMargin.height);
        }
        // Tabs are rebuilt for every page except the status panel, which keeps the strip of the
        // page beneath it.
        if (screens[stackTop][selectedIndex[stackTop]] == null || screens[stackTop][selectedIndex[stackTop]] != statusBar) {
            Container[] groups = screens[stackTop];
            int groupsLength = groups.length;
            tabCount = 0;
            // Each tab lands in the slot of its page, and tabCount counts them.
            tabs = new TitleBar[MAX_SCREEN_COUNT];
            for (int i0 = 0; i0 < groupsLength; i0++) {
                if (groups[i0] != null) {
                    TitleBar tab = groups[i0].getTab();
                    if (tab != null) {
                        tabCount++;
                        tabs[i0] = tab;
                    }
                }
            }
            // With no tabs, the empty array is kept while dividerEnabled is true, so
            // getContentRect still reserves the strip.
            if (tabs == null || tabCount == 0) {
                if (!dividerEnabled)
                    tabs = null;
            } else {
                // Tabs share the width equally: 240 pixels and 3 tabs give 80 each, at x 0, 80 and
                // 160. The width is 0 only when there are more tabs than pixels.
                int singleWidth = screenRect.width / tabCount;
                if (singleWidth == 0)
                    tabs = null;
                else {
                    int tabTop = 0;
                    if (hasTitle)
                        tabTop = menuBar.getBounds().height;
                    if (tabs != null) {
                        // The loop reads slots 0 to tabCount-1, so pages with tabs must fill the
                        // first slots of the row; only the tab at the selected index gets focus.
                        for (int i2 = 0; i2 < tabCount; i2++) {
                            if (i2 == selectedIndex[stackTop])
                                tabs[i2].setFocused(true);
                            else
                                tabs[i2].setFocused(false);
                            tabs[i2].setSize(singleWidth, tabHeight);
                            tabs[i2].setPosition(i2 * singleWidth, tabTop);
                            tabs[i2].onLayout();
                        }
                    }
                }
            }
        }
        // The page is placed at the content rectangle and spans the full width.
        if (screens[stackTop][selectedIndex[stackTop]] != null) {
            Rect rect = getContentRect();
            screens[stackTop][selectedIndex[stackTop]].setPosition(rect.x, rect.y);
            screens[stackTop][selectedIndex[stackTop]].setSize(parentWidth, rect.height);
        }
        // showMenu closes any open menu, so a relayout while the menu is open ends it without
        // firing.
        if (menuVisible)
            showMenu();
        updateStatus();
    }

    /**
     * Drawing order sets the stacking: header, page, tabs over the page, then the bar, and the
     * open menus last on top.
     */
    protected final void paint(Graphics origin) {
        if (hasTitle)
            menuBar.paint(origin);
        if (screens[stackTop][selectedIndex[stackTop]] != null)
            screens[stackTop][selectedIndex[stackTop]].paint(origin);
        if (tabs != null) {
            Widget component;
            for (int i0 = tabs.length - 1; i0 >= 0; i0--)
                if ((component = tabs[i0]) != null)
                    component.paint(origin);
        }
        if (menuVisible) {
            // The bar background is moved to the bar on every frame before it is drawn.
            titleBackground.setPosition(menuMargin.x, menuMargin.y);
            titleBackground.paint(origin);
            // Divider and right key are drawn only when the page has menu items.
            if (titleDivider != null && itemCount > 0)
                titleDivider.paint(origin);
            origin.setColor(0xffffff);
            if (itemCount > 0)
                rightSoftKey.paint(origin);
            if (leftSoftKey != null)
                leftSoftKey.paint(origin);
            if (showInfo)
                infoItem.paint(origin);
            // menus[0] is drawn before menus[1], so a submenu covers the top menu.
            if (menuOpen)
                for (int i1 = 0; i1 < 2; i1++)
                    if (menus[i1] != null)
                        menus[i1].paint(origin);
        }
    }

    protected final void handleKey(int keyMask, int variant) {
        // Only masks carrying bit 0x1000000 are looked at here, and only while the bar is visible;
        // every key not consumed falls through to the visible page.
        if (menuVisible)
            if ((keyMask & 0x1000000) == 0x1000000) {
                // With the menu open, bit 1 closes the active level without firing, bit 2 opens
                // the selected item's submenu, and bits 4 or 8 move within the active menu.
                if (menuOpen)
                    if ((keyMask & 1) == 1) {
                        ScreenManager.this.dismissMenu(false);
                        return;
                    } else if ((keyMask & 2) == 2) {
                        ScreenManager.this.openSubmenu();
                        return;
                    } else if ((keyMask & 4) == 4 || (keyMask & 8) == 8) {
                        menus[activeMenu].handleKey(keyMask, 0);
                        return;
                    }
                // Bit 0x20 with several items opens the menu, or when it is open enters a submenu
                // or else fires the selected item; with one item that item is fired at once.
                if ((keyMask & 0x20) == 0x20) {
                    if (itemCount > 1) {
                        if (menuOpen) {
                            if (!openSubmenu())
                                ScreenManager.this.dismissMenu(true);
                            return;
                        } else {
                            ScreenManager.this.openMenu();
                            return;
                        }
                    } else if (itemCount == 1) {
                        notifyPage((MenuItem) screens[stackTop][selectedIndex[stackTop]].getMenuItems().firstElement());
                        return;
                    }
                } else if ((keyMask & 0x40) == 0x40) {
                    // Bit 0x40 acts only when the page has a left soft key: it cancels an open
                    // menu, or else fires the key.
                    if (leftSoftKey != null) {
                        if (menuOpen) {
                            ScreenManager.this.dismissMenu(false);
                            return;
                        } else {
                            notifyPage(leftSoftKey);
                            return;
                        }
                    }
                } else {
                    // Bit 0x10 with the menu open confirms the same way as 0x20.
                    if ((keyMask & 0x10) == 0x10 && menuOpen) {
                        if (!openSubmenu())
                            ScreenManager.this.dismissMenu(true);
                        return;
                    }
                    // left/right switch between the tabs of the current stack level
                    if ((keyMask & 1) == 1) {
                        // Wraps around the row: with 3 pages and tab 0 shown, stepping back gives
                        // (0-1+3)%3 = 2.
                        selectedIndex[stackTop] = (selectedIndex[stackTop] - 1 + screens[stackTop].length)
                                % screens[stackTop].length;
                        showCurrentPage();
                        return;
                    } else if ((keyMask & 2) == 2) {
                        // Stepping forward from the last tab, e.g. tab 2 of 3, gives 3%3 = 0.
                        selectedIndex[stackTop] = ++selectedIndex[stackTop] % screens[stackTop].length;
                        showCurrentPage();
                        return;
                    }
                }
            }
        if (screens[stackTop][selectedIndex[stackTop]] != null) {
            screens[stackTop][selectedIndex[stackTop]].handleKey(keyMask, 0);
        }
    }

    protected final void handlePointer(int x, int y, int action) {
        // Only actions with bit 0x40000000 select anything. While the menu is open every event
        // ends in this branch, so tabs and the page get none.
        if (menuVisible) {
            if (menuOpen) {
                // The active menu sees the event first: a result of 2 or a tap on the right key
                // confirms (submenu or fire), a tap on the left key cancels, and a result of 0
                // closes without firing.
                int delta = menus[activeMenu].handlePointer(x, y, action);
                if ((action & 0x40000000) == 0x40000000) {
                    if (delta == 2) {
                        if (!ScreenManager.this.openSubmenu()) {
                            ScreenManager.this.dismissMenu(true);
                        }
                        return;
                    } else if (rightSoftKey.getBounds().contains(x, y)) {
                        if (!ScreenManager.this.openSubmenu()) {
                            ScreenManager.this.dismissMenu(true);
                        }
                        return;
                    } else if (leftSoftKey.getBounds().contains(x, y)) {
                        ScreenManager.this.dismissMenu(false);
                        return;
                    } else if (delta == 0) {
                        ScreenManager.this.dismissMenu(false);
                    }
                }
                return;
            }
            if ((action & 0x40000000) == 0x40000000) {
                // With the menu closed, a tap on the right key opens the menu when menus[0] holds
                // several items, else fires the page's first menu item; a tap on the left key
                // fires that key.
                if (itemCount > 0 && rightSoftKey.getBounds().contains(x, y)) {
                    if (menus[0].getItemCount() > 1) {
                        ScreenManager.this.openMenu();
                    } else {
                        notifyPage((MenuItem) screens[stackTop][selectedIndex[stackTop]]
                                .getMenuItems().firstElement());
                    }
                    return;
                } else if (leftSoftKey != null && leftSoftKey.getBounds().contains(x, y)) {
                    notifyPage(leftSoftKey);
                    return;
                }
            }
        }
        // A tap on a tab selects its index and redraws; tabs are checked from the last one down.
        if (tabs != null && tabCount > 0) {
            for (int i = tabCount - 1; i >= 0; i--) {
                if (tabs[i].getBounds().contains(x, y)) {
                    selectedIndex[stackTop] = i % tabCount;
                    showCurrentPage();
                    return;
                }
            }
        }
        // Anything not consumed goes to the visible page.
        if (screens[stackTop][selectedIndex[stackTop]] != null) {
            screens[stackTop][selectedIndex[stackTop]].handlePointer(x, y, action);
        }
    }

    /**
     * Relayouts the header, the visible page and the info line; showInfo follows whether the info
     * text is empty.
     */
    protected final synchronized void updateStatus() {
        if (menuBar != null && hasTitle)
            menuBar.onLayout();
        if (screens[stackTop][selectedIndex[stackTop]] != null)
            screens[stackTop][selectedIndex[stackTop]].onLayout();
        if (infoItem != null) {
            if (infoItem.getText().length() == 0)
                showInfo = false;
            else {
                showInfo = true;
                infoItem.onLayout();
            }
        }
    }

    /**
     * Only the stack, labels and canvas are set up here; the other widgets wait for onMessage
     * action 0. stackTop starts at 0, so the first page becomes row 0 and is sized to the whole
     * screen.
     */
    private ScreenManager(Container firstPage, EventListener listener) {
        screens = new Container[MAX_STACK_SIZE][MAX_SCREEN_COUNT];
        selectedIndex = new int[MAX_STACK_SIZE];
        menus = new TextFlowPanel[2];
        // Default labels until setCommandLabels replaces them.
        menuLabel = "菜单";
        menuButton = null;
        okLabel = "Confirm";
        cancelLabel = "Cancel";
        font = Font.getDefaultFont();
        dividerEnabled = true;
        tabs = null;
        titleDivider = null;
        screenRect = new Rect();
        tabCount = 0;
        backgroundPainter = new BackgroundPanel(this);
        menuFrame = new InsetPanel(this);
        canvas = new GameCanvas(this);
        currentDisplay = canvas;
        screenRect.width = canvas.getWidth();
        screenRect.height = canvas.getHeight();
        if (firstPage != null) {
            firstPage.setPosition(screenRect.x, screenRect.y);
            firstPage.setSize(screenRect.width, screenRect.height);
        }
        this.listener = listener;
        screens[stackTop] = new Container[] { firstPage };
    }

    /**
     * Adds count items to the panel, styles each one (white with black when enabled, grey when
     * disabled, backgroundPainter as border) and sizes the panel to fit.
     */
    private void layoutItems(TextFlowPanel container, MenuItem[] items, int count) {
        int itemWidth = 0;
        int maxMinWidth = 0;
        int maxMinHeight = 0;
        int itemsSettedHeight = 0;
        for (int i = 0; i < count; i++) {
            items[i].setFocused(false);
            if (items[i].isEnabled()) {
                items[i].setColors(0xffffff, 0);
            } else {
                items[i].setColors(0xc8c8c8, 0xc8c8c8);
            }
            items[i].setBorder(backgroundPainter);
            container.addItem(items[i]);
            // Width is the widest inner width capped at the screen width, then raised to any wider
            // clip width. Inner widths 60 and 90 with clip widths 70 and 80 give 70 after the
            // first item and 90 after the second.
            itemWidth = items[i].getInnerRect().width;
            int itemsExpectedWidth = (maxMinWidth > itemWidth ? maxMinWidth
                    : itemWidth);
            itemsExpectedWidth = itemsExpectedWidth > screenRect.width ? screenRect.width
                    : itemsExpectedWidth;
            maxMinWidth = itemsExpectedWidth > items[i].getClipRect().width ? itemsExpectedWidth : items[i].getClipRect().width;
            // Two height sums are kept: maxMinHeight over inner heights and itemsSettedHeight over
            // clip heights.
            maxMinHeight += items[i].getInnerRect().height;
            itemsSettedHeight += items[i].getClipRect().height;
        }
        // Room above the bar picks the height: with 296 pixels free, inner sum 200 and clip sum
        // 150 give 200; inner sum 320 gives 150; a clip sum of 296 or more is used as is.
        int maxHeightOnScreen = screenRect.height - menuMargin.height;
        int height = (maxHeightOnScreen > itemsSettedHeight) ? (maxMinHeight > maxHeightOnScreen ? itemsSettedHeight : maxMinHeight) : itemsSettedHeight;
        container.setSize(maxMinWidth, height);
    }

    /**
     * Lays out the bar: the left soft key sits flush with the right edge, the right soft key
     * starts at the left edge with half the screen width, and the info line fills the gap between
     * them with a 1-pixel inset on each side.
     */
    private void layoutTitleAndMenus() {
        int width = 0;
        Rect rect = new Rect(menuMargin);
        if (leftSoftKey != null) {
            width = leftSoftKey.getInnerRect().width;
            leftSoftKey.setPosition(screenRect.x + screenRect.width - width, menuMargin.y);
            leftSoftKey.setSize(width, menuMargin.height);
            leftSoftKey.setAlignment(9);
            rect.width -= width;
            leftSoftKey.onLayout();
        }
        if (itemCount > 0) {
            // The room kept for the right key is its inner width, clamped between its clip width
            // and the space the left key leaves. Example: screen 240, left key 50 wide, right key
            // inner 60 and clip 40 give 60, so the info line starts at x 61 with width 128.
            int expectedMaxWidth = rightSoftKey.getInnerRect().width;
            int minWidth = rightSoftKey.getClipRect().width;
            int maxWidth = screenRect.width - width;
            expectedMaxWidth = (expectedMaxWidth < maxWidth ? expectedMaxWidth : maxWidth);
            expectedMaxWidth = (expectedMaxWidth > minWidth ? expectedMaxWidth
                    : minWidth);
            rightSoftKey.setPosition(menuMargin.x, menuMargin.y);
            rightSoftKey.setSize((screenRect.width >> 1), menuMargin.height);
            rightSoftKey.setAlignment(5);
            rect.x += expectedMaxWidth;
            rect.width -= expectedMaxWidth;
        }
        if (infoItem != null) {
            rect.x += 1;
            rect.width -= 2;
            infoItem.setSize(rect.width, rect.height);
            infoItem.setPosition(rect.x, rect.y);
        }
    }

    /**
     * Opens the top-level menu. The right key turns into OK, and the left key is saved and
     * replaced by a cancel item until closeMenu puts it back.
     */
    private final void openMenu() {
        menuOpen = true;
        rightSoftKey.setText(okLabel);
        savedSoftKey = leftSoftKey;
        leftSoftKey = new MenuItem("/cancle.png", cancelLabel);
        // Relayout runs after the keys are swapped, so the bar is sized for the OK and cancel
        // items.
        layoutTitleAndMenus();
        menus[0].startSlide(menuMargin.x, menuMargin.y, 10);
        menus[0].onLayout();
        leftSoftKey.onLayout();
        rightSoftKey.onLayout();
    }

    /**
     * Returns false when a submenu is already active or the selected item has no sub-items;
     * callers then fire the selected item instead. On success the submenu becomes the active menu.
     */
    private final boolean openSubmenu() {
        if (activeMenu != 0)
            return false;
        MenuItem menuItem = (MenuItem) menus[activeMenu].getItem(menus[activeMenu].getSelectedIndex());
        MenuItem[] items = menuItem.getSubItems();
        if (items == null) {
            return false;
        }
        // dismissMenu drops menus[1], so it is rebuilt here when needed.
        if (menus[1] == null)
            menus[1] = new TextFlowPanel(-1);
        menus[1].reset();
        menus[1].setVisibleLimit(items.length);
        menus[1].setParent(menuFrame);
        layoutItems(menus[1], items, items.length);
        Rect rect = menuItem.getBounds();
        int width = menus[1].getBounds().width;
        int height = menus[1].getBounds().height;
        int x = rect.x;
        int y = rect.y;
        int itemWidth = rect.width;
        int itemHeight = rect.height;
        int top = screenRect.y;
        int screenWidth = screenRect.width;
        int contentHeight = screenRect.height - menuMargin.height;
        // spaceBelow runs from the item's top to the top of the bar; spaceRight subtracts only the
        // item width, not x.
        int spaceBelow = top + contentHeight - y;
        int spaceRight = screenWidth - itemWidth;
        int y0;
        int align;
        // the submenu opens beside the selected item and is pushed up when it would not fit below
        if (spaceBelow == itemHeight) {
            y0 = top + contentHeight;
            align = 10;
        } else {
            // Example: 296 pixels above the bar, item at y 200 and 30 tall, submenu 120 tall: only
            // 96 fits below, so it starts at y 176.
            if (spaceBelow < height) {
                y0 = top + contentHeight - height;
            } else {
                y0 = y;
            }
            align = 9;
        }
        // Wider than the screen minus half the item, it is shrunk to that and starts at the item's
        // centre; wider than spaceRight, it starts at x plus the spare width; else at the item's
        // right edge. Screen 240, item at x 0 and 100 wide: width 120 starts at 100, width 150 at
        // 90.
        int preferredWidth = screenWidth - (itemWidth >> 1);
        int xPos;
        if (width > preferredWidth) {
            menus[1].setSize(preferredWidth, menus[1].getBounds().height);
            xPos = x + (itemWidth >> 1);
        } else if (width > spaceRight) {
            xPos = x + (screenWidth - width);
        } else {
            xPos = x + itemWidth;
        }
        menus[1].startSlide(xPos, y0, align);
        menus[1].onLayout();
        // From here keys and pointer events go to the submenu.
        activeMenu = 1;
        return true;
    }

    /**
     * Closes both menu levels, restores the menu label and the saved left key, and with handle set
     * fires the top menu's selected item to the page.
     */
    private void closeMenu(boolean handle) {
        // dismissMenu(false) on an active submenu only closes that submenu, so this does not loop
        // back here.
        if (activeMenu != 0) {
            ScreenManager.this.dismissMenu(false);
        }
        activeMenu = 0;
        menuOpen = false;
        rightSoftKey.setText(menuLabel);
        rightSoftKey.onLayout();
        leftSoftKey = savedSoftKey;
        layoutTitleAndMenus();
        menus[0].cancelSlide();
        if (handle) {
            notifyPage(menus[0].getItem(menus[0].getSelectedIndex()));
        }
    }

    /**
     * Backs out one level: an active submenu is closed, and confirm also closes the top menu and
     * fires the submenu's selection; otherwise closeMenu closes the whole menu.
     */
    private final void dismissMenu(boolean confirm) {
        if (activeMenu == 1) {
            menus[1].cancelSlide();
            activeMenu = 0;
            if (confirm) {
                ScreenManager.this.closeMenu(false);
                // The selection is read before menus[1] is dropped below; closeMenu(false) runs
                // first, so the page sees the menu already closed.
                notifyPage(menus[1].getItem(menus[1].getSelectedIndex()));
            }
            menus[1] = null;
        } else {
            ScreenManager.this.closeMenu(confirm);
        }
    }

    /**
     * Null items are ignored; items go to the listener captured by showCurrentPage, with the
     * visible page as source.
     */
    private void notifyPage(ImageTextItem data) {
        if (data == null) {
            return;
        }
        if (pageListener != null)
            pageListener.handleEvent(data,
                    screens[stackTop][selectedIndex[stackTop]]
            );
    }

    /**
     * Only a non-null slot is selected, and nothing is redrawn; an index past the row's length
     * throws ArrayIndexOutOfBoundsException.
     */
    public final void setSelected(int index) {
        if (screens[stackTop][index] != null)
            selectedIndex[stackTop] = index;
    }
}
