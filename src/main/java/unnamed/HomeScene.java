/*
 * Builds the home page inside one TextFlowPanel: the user's number with a member level icon read
 * from UserConfig, the stored balance text, a balance refresh button, and menu items for register,
 * login, member info and exit. Each event goes through the super class first, then opens another
 * scene or sends a request through NetworkManager with this scene as the listener. onMessage turns
 * a getbusiness reply into a MemberLevelScene and any other successful reply into a new stored
 * balance, which refreshUserInfo then shows. The static instance field lets requestBalance run
 * from anywhere once a scene has been built.
 */
package unnamed;

import ralreren.j2me.main.NdIpCallMIDlet;

/**
 * The home scene page.
 * 
 * Shows the user's number with the member level icon, the program message,
 * a button to request the balance again and the main menu.
 */
public final class HomeScene extends ComponentContainer {
    /**
     * The flow menu holding all widgets of this page.
     */
    final private TextFlowPanel menu;
    /**
     * Shows the user name with the member level icon.
     */
    final private LabeledEntry avatar;
    /**
     * Shows the program message.
     */
    final private ListPanel infoField;
    /**
     * A button that requests the balance again.
     */
    final private ImageTextItem balanceButton;
    /**
     * A spacer below the button.
     */
    final private FixedHeightItem spacer;
    /**
     * Both items open new scenes pushed over this page; see handleEvent.
     */
    final private MenuItem registerButton;
    final private MenuItem loginButton;
    /**
     * Asks to leave the application.
     */
    final private MenuItem exitButton;

    /**
     * a member show button
     */
    final private MenuItem memberButton;
    /**
     * The stored user settings.
     * @see UserConfig
     */
    final private UserConfig userConfig;
    /**
     * The current instance, used by the static balance request.
     * @see requestBalance().
     */
    private static HomeScene instance = null;

    /**
     * Build the HomeScene Page.
     * 
     * @param h the screen manager of this scene.
     */
    public HomeScene(final ScreenManager h) {
        super(h);
        // userConfig is assigned before refreshUserInfo runs below, which reads slots 2, 6
        // and 7 from it.
        userConfig = UserConfig.getInstance();

        this.menu = new TextFlowPanel(3);
        this.menu.setTitle(Strings.get(48));

        // The avatar entry uses the divider as parent, which draws its grey bottom line, and the
        // gradient box as border.
        final HomeDivider divider = new HomeDivider(this);
        final GradientBox border = new GradientBox(Constants.COLOR_GRADIENT,
                Constants.COLOR_GRADIENT, 3);

        this.avatar = new LabeledEntry("/22.png", null);
        this.avatar.setLabelColors(0, Constants.textColor);
        this.avatar.setValueColors(0, Constants.inputColor);
        this.avatar.setParent(divider);
        this.avatar.setLabel(Strings.get(142));
        this.avatar.setEnabled(true);

        this.avatar.setBorder(border);
        this.avatar.setFocused(true);

        this.infoField = new ListPanel(null, 2);
        this.infoField.setAlignment(3);
        this.infoField.setColors(0, Constants.inputColor);
        this.infoField.setHighlighted(true);
        this.infoField.setScrollStep(2);
        // refreshUserInfo writes into both avatar and infoField, so it can only run once both are
        // built.
        this.refreshUserInfo();
        this.infoField.startScrolling(true);
        this.infoField.addItem((ImageTextItem) null);
        this.infoField.setEnabled(false);

        this.balanceButton = new ImageTextItem(Strings.get(49));
        final TiledBorder normalBorder = new TiledBorder("/button.png");
        final TiledBorder focusBorder = new TiledBorder("/button1.png");
        this.balanceButton.setParent(normalBorder);
        this.balanceButton.setBorder(focusBorder);

        this.balanceButton.setColors(0, 0x00ffffff);
        this.balanceButton.startScrolling(true);

        this.spacer = new FixedHeightItem(FixedHeightItem.halfHeight);
        this.menu.addItem(this.avatar);
        this.menu.addItem(new FixedHeightItem(FixedHeightItem.halfHeight));
        this.menu.addItem(this.infoField);
        this.menu.addItem(this.balanceButton);
        this.menu.addItem(this.spacer);
        this.menu.setListener(this);
        this.menu.setParent(new GradientBox(0xf2f2f2, 0xf2f2f2, 0));
        final TitleBar titleBar = new TitleBar("/3.png", null);
        titleBar.setBackground(new TileImage("/title.png", 2, 4));
        titleBar.setOrigin(3, 2);
        titleBar.setParent(new TiledBorder("/interval.png"));
        titleBar.setBorder(new TiledBorder("/titleSelected.png"));
        this.menu.setTab(titleBar);

        this.registerButton = new MenuItem(Strings.get(143));
        this.loginButton = new MenuItem(Strings.get(67));

        this.exitButton = new MenuItem("/exit.png", Strings.get(10));
        this.memberButton = new MenuItem("会员说明");
        this.menu.addMenuItem(this.registerButton, 2);
        this.menu.addMenuItem(this.loginButton, 2);
        this.menu.addMenuItem(this.memberButton, 2);
        this.menu.addMenuItem(this.exitButton, 1);
        this.initComponent(this.menu, "Balance");
        // Set last, so requestBalance never sends a request for a half-built scene.
        HomeScene.instance = this;
    }

