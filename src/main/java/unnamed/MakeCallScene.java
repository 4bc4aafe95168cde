/*
 * Runs the dial page: a number field, a list of recent calls from the CallLog singleton, and a
 * bottom menu whose items depend on the selected widget and on whether the field holds text.
 * Dialling checks the caller number from UserConfig and the callee, logs the call with a time
 * text, rebuilds the recent list, and sends a call request through NetworkManager. The reply comes
 * back to onMessage. The number field is shared with the ContactScene instances opened from here,
 * so a picked contact lands in the dial field. refreshRecentCalls fills recentCalls; it runs on
 * EMPTY_ITEM and after each dial.
 */
package unnamed;

import ralreren.j2me.main.NdIpCallMIDlet;

public final class MakeCallScene extends ComponentContainer {

    /**
     * Builds the dial page with the number input, the recent calls and
     * the menu.
     */
    public MakeCallScene(final ScreenManager screenManager) {
        super(screenManager);

        // Placeholder row that refreshRecentCalls shows when the call log is empty.
        this.emptyLabel = new ImageTextItem(Strings.get(145));
        this.emptyLabel.setAlignment(3);
        this.emptyLabel.setEnabled(false);
        
        this.menuList = new TextFlowPanel(5);
        this.menuList.setTitle(Strings.get(68));
        this.spacerAboveInput = new FixedHeightItem(FixedHeightItem.halfHeight);
        this.spacerTop = new FixedHeightItem(4);
        this.spacerBottom = new FixedHeightItem(FixedHeightItem.halfHeight);
        this.numberInput = new TextInput("/input.png", null, 3);
        this.numberInput.setHint(Strings.get(109));
        this.numberInput.setValue("");
        // This scene listens to the number field; in onMessage, field messages of type 0 or 1
        // rebuild the menu.
        this.numberInput.setListener(this);
        this.recentList = new ListPanel("", 2);
        this.recentList.setListener(this);
        // Shares numberInput, so a contact picked there fills the dial field. It also serves the
        // add-contact form of saveContactItem.
        this.contactScene = new ContactScene(screenManager,
                this.numberInput);
        final int width = screenManager.getContentRect().width;
        // Screens wider than 176 pixels get label 27 on the frequent item, and narrower ones get
        // label 146.
        if (width > 176) {
            this.frequentItem = new MenuItem("/ofterUser.png", Strings
                    .get(27));
        } else {
            this.frequentItem = new MenuItem("/ofterUser.png", Strings
                    .get(146));
        }
        this.contactsItem = new MenuItem(Strings.get(27));
        this.saveContactItem = new MenuItem(Strings.get(99));
        this.clearItem = new MenuItem("/clear.png", Strings.get(87));
        this.menuDialItem = new MenuItem(Strings.get(26));
        this.dialItem = new MenuItem("/dail.png", Strings.get(26));
        this.exitItem = new MenuItem("/exit.png", Strings.get(10));
        
        this.menuList.addItem(this.spacerAboveInput);
        this.menuList.addItem(this.numberInput);
        this.menuList.addItem(this.spacerTop);
        this.menuList.addItem(this.recentList);
        this.menuList.addItem(this.spacerBottom);
        this.menuList.setTitle(Strings.get(68));
        this.menuList.setListener(this);
        this.menuList.resetScroll(0);
        final TitleBar titleBar = new TitleBar("/3.png", null);
        titleBar.setBackground(new TileImage("/title.png", 2, 4));
        titleBar.setOrigin(1, 0);
        titleBar.setParent(new TiledBorder("/interval.png"));
        titleBar.setBorder(new TiledBorder("/titleSelected.png"));
        this.menuList.setTab(titleBar);
        this.menuList.setParent(new GradientBox(0xf2f2f2, 0xf2f2f2, 0));
        // Builds the first menu before initComponent, based on which widget starts out selected.
        this.updateMenuForSelection();
        this.initComponent(this.menuList, "MakeCallScene");
        screenManager.showCurrentPage();

    }

