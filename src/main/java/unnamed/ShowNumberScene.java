/*
 * Shows three exclusive options for the show-number business setting, with the server-supplied
 * number as text under them, and preselects the option that matches the mode stored in UserConfig.
 * Pressing OK maps the selected option to a mode code and sends it as a setbusiness request. The
 * reply comes back through onMessage, which reports errors or the server's text and does not write
 * the new mode locally. Back goes through the parent handler, and a status bar message with bit 4
 * set quits the application.
 */
package unnamed;

import ralreren.j2me.main.NdIpCallMIDlet;

public final class ShowNumberScene
                extends ComponentContainer {

    private MenuItem okButton;

    private ImageTextItem optionA;
    private ImageTextItem optionB;
    private ImageTextItem optionC;

    private TextFlowPanel optionGroup;
    //用户信息的保存
    private UserConfig userConfig = UserConfig.getInstance();

    public ShowNumberScene(ScreenManager handler,String num) {
        super(handler);
        optionGroup = new TextFlowPanel(-1);
        optionGroup.setTitle(Strings.get(123));

        optionA = new ImageTextItem(Strings.get(125));
        optionB = new ImageTextItem(Strings.get(126));
        optionC = new ImageTextItem(Strings.get(127));
        // Borders are cleared so the options are marked by their selected and unselected image
        // pair instead of a box.
        optionA.setBorder(null);
        optionB.setBorder(null);
        optionC.setBorder(null);
        optionA.setImagePair("/unselected.png", "/selected.png");
        optionB.setImagePair("/unselected.png", "/selected.png");
        optionC.setImagePair("/unselected.png", "/selected.png");

        optionGroup.addItem(optionA);
        optionGroup.addItem(optionB);
        optionGroup.addItem(optionC);
        optionGroup.addText(num,ImageTextItem.halfBaseline);
        //option默认值

        String mode = userConfig.getValue(UserConfig.SHOW_NUMBER_MODE);
        // Mode "1" selects option A, "2" selects B and "0" selects C. Any other value, including
        // the empty text of a fresh config, also selects C.
        if (mode.equals("1"))
            optionGroup.setSelectedItem(optionA);
        else if (mode.equals("2"))
            optionGroup.setSelectedItem(optionB);
        else if (mode.equals("0"))
            optionGroup.setSelectedItem(optionC);
        else
            optionGroup.setSelectedItem(optionC);
        okButton = new MenuItem("/ok.png", Strings.get(13));
        optionGroup.addMenuItem(okButton, 2);


        optionGroup.setSelectCommand(okButton);

        addBackMenuItem(optionGroup, Strings.get(9));
        optionGroup.setListener(this);

        TitleBar titleBar = new TitleBar("/3.png", Strings.get(123));
        titleBar.setAlignment(3);
        titleBar.setColors(Constants.COLOR_TITLE, Constants.COLOR_TITLE);
        optionGroup.setTab(titleBar);

        initComponent(optionGroup, "ShowNumberScene");
    }

    public final void handleEvent(Widget source, Container container) {
        // Events from other containers and the empty placeholder are dropped before any command
        // test.
        if (container != optionGroup || source == ScreenManager.EMPTY_ITEM) {
            return;
        }
        else if (source == okButton) {
            // This is the inverse of the constructor's mapping: A sends "1", B sends "2" and C
            // sends "0". If no option matches, no request is made.
            ImageTextItem item = optionGroup.getSelected();
            {
                if (item == optionA)
                    saveSetting("1");
                else if (item == optionB) {
                    saveSetting("2");
                }
                else if (item == optionC)
                    saveSetting("0");
            }
        }
        else if (source == backMenuItem) {
            super.handleEvent(source, container);
        }
    }

    public final void onMessage(int message, Object target) {
        // Status bar messages never fall through to the network branch, and only bit 4 quits.
        if (target == handler.getStatusBar()) {
            if ( (message & 4) == 4) {
                NdIpCallMIDlet.quit();
                return;
            }
            return;
        }
        else if (target == NetworkManager.getInstance()) {
            try {
                ResponseProtocol response = NetworkManager.getInstance().
                                            getParsedResponse();
                if (response == null) {
                    handler.submitText(Strings.get(114));
                    return;
                }
                String message2 = response.getValue(ResponseProtocol.
                        ERROR_MESSAGE);
                //错误码
                String errcode = response.getValue(ResponseProtocol.ERROCODE);
                // Code 2 is tested first, so it opens the error tip scene instead of showing text.
                if (errcode.equals("2")) {
                    handler.pushPages(new ErrorTipScene(handler,
                            2).getComponents());
                }
                else if (ResponseProtocol.isLengthBetween(errcode, 0, Integer.MAX_VALUE)) {
                    if (ResponseProtocol.isLengthBetween(message2,0, Integer.MAX_VALUE)) {
                        handler.submitText(message2);
                    }
                    else {
                        handler.submitText("unknow error code : " + errcode);
                    }
                }
                else {
                    handler.submitText(Strings.get(114));
                }

            }
            catch (Exception ex) {
                handler.submitText(ex.toString());
            }
        }
    }


    /**
     * 将选择的设置发送到服务器保存
     */
    private void saveSetting(String type) {
        RequestProtocol request = new RequestProtocol("setbusiness");
        // initUser fails without a stored id or with a password outside 6 to 12 characters, and
        // then error tip 1 is pushed instead of sending.
        if (!request.initUser()) {
            handler.pushPages(new ErrorTipScene(handler,
                                                1).
                              getComponents());
        }
        else {
            request.putInt("m", 1);
            // type comes only from handleEvent as "0", "1" or "2", so parseInt succeeds. The value
            // goes out as s, the same field ResponseProtocol reads back as USER_SELLPAGE.
            request.putInt("s", Integer.parseInt(type));
            NetworkManager.getInstance().sendRequest(this, request);
        }
    }
}