    /**
     * Handles the events of the menu widgets after the super class.
     */
    public final void handleEvent(final Widget source, final Container c) {
        // The super class sees every event first, including those from other containers; the
        // checks below only add behaviour for this menu's own widgets.
        super.handleEvent(source, c);
        if (c == this.menu) {
            if (source == this.balanceButton) {
                HomeScene.requestBalance();
            } else if (source == this.registerButton) {
                this.handler.pushPages(new HistoryScene(this.handler, null)
                        .getComponents());
            } else if (source == this.loginButton) {
                this.handler.pushPages(new LoginScene(this.handler, null)
                        .getComponents());
            } else if (source == this.memberButton) {
                // onMessage recognises the reply by its RESPONSE_SERIAL value getbusiness and
                // opens MemberLevelScene with the USER_SELLTEL text.
                final RequestProtocol m = new RequestProtocol("getbusiness");
                if (m.initUser() == true) {
                    m.putInt("m", 2);
                    final NetworkManager t = NetworkManager.getInstance();
                    t.sendRequest(this, m);
                } else {
                    // When initUser fails, no request is sent and ErrorTipScene type 1 is shown
                    // instead, as in requestBalance.
                    this.handler.pushPages(new ErrorTipScene(this.handler,
                            1).getComponents());
                }
            } else if (this.exitButton == source) {
                // The confirmation page reports back through the status bar with this scene as
                // listener, and a message with bit 4 set quits the application.
                this.handler.showPage(3072, -1,
                        Strings.get(79), this);
            } else if (source == ScreenManager.EMPTY_ITEM) {
                // EMPTY_ITEM rereads UserConfig into the avatar and info field.
                this.refreshUserInfo();
            } else if (source == this.avatar) {
                this.handler.pushPages(new NameEntryScene(this.handler).getComponents());
            }
        }
    }

    /**
     * Shows the user name with the member level icon and the program
     * message stored in UserConfig.
     */
    private void refreshUserInfo() {
        // Slot 2 holds the number shown in the avatar; the avatar is left unchanged when that
        // number is null or empty.
        final String number = this.userConfig
                .getValue(2);
        String levelConfig = this.userConfig
                .getValue(UserConfig.VIP);
        String level = null;
        if ((number != null) && (number.length() > 0)) {
            // The level value has two characters, user type then level. Level 0 maps to icon 00,
            // type 0 with level 3 maps to 02, and other pairs are used as they are, so 13 gives
            // /vip_13.png and 03 gives /vip_02.png. A value of any other length shows the number
            // without an icon.
            if (levelConfig.length() == 2) {
                final String userType = levelConfig.substring(0, 1);
                final String levelNumber = levelConfig.substring(1);
                if (levelNumber.equals("0")) {
                    levelConfig = "00";
                } else if (levelNumber.equals("3") && userType.equals("0")) {
                    levelConfig = "02";
                }
                level = "/vip_" + levelConfig + ".png";
            }
            if (level != null) {
                this.avatar.setValueWithIcon(number, new TileImage(level));
            } else {
                this.avatar.setValue(number);
            }
        }
        String content = this.userConfig
                .getValue(UserConfig.BALANCE);
        // An empty BALANCE slot shows message 144 instead.
        if (content.length() > 0) {
            this.infoField.setText(content);
        } else {
            this.infoField.setText(Strings.get(144));
        }
    }