    /**
     * Rebuilds the list of recent calls from the call log.
     */
    private void refreshRecentCalls() {       
        final MakeCallDivider divider = new MakeCallDivider(this);
        if(recentList != null){
            recentList.clearItems();
            // Each record holds the number in column 0 and, in column 1, the time text written
            // when that call was dialled.
            this.recentCalls = this.callLogStore.getRecords();
            final int length = this.recentCalls.length;
            final GradientBox border = new GradientBox(0x00a2e8, 0x00a2e8, 2);
            OptionGroup ci = null;
            if (length > 0) {
                this.recentList.setEnabled(true);
                final DateTime now = DateTime.now();
                final String unNameContact = Strings.get(147);
                String name,time;
                DateTime last;
                long distance;
                for (int i = 0; i < length; i++) {
                    // Lookup slot 0 maps a number to a contact name; numbers with no stored name
                    // fall back to label 147.
                    name = this.phoneBook.getValue(0, this.recentCalls[i][0]); 
                    if(name==null||name.length()==0)
                        name=unNameContact;
                    // Parses the time text written when a call is dialled.
                    last = DateTime.parse(this.recentCalls[i][1]);
                    // Calls less than 86400000 ms (24 hours) old show hour:minute, and older ones
                    // show month-day. A call made 3 hours ago shows its hour and minute; one made
                    // 2 days ago shows its month and day.
                    if ((distance = now.getTimeMillis()
                            - last.getTimeMillis()) < 86400000L) {
                    	time=last.getHour()+":"+last.getMinute();
                    }
                    else{
                        time=last.getMonth()+"-"+last.getDay();
                    }
                    ci = new OptionGroup(name, this.recentCalls[i][0], time);
                    ci.setColors(0xffffff, 0);
                    ci.setBorder(border);
                    ci.setParent(divider);
                    this.recentList.addItem(ci);                    
                }         
                // When the list has focus, the selected row is focused again, since the rows were
                // just replaced.
                if(this.recentList.isFocused()) {
                    this.recentList.getSelectedItem().setFocused(true);
                }
                this.recentList.onLayout();
            } else {
                // With no records the list holds only the disabled placeholder.
                this.recentList.addItem(this.emptyLabel);
                this.recentList.setEnabled(false);
                this.recentList.onLayout();
            }
        }
	}
    
    /**
     * Returns the main menu of this scene.
     */
    public final TextFlowPanel getMenu() {
    	return this.menuList;
    }
    
    public final void handleEvent(final Widget w, final Container c) {
    	// The panel's cancel and OK commands rebuild the bottom menu before showing it. Cancel
    	// gives the default items; OK gives the number-field items and marks the recent list
    	// focused only when it is the selected widget.
    	if (w == TextFlowPanel.CANCEL_COMMAND) {
            this.showDefaultMenu();
            this.handler.showMenu();
        } else if (w == TextFlowPanel.OK_COMMAND) {
            this.recentList.setFocused(this.menuList.getSelected() == this.recentList);
            this.showContactMenu();
            this.handler.showMenu();
         } else if (w == ScreenManager.EMPTY_ITEM) {
             this.refreshRecentCalls(); 
        } else if (c == this.recentList.getSubItem()) {
            this.numberInput.setValue(this.recentCalls[this.recentList.getSelectedIndex()][0]);
        } else if (c == this.menuList) {
            if (w == this.menuDialItem
                    || w == this.dialItem) {
                String number = this.numberInput.getValue();
                // When the recent list is selected and not empty, the selected row's number
                // replaces the typed one and is written back into the field.
                if (this.recentCalls.length > 0
                        && this.menuList.getSelected() == this.recentList) {
                    number = this.recentCalls[this.recentList.getSelectedIndex()][0];
                    this.numberInput.setValue(number);
                }
                this.menuList.resetScroll(0);
                this.menuList.onLayout();
                // The user's own number comes from settings slot 4, or from slot 2 when slot 4 is
                // empty.
                String caller = this.settings
                        .getValue(4);
                if (caller.length() == 0) {
                    caller = this.settings
                            .getValue(2);
                }
                final String callee = number;
                boolean numbersValid;
                // The caller is checked before the callee, so message 51 is shown when both
                // numbers are invalid.
                if (!isValidNumber(caller)) {
                    this.handler.submitText(Strings.get(51));
                    numbersValid=false;
                } else if (!isValidNumber(callee)) {
                    this.handler.submitText(Strings.get(52));
                    numbersValid=false;
                }else{
                    numbersValid=true;
                }
                if(numbersValid){
                    final DateTime now = DateTime.now();
                    final String currentTime = now.getYear() + "-"
                            + now.getMonth() + "-" + now.getDay() + " "
                            + now.getHour() + ":" + now.getMinute();
                    // The call is logged and the list rebuilt before the request is built, so the
                    // entry stays in the log even when initUser fails below.
                    this.callLogStore.record(number, currentTime);
                    this.callLogStore.save();
                    this.refreshRecentCalls();
                    RequestProtocol request;
                    if (!(request = new RequestProtocol("call")).initUser()) {
                        this.handler.pushPages(new ErrorTipScene(this.handler,
                                1).getComponents());
                        return;
                    }
                    // The request carries the caller and the called number, and its reply goes to
                    // onMessage.
                    request.putString("caller", caller);
                    request.putString("called", callee);
                    NetworkManager.getInstance().sendRequest(this, request);
                }
            } else if (w == this.numberInput) {
                this.handler.showInput(Strings.get(80),
                        this.numberInput);
            } else if (w == this.backMenuItem) {
                super.handleEvent(w, c);
            } else if (w == this.contactsItem || w == this.frequentItem) {
                // A new ContactScene is pushed each time; it shares numberInput, so a picked
                // contact fills the field.
                this.handler.pushPages(new ContactScene(this.handler, this.numberInput).getComponents());
                this.handler.showCurrentPage();
            } else if (w == this.saveContactItem) {
                String contactName = "";
                String number = "";
                final Object contact = this.menuList.getSelected();
                // With a recent row selected, its number and any stored name prefill the form. The
                // name also becomes the form's old name, which decides between update and insert
                // when the form is saved.
                if (contact == recentList ) {
                    number = this.recentCalls[this.recentList
                                .getSelectedIndex()][0];
                    contactName = this.phoneBook
                            .getValue(0, number);
                }
                // openContactForm refuses to open the form when the phone book holds 20 contacts.
                this.contactScene.openContactForm(Strings.get(99), contactName, contactName, number);
            } else if (w == this.clearItem) {
                this.numberInput.setValue("");
            } else if (w == this.exitItem) {
                this.handler.showPage(3072, -1, 
                        Strings.get(79), this);
            }
        }
    }
   /**
    * 判断目标号码是否有效 
    */
    private static boolean isValidNumber(final String number) {
        // Accepts any non-null text of 1 to 32 characters; the characters themselves are not
        // checked.
        if ((number == null) || number.equals("") || number.length() > 32) {
            return false;
        }
        return true;
    }

