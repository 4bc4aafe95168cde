package unnamed;

public final class MainScene
        extends ComponentContainer {
    private TextFlowPanel mainList, routeList, accountList, shopList;

    private MakeCallScene contentScene = null;
    private HomeScene listScene = null;
    private RechargeScene2 subScene = null;
    private OtherScene tipScene = null;
    private MenuItem backgroundLayer;

    private Preferences settings = Preferences.getInstance();
    private UserConfig userConfig = UserConfig.getInstance();
    private boolean loggedIn = false;
    private String pendingUrl = null;

    private MainScene() {
        super(ScreenManager.getInstance(null, null));
    }

    private static MainScene instance;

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
        handler.resetStack(getComponents());
        byte flags = settings.getByte(1);
        // 没有用户ID且未设置标志位时进入注册页面
        if(!ResponseProtocol.isNonEmpty(userConfig.getValue(1)) && (flags & 1) != 1){
            handler.pushPages(new HistoryScene(handler, null).getComponents());
            return;
        }
        else if (loggedIn) {
            if (pendingUrl == null || pendingUrl.length() == 0) {
                Strings.get(157);
                handler.pushPages(new UrlScene(handler).getComponents());
                return;
            }

            handler.pushPages(new UrlScene(handler).getComponents());
            return;
        }
        handler.showCurrentPage();
    }

    public final void handleEvent(Widget source, Container container) {
        if (source == backgroundLayer) {
            handler.pushPages(new LogScene(handler).getComponents());
            return;
        }
        else if (container == routeList) {
            listScene.handleEvent(source, container);
        }
        else if (container == accountList) {
            subScene.handleEvent(source, container);
        }
        else if (container == shopList) {
            tipScene.handleEvent(source, container);
        }
        else if (container == mainList) {
            contentScene.handleEvent(source, container);
        }
        else if (source == ScreenManager.EMPTY_ITEM) {
            return;
        }
    }

    public final void buildScenes() {
        contentScene = new MakeCallScene(handler);
        mainList = contentScene.getMenu();
        if (Logger.isEnabled()) {
            backgroundLayer = new MenuItem(Strings.get(8));
            mainList.addMenuItem(backgroundLayer, 2);
        }
        listScene = new HomeScene(handler);
        routeList = (TextFlowPanel) (listScene.getComponents()[0]);
        subScene = new RechargeScene2(handler);
        accountList = (TextFlowPanel) (subScene.getComponents()[0]);
        tipScene = new OtherScene(handler);
        shopList = (TextFlowPanel) (tipScene.getComponents()[0]);

        mainList.setListener(this);
        routeList.setListener(this);
        accountList.setListener(this);
        shopList.setListener(this);

        initComponents(new Container[] {mainList, routeList, accountList,
               shopList}, "main");
        String[] labels = {Strings.get(135),
                          Strings.get(136),
                          Strings.get(137),
                          Strings.get(138),
                          Strings.get(139)};

        handler.setMenuLabels(labels);
    }
}
