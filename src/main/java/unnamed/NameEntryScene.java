/*
 * Builds a screen with a phone-number field, an OK item and a back item, prefilling the field from
 * setting 4 or, when that is empty, from setting 2. Selecting the field opens a text-input prompt
 * bound to it. OK checks the value with ResponseProtocol.isPhoneNumber and, if it passes, writes
 * it to setting 4 when it differs, saves, and pops the page. Other events from the menu go to the
 * superclass.
 */
package unnamed;

public final class NameEntryScene extends ComponentContainer {
    
    private TextFlowPanel menu;
    private FixedHeightItem spacer;
    
    private TextInput numberField;
    private MenuItem okButton;
    
    /**
     * Index 4 holds the stored number; index 2 is only read as the prefill fallback.
     */
    private UserConfig settings = UserConfig.getInstance();

    public NameEntryScene(ScreenManager manager) {
        super(manager);
        this.spacer = new FixedHeightItem(FixedHeightItem.halfHeight);
        this.menu = new TextFlowPanel(3);
        this.menu.setTitle(Strings.get(32));
        this.okButton = new MenuItem("/ok.png", "");
        this.okButton.setText(Strings.get(13));
        this.menu.addMenuItem(this.okButton, 2);
        this.addBackMenuItem(this.menu, Strings.get(9));
        this.numberField = new TextInput("/input.png", null, 2);
        this.numberField.setHint(Strings.get(105));
        String text;
        // Fall back to setting 2 when setting 4 is still empty
        if ((text = this.settings.getValue(4)).length() == 0) {
            text = this.settings.getValue(2);
        }
        this.numberField.setValue(text);
        this.menu.addItem(this.spacer);
        this.menu.addItem(this.numberField);
        this.menu.addText(Strings.get(33), ImageTextItem.halfBaseline);
        this.menu.resetScroll(0);
        this.menu.setListener(this);
        final TitleBar titleBar = new TitleBar("/3.png", Strings.get(32));
        this.menu.setTab(titleBar);
        titleBar.setAlignment(3);
        titleBar.setColors(Constants.textColor, Constants.textColor);
        this.initComponent(this.menu, "CallerSetScene");
    }
    
    @Override
    public final void handleEvent(final Widget eventSrc, final Container container) {
        // Ignores events from other containers and from the shared empty placeholder item.
        if (container == this.menu && eventSrc != ScreenManager.EMPTY_ITEM) {
            if (eventSrc == this.numberField) {
                // The prompt edits the field, whose value is read back when OK is pressed.
                this.handler.showInput(Strings.get(80), this.numberField);
            }
            else if (eventSrc == this.okButton) {
                boolean changed = false;
                final String number = this.numberField.getValue();
                if (!ResponseProtocol.isPhoneNumber(number)) {
                    // An invalid number shows an error text and keeps the page open without
                    // saving.
                    this.handler.submitText(Strings.get(51));
                    return;
                }
                // Saves only on change; a number prefilled from setting 2 still differs from an
                // empty setting 4, so it is stored.
                if (!number.equals(this.settings.getValue(4))) {
                    changed = true;
                }
                if (changed) {
                    this.settings.setValue(4, number);
                    this.settings.save();
                }
                // Reached for every valid number, whether or not anything was saved.
                this.handler.popPage();
            }
            else {
                super.handleEvent(eventSrc, container);
            }
        }
    }
}