    public final void onMessage(final int type, final Object source) {
        if (source == NetworkManager.getInstance()) {
            final NetworkManager n = NetworkManager.getInstance();
            try {
                final ResponseProtocol m;
                if ((m = n.getParsedResponse()) == null) {
                    this.handler.submitText(Strings
                            .get(114));
                } else {
                    final String error = m.getValue(ResponseProtocol.ERROR_MESSAGE);
                    final String code = m.getValue(ResponseProtocol.ERROCODE);
                    // A reply whose code passes the length check opens page 1024 with the server's
                    // error text, or shows the raw code when that text fails its check. A reply
                    // whose code fails the check shows message 114.
                    if (ResponseProtocol.isLengthBetween(code, 0, Integer.MAX_VALUE) == true) {
                        if (ResponseProtocol.isLengthBetween(error, 0, Integer.MAX_VALUE)) {
                            this.handler.showPage(1024,
                                    30, error, this);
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
                this.handler.submitText(e.toString());
            }
            return;
        }
        // Every message from the number field ends by showing the menu; types 0 and 1 first
        // rebuild it for the current selection.
        if (source == this.numberInput) {
            switch (type) {
            case 0:
                this.updateMenuForSelection();
                break;

            case 1:
                this.updateMenuForSelection();
                break;

            default :
                break;
            }
            this.handler.showMenu();
            return;
        }
        if (source == this.handler.getStatusBar()) {
            // Bit 1 is checked before bit 4. Bit 4 quits only when the status bar total is -1;
            // otherwise it shows message 162, just as bit 1 does.
            if ((type & 1) == 1) {
                this.handler.submitText(Strings.get(162));
            } else if ((type & 4) == 4) {
                if (this.handler.getStatusBar().getTotal() == -1) {
                    NdIpCallMIDlet.quit();
                } else {
                    this.handler.submitText(Strings.get(162));
                }
            }
        }
    }

    /**
     * With the number field selected, the menu offers the frequent and exit items; any other
     * selection offers dial, contacts, save contact and exit.
     */
    private void updateMenuForSelection() {
        if (this.menuList.getSelected() == this.numberInput) {
            this.showContactMenu();
        } else {
            this.showDefaultMenu();
        }
    }
    private void showContactMenu() {
        this.menuList.clearMenu();
        if (!this.showNumberButtons()) {
            this.menuList.addMenuItem(this.frequentItem,
                    2);
            this.menuList.addMenuItem(this.exitItem, 1);
        }
    }

    private void showDefaultMenu() {
        this.menuList.clearMenu();
        if (!this.showNumberButtons()) {
        	this.menuList.addMenuItem(this.menuDialItem,
                    2);
        	this.menuList.addMenuItem(this.contactsItem,
                    2);
            this.menuList.addMenuItem(this.saveContactItem,
                    2);
            this.menuList.addMenuItem(this.exitItem, 1);
        }
    }

    /**
     * Shows the clear and dial buttons while a number is entered.
     */
    private boolean showNumberButtons() {
        // With text in the field, only clear (slot 1) and dial (slot 2) are added and the caller
        // adds none of its own items. An empty field adds nothing, and the method returns false.
        if (this.numberInput.getValue().length() > 0) {
            this.menuList.addMenuItem(this.clearItem,
                    1);
            this.menuList.addMenuItem(this.dialItem,
            2);
            
            return true;
        }
        return false;
    }

    private ImageTextItem emptyLabel = null;
    /**
     * These singletons are fetched when the scene is created, before the constructor body runs.
     */
    private CallLog callLogStore = CallLog.getInstance();
    private String[][] recentCalls;
    private TextFlowPanel menuList;
    private MenuItem frequentItem;
    private MenuItem dialItem;
    private MenuItem contactsItem;
    private MenuItem saveContactItem;
    private MenuItem menuDialItem;
    private MenuItem clearItem;
    private MenuItem exitItem;
    private FixedHeightItem spacerAboveInput;
    private TextInput  numberInput;
    private ListPanel recentList;
    private FixedHeightItem spacerTop;
    private FixedHeightItem spacerBottom;
    private ContactScene contactScene;
    private ContactList phoneBook = ContactList.getInstance();
    private UserConfig settings = UserConfig.getInstance();
}
