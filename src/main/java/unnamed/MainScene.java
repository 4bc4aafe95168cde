/*
 * Holds the single root scene, which gathers four tab panels into one component set and routes
 * each panel's events back to the scene that built it. The panels are the call menu and the home,
 * recharge and other scenes. buildScenes must run before onShow or handleEvent, because both rely
 * on the panels and sub-scenes it creates, and those fields stay null until then. onShow uses the
 * stored user id, a preferences flag bit and the logged-in state to choose between pushing the
 * history scene, pushing a URL scene, or redrawing the current page.
 */
package unnamed;

public final class MainScene
        extends ComponentContainer {
    private TextFlowPanel mainList, homeList, rechargeList, otherList;

    private MakeCallScene makeCallScene = null;
    private HomeScene homeScene = null;
    private RechargeScene2 rechargeScene = null;
    private OtherScene otherScene = null;
    private MenuItem logItem;

    private Preferences settings = Preferences.getInstance();
    private UserConfig userConfig = UserConfig.getInstance();
    private boolean loggedIn = false;
    private String pendingUrl = null;

    /**
     * Private, so getInstance is the only way to obtain the scene.
     */
    private MainScene() {
        super(ScreenManager.getInstance(null, null));
    }

    private static MainScene instance;

    /**
     * Creates the scene on the first call and returns that same object on every later call.
     */
    public static MainScene getInstance() {
        if (instance == null) {
            instance = new MainScene();
        }
        return instance;
    }

    public final void setLoggedIn(boolean b) {
        loggedIn = b;
    }

    public final void setPendingUrl(String url) {
        pendingUrl = url;
    }

    public final void onShow() {
        // Resets the page stack to this scene's components, so any page pushed next sits directly
        // above the main tabs.
        handler.resetStack(getComponents());
        // Bit 0 of the preferences byte at key 1 lets a user with no stored id skip the history
        // page. For example, flags 0 with an empty id pushes it, and flags 1 goes on to the login
        // test.
        byte flags = settings.getByte(1);
        // 没有用户ID且未设置标志位时进入注册页面
        if(!ResponseProtocol.isNonEmpty(userConfig.getValue(1)) && (flags & 1) != 1){
            handler.pushPages(new HistoryScene(handler, null).getComponents());
            return;
        }
        else if (loggedIn) {
            // When logged in, a new URL scene is pushed whether or not a pending URL is set.
            if (pendingUrl == null || pendingUrl.length() == 0) {
                Strings.get(157);
                handler.pushPages(new UrlScene(handler).getComponents());
                return;
            }

            handler.pushPages(new UrlScene(handler).getComponents());
            return;
        }
        // Reached only when an id is stored (or the skip bit is set) and the user is not logged
        // in, so nothing new is pushed.
        handler.showCurrentPage();
    }

    public final void handleEvent(Widget source, Container container) {
        // The log item is tested before the container checks because it sits in mainList, which
        // would otherwise hand it to the call scene.
        if (source == logItem) {
            handler.pushPages(new LogScene(handler).getComponents());
            return;
        }
        else if (container == homeList) {
            homeScene.handleEvent(source, container);
        }
        else if (container == rechargeList) {
            rechargeScene.handleEvent(source, container);
        }
        else if (container == otherList) {
            otherScene.handleEvent(source, container);
        }
        else if (container == mainList) {
            makeCallScene.handleEvent(source, container);
        }
        else if (source == ScreenManager.EMPTY_ITEM) {
            return;
        }
    }

    /**
     * Each sub-scene's first component is cast to TextFlowPanel, so a different first component
     * type throws ClassCastException. logItem stays null unless logging is enabled, so the first
     * test in handleEvent then never matches a real source.
     */
    public final void buildScenes() {
        makeCallScene = new MakeCallScene(handler);
        mainList = makeCallScene.getMenu();
        if (Logger.isEnabled()) {
            logItem = new MenuItem(Strings.get(8));
            mainList.addMenuItem(logItem, 2);
        }
        homeScene = new HomeScene(handler);
        homeList = (TextFlowPanel) (homeScene.getComponents()[0]);
        rechargeScene = new RechargeScene2(handler);
        rechargeList = (TextFlowPanel) (rechargeScene.getComponents()[0]);
        otherScene = new OtherScene(handler);
        otherList = (TextFlowPanel) (otherScene.getComponents()[0]);

        // Pointing every panel's listener at this scene makes handleEvent the single dispatcher,
        // and the sub-scenes receive events only through it.
        mainList.setListener(this);
        homeList.setListener(this);
        rechargeList.setListener(this);
        otherList.setListener(this);

        initComponents(new Container[] {mainList, homeList, rechargeList,
               otherList}, "main");
        String[] labels = {Strings.get(135),
                          Strings.get(136),
                          Strings.get(137),
                          Strings.get(138),
                          Strings.get(139)};

        handler.setMenuLabels(labels);
    }
}
