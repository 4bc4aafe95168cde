/*
 * Confirmation page that shows stored user values 1, 3 and 2, each appended to a label, above a
 * disabled banner entry. The banner value is filled from user value 2 when an EMPTY_ITEM event
 * arrives. The dial and balance buttons both return to the base page, and balance also requests
 * the balance. Only events whose parent is the menu panel are handled.
 */
package unnamed;

public final class RegisterSuccessScene extends ComponentContainer {
	private LabeledEntry	banner;
	private MenuItem	dialButton;
	private MenuItem	balanceButton;
	private TextFlowPanel	menu;

	/**
	 * Read once at construction, so the text lines show the values as they were then, while the
	 * banner rereads value 2 on each EMPTY_ITEM event.
	 */
	private UserConfig	userConfig	= UserConfig.getInstance();

	public RegisterSuccessScene(ScreenManager handler) {
		super(handler);
		this.dialButton = new MenuItem(Strings.get(68));
		this.balanceButton = new MenuItem(Strings.get(49));

		this.menu = new TextFlowPanel(-1);
		menu.setTitle(Strings.get(130));
		HomeDivider divider = new HomeDivider(null);
		this.banner = new LabeledEntry("/22.png", null);
		banner.setLabelColors(0, Constants.textColor);
		banner.setValueColors(0, Constants.inputColor);
		banner.setParent(divider);
		banner.setLabel(Strings.get(142));
		banner.setEnabled(false);
		menu.addItem(banner);
		menu.addText(new StringBuffer(String.valueOf(Strings.get(154))).append(userConfig.getValue(1)).toString(), ImageTextItem.halfBaseline);
		menu.addText(new StringBuffer(String.valueOf(Strings.get(155))).append(userConfig.getValue(3)).toString(), ImageTextItem.halfBaseline);
		menu.addText(new StringBuffer(String.valueOf(Strings.get(156))).append(userConfig.getValue(2)).toString(), ImageTextItem.halfBaseline);
		menu.addItem(new FixedHeightItem(FixedHeightItem.halfHeight));
		menu.addText(Strings.get(129), ImageTextItem.halfBaseline);
		menu.addMenuItem(dialButton, 2);
		menu.addMenuItem(balanceButton, 1);
		menu.setListener(this);
		TitleBar title = new TitleBar("/3.png", Strings.get(161));
		title.setAlignment(3);
		title.setColors(Constants.titleColor, Constants.titleColor);
		menu.setTab(title);
		this.initComponent(menu, "RegsucScene");

	}

	public final void handleEvent(Widget source, Container parent) {
		if (parent == menu) {
			if (source == ScreenManager.EMPTY_ITEM) {
				String text = this.userConfig.getValue(2);
				// A null or empty value leaves the banner unchanged.
				if (text != null && text.length() > 0) banner.setValue(text);
			} else if (source == dialButton) {
				// Both buttons clear the whole page stack and reopen the base page. Only the
				// selection index differs: 0 for dial and 1 for balance.
				handler.popPages(handler.getScreenCount(),true);
				handler.setSelected(0);
				handler.showCurrentPage();
			} else if (source == balanceButton) {
				handler.popPages(handler.getScreenCount(),true);
				handler.setSelected(1);
				handler.showCurrentPage();
				// The balance request comes after the page switch, so it is issued once selection
				// 1 is shown.
				HomeScene.requestBalance();
			}
		}
	}
}