    /**
     * Requests the balance from the server.
     */
    public final static void requestBalance() {
        // Does nothing until a HomeScene has been constructed.
        if (HomeScene.instance == null) {
            return;
        }
        RequestProtocol request;
        // If initUser fails, no request is sent and ErrorTipScene type 1 is pushed instead.
        if (!(request = new RequestProtocol("balance")).initUser()) {
            HomeScene.instance.handler.pushPages(new ErrorTipScene(
                    HomeScene.instance.handler, 1)
                    .getComponents());
            return;
        }
        // The reply comes back to the stored instance's onMessage.
        NetworkManager.getInstance().sendRequest(HomeScene.instance, request);
    }

    /**
     * Handles the server response and the status bar messages.
     */
    public final void onMessage(final int type, final Object source) {
        if (source == NetworkManager.getInstance()) {
            final NetworkManager n = NetworkManager.getInstance();
            try {
                final ResponseProtocol m;
                // A null parsed response shows message 114.
                if ((m = n.getParsedResponse()) == null) {
                    this.handler.submitText(Strings
                            .get(114));
                } else {
                    final String method = m.getValue(ResponseProtocol.RESPONSE_SERIAL);
                    final String error = m.getValue(ResponseProtocol.ERROR_MESSAGE);
                    final String code = m.getValue(ResponseProtocol.ERROCODE);
                    // A code that fails the length check also shows message 114. Code 0 means
                    // success, code 2 opens ErrorTipScene type 2, and any other code shows the
                    // server's error text or, without one, the raw code.
                    if (ResponseProtocol.isLengthBetween(code, 0, Integer.MAX_VALUE) == true) {
                        if (code.equals("0")) {
                            // A getbusiness reply opens the member scene; any other successful
                            // reply is treated as a balance.
                            if (method.equals("getbusiness")) {
                                final String list = m.getValue(ResponseProtocol.USER_SELLTEL);
                                this.handler.pushPages(new MemberLevelScene(
                                        this.handler, list).getComponents());
                            } else {
                                // The balance is stored and saved before refreshUserInfo reads it
                                // back; then the top page is popped and the status bar is laid out
                                // again.
                                final String balance = m.getValue(ResponseProtocol.USER_SOLD);
                                this.userConfig.setValue(UserConfig.BALANCE, balance);
                                this.userConfig.save();
                                this.refreshUserInfo();
                                this.handler.popPage();
                                this.handler.getStatusBar().onLayout();
                            }
                        } else if (code.equals("2")) {
                            this.handler
                                    .pushPages(new ErrorTipScene(this.handler,
                                            2)
                                            .getComponents());
                        } else if (ResponseProtocol.isLengthBetween(error, 0,
                                Integer.MAX_VALUE)) {
                            this.handler.submitText(error);
                        } else {
                            this.handler
                                    .submitText("unknow error code : " + code);
                        }
                    } else {
                        this.handler.submitText(Strings
                                .get(114));
                    }
                }
            } catch (final Exception e) {
                // Any exception while handling the reply ends here, and its text is shown.
                this.handler.submitText(e.toString());
            }
        } else {
            // Only status bar messages with bit 4 set are acted on; messages from any other source
            // are ignored.
            if ((source == this.handler.getStatusBar())
                    && ((type & 4) == 4)) {
                NdIpCallMIDlet.quit();
            }
        }
    }

}
