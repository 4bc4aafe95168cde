/*
 * Builds the other tab: one titled menu of eight image-text entries with OK and exit commands, and
 * reacts to them. An entry fires when it is the event source itself or when OK is pressed while it
 * is selected. Depending on the entry, it opens a new scene, dials a number, opens a web page
 * built from user config slots 1 and 3, or sends a getbusiness request. The reply to that request
 * arrives later in onMessage, which saves the returned mode to UserConfig and pushes the
 * show-number scene. A status bar message with bit 4 set quits the application.
 */
package unnamed;

import ralreren.j2me.main.NdIpCallMIDlet;

public final class OtherScene
        extends ComponentContainer {
    private TextFlowPanel menu = null;
    private ImageTextItem itemAccount = null;
    private ImageTextItem itemBusiness = null;
    private ImageTextItem itemTips = null;
    private ImageTextItem itemRecommend = null;
    private ImageTextItem itemCallUs = null;
    private ImageTextItem itemPay = null;
    private ImageTextItem itemHelp = null;
    private ImageTextItem itemAbout = null;
    private MenuItem okButton = null;
    private MenuItem exitButton = null;
    private UserConfig userConfig = UserConfig.getInstance();

    public OtherScene(ScreenManager handler) {
        super(handler);

        menu = new TextFlowPanel(8);

        // One separator instance is shared by all eight entries, and its constructor ignores the
        // scene argument.
        Widget separator = new SeparatorLine(this);

        itemAccount = new ImageTextItem("/item.png",
                                   Strings.get(42));
        itemBusiness = new ImageTextItem("/item.png",
                                    Strings.get(123));
        itemTips = new ImageTextItem("/item.png",
                                    Strings.get(2));
        itemRecommend = new ImageTextItem("/item.png",
                                  Strings.get(3));
        itemCallUs = new ImageTextItem("/item.png",
                                  Strings.get(4));
        itemPay = new ImageTextItem("/item.png",
                               Strings.get(128));
        itemHelp = new ImageTextItem("/item.png",
                                Strings.get(6));
        itemAbout = new ImageTextItem("/item.png",
                                 Strings.get(7));

        // Every entry receives the same separator object as its parent, not a copy each.
        itemAccount.setParent(separator);
        itemBusiness.setParent(separator);
        itemTips.setParent(separator);
        itemRecommend.setParent(separator);
        itemCallUs.setParent(separator);
        itemPay.setParent(separator);
        itemHelp.setParent(separator);
        itemAbout.setParent(separator);

        itemAccount.setColors(Constants.COLOR_ITEM, Constants.COLOR_ITEM);
        itemBusiness.setColors(Constants.COLOR_ITEM, Constants.COLOR_ITEM);
        itemTips.setColors(Constants.COLOR_ITEM, Constants.COLOR_ITEM);
        itemRecommend.setColors(Constants.COLOR_ITEM, Constants.COLOR_ITEM);
        itemCallUs.setColors(Constants.COLOR_ITEM, Constants.COLOR_ITEM);
        itemPay.setColors(Constants.COLOR_ITEM, Constants.COLOR_ITEM);
        itemHelp.setColors(Constants.COLOR_ITEM, Constants.COLOR_ITEM);
        itemAbout.setColors(Constants.COLOR_ITEM, Constants.COLOR_ITEM);

        // A single selector box is reused as the border of every entry.
        GradientBox selector = new GradientBox(Constants.COLOR_GRADIENT,
                                              Constants.COLOR_GRADIENT,
                                              1);
        itemAccount.setBorder(selector);
        itemBusiness.setBorder(selector);
        itemTips.setBorder(selector);
        itemRecommend.setBorder(selector);
        itemCallUs.setBorder(selector);
        itemPay.setBorder(selector);
        itemHelp.setBorder(selector);
        itemAbout.setBorder(selector);

        // The order of addItem calls fixes the on-screen order of the entries.
        menu.setTitle(Strings.get(140));
        menu.addItem(itemAccount);
        menu.addItem(itemBusiness);
        menu.addItem(itemTips);
        menu.addItem(itemRecommend);
        menu.addItem(itemCallUs);
        menu.addItem(itemPay);
        menu.addItem(itemHelp);
        menu.addItem(itemAbout);
        menu.setListener(this);
        menu.setParent(new GradientBox(15921906,
                                          15921906,
                                          0));

        TitleBar titleBar = new TitleBar("/3.png", null);
        TileImage titleBackground = new TileImage("/title.png",
                                     2,
                                     4);
        titleBar.setBackground(titleBackground);
        titleBar.setOrigin(7, 6);
        titleBar.setBorder(new TiledBorder("/titleSelected.png"));
        menu.setTab(titleBar);
        okButton = new MenuItem("/ok.png", Strings.get(13));
        exitButton = new MenuItem("/exit.png", Strings.get(10));
        menu.addMenuItem(okButton, 2);
        menu.addMenuItem(exitButton, 1);

        // Registers the menu as this scene's only component under the name Other, and MainScene
        // reads it back as component 0.
        initComponents(new Container[] {menu}, "Other");
    }

    /**
     * Every branch accepts two triggers, the entry itself or okButton while that entry is
     * selected, so picking an entry and pressing OK behave the same. The chain stops at the first
     * match. The pay entry appends user config slots 1 and 3, the values initUser sends as uid and
     * pwd, to the page address as query parameters.
     */
    public final void handleEvent(Widget source, Container container) {
        // 工具菜单
        if (container == menu) {
            if (source == itemTips ||
                (source == okButton && menu.getSelected() == itemTips)) {
                // Each scene-opening branch builds a fresh scene on every press and pushes its
                // components above this menu.
                handler.pushPages(new SkillScene(handler).getComponents());
            }
            else if (itemAccount == source
                     || (okButton == source && menu.getSelected() == itemAccount)) {
                //*********************************************
                //用户帐户
                //*********************************************
                handler.pushPages(new ServerTipScene(handler,null,null).getComponents());
            }
            else if (itemBusiness == source
                     || (okButton == source && menu.getSelected() == itemBusiness)) {
                // Before sending, initUser must succeed. It fails when the stored id is empty or
                // the password length is outside 6 to 12, and then the error tip scene with code 1
                // is pushed instead of sending anything.
                RequestProtocol request = new RequestProtocol("getbusiness");
                if (!request.initUser()) {
                    handler.pushPages(new ErrorTipScene(handler, 1).
                                      getComponents());
                }
                else {
                    // Sets m to 1, as ShowNumberScene does for setbusiness. Passing this as
                    // receiver makes the reply come back through onMessage.
                    request.putInt("m", 1);
                    NetworkManager.getInstance().sendRequest(this, request);
                }
            }
            else if (itemRecommend == source
                     || (okButton == source && menu.getSelected() == itemRecommend)) {
                //*********************************************
                //推荐好友
                //*********************************************
                handler.pushPages(new RecommandScene(handler).getComponents());
            }
            else if (itemCallUs == source
                     || (okButton == source && menu.getSelected() == itemCallUs)) {
                //*********************************************
                //给我们电话
                //*********************************************
                ScreenManager.openUrl("tel:075500000000");
            }
            else if (itemPay == source
                     || (okButton == source && menu.getSelected() == itemPay)) {
                //*********************************************
                //在线缴费
                //*********************************************
                ScreenManager.openUrl(
                        "http://pay.provider.example/billing/billing.aspx?uid=" +
                        userConfig.getValue(1) + "&pwd=" +
                        userConfig.getValue(3));
            }
            else if (itemHelp == source
                     || (okButton == source && menu.getSelected() == itemHelp)) {
                //*********************************************
                //帮助
                //*********************************************
                handler.pushPages(new HelpScene(handler).getComponents());
            }
            else if (itemAbout == source
                     || (okButton == source && menu.getSelected() == itemAbout)) {
                //*********************************************
                //关于
                //*********************************************
                handler.pushPages(new AboutScene(handler).getComponents());
            }
            else if (source == exitButton) {
                // Opens a confirmation page with this scene as listener, and onMessage quits when
                // the status bar later sends a message with bit 4 set.
                handler.showPage(3072, -1, Strings.get(79), this);
            }
        }
        // Runs for every event, matched or not, and always passes menu as the container, whatever
        // container was given.
        super.handleEvent(source, menu);
    }

    /**
     * Handles two kinds of sender, the network manager and the status bar, and ignores any other
     * target.
     */
    public final void onMessage(int message, Object target) {
        if (target == NetworkManager.getInstance()) {
            try {
                // The reply is fetched from the shared network manager rather than passed in. A
                // null result means nothing usable came back and shows string 114.
                ResponseProtocol response = NetworkManager.getInstance().
                                            getParsedResponse();
                if (response == null) {
                    handler.submitText(Strings.get(114));
                    return;
                }
                //取得请求是的type
                String type = response.getValue(ResponseProtocol.RESPONSE_SERIAL);
                // getValue never returns null, so type, message2 and errcode are at worst empty
                // strings.
                String message2 = response.getValue(ResponseProtocol.ERROR_MESSAGE);
                //错误码
                String errcode = response.getValue(ResponseProtocol.ERROCODE);
                // With bounds 0 and Integer.MAX_VALUE this is true exactly for non-empty text, so
                // a reply without an err field lands here and shows string 114.
                if (!ResponseProtocol.isLengthBetween(errcode,
                                                      0, Integer.MAX_VALUE)) {
                    handler.submitText(Strings.get(114));
                }
                else if (errcode.equals("0")) {
                    // Code 0 is success. Only getbusiness replies are handled specially, and any
                    // other type shows the balance field as text.
                    if (type.equals("getbusiness")) {
                        // The s field was stored as integer text, so s=2 becomes "2", which
                        // ShowNumberScene maps to its second option. The m field is passed on as
                        // the number text shown under the options.
                        String mode = response.getValue(ResponseProtocol.USER_SELLPAGE);
                        String number = response.getValue(ResponseProtocol.USER_SELLTEL);
                        userConfig.setValue(UserConfig.SHOW_NUMBER_MODE, mode);
                        // Saved at once because the mode is read back from UserConfig when
                        // ShowNumberScene builds its options.
                        userConfig.save();
                        handler.pushPages(new ShowNumberScene(handler, number).
                                          getComponents());
                    }
                    else {
                        //账户信息
                        String info = response.getValue(ResponseProtocol.USER_SOLD);
                        handler.submitText(info);
                    }
                }
                else if (errcode.equals("2")) {
                    // Code 2 opens the error tip scene with code 2, the same route ShowNumberScene
                    // uses.
                    handler.pushPages(new ErrorTipScene(handler, 2).
                                      getComponents());
                }
                else if (ResponseProtocol.isLengthBetween(message2,
                        0, Integer.MAX_VALUE)) {
                    // Any other code shows the server's reason when present. Otherwise it shows
                    // the raw code, so err 5 with no reason gives the unknown error text ending in
                    // 5.
                    handler.submitText(message2);
                }
                else {
                    handler.submitText("unknow error code : " + errcode);
                }

            } catch (Exception ex) {
                // Any exception while reading the reply is shown as its text instead of escaping
                // to the network manager.
                handler.submitText(ex.toString());
            }
            // Returning here keeps a network reply from also reaching the exit test below.
            return;
        }
        // Only a status bar message with bit 4 set quits, so message 6 quits and message 2 does
        // not.
        if (target == handler.getStatusBar() && (message & 4) == 4) {
            NdIpCallMIDlet.quit();
        }
    }
}
