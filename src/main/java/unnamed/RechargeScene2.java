/*
 * Builds a tab menu of three card entries sharing one gradient selector border, plus OK and exit
 * soft keys. Choosing a card, directly or through OK, constructs a RechargeScene with that card's
 * strings. Exit shows page 3072 with this scene as listener.
 */
package unnamed;

import ralreren.j2me.main.NdIpCallMIDlet;

/**
 * The recharge tab of the main screen: one entry for each kind of recharge card, each opening
 * RechargeScene with that card's title and message.
 */
public final class RechargeScene2 extends ComponentContainer {
	private TextFlowPanel	menu;
	private ImageTextItem[]	cards;
	private MenuItem	okButton;
	private MenuItem	exitButton;

	public RechargeScene2(ScreenManager handler) {
		super(handler);
		menu = new TextFlowPanel(3);
		menu.setTitle(Strings.get(53));
		cards = new ImageTextItem[] {new ImageTextItem("/item.png", Strings.get(54)),
				new ImageTextItem("/item.png", Strings.get(56)), new ImageTextItem("/item.png", Strings.get(58))};
		GradientBox selector = new GradientBox(Constants.COLOR_GRADIENT, Constants.COLOR_GRADIENT, 1);
		for (int i = 0; i < cards.length; i++) {
			cards[i].setColors(Constants.COLOR_ITEM, Constants.COLOR_ITEM);
			cards[i].setBorder(selector);
			menu.addItem(cards[i]);
		}
		menu.setListener(this);
		menu.setParent(new GradientBox(0xf2f2f2, 0xf2f2f2, 0));
		TitleBar titleBar = new TitleBar("/3.png", null);
		titleBar.setBackground(new TileImage("/title.png", 2, 4));
		titleBar.setOrigin(5, 4);
		titleBar.setParent(new TiledBorder("/interval.png"));
		titleBar.setBorder(new TiledBorder("/titleSelected.png"));
		menu.setTab(titleBar);
		okButton = new MenuItem("/ok.png", Strings.get(13));
		exitButton = new MenuItem("/exit.png", Strings.get(10));
		menu.addMenuItem(okButton, 2);
		menu.addMenuItem(exitButton, 1);
		initComponent(menu, "Recharge");
	}

	public final void handleEvent(Widget source, Container container) {
		if (container != menu) {
			return;
		}
		if (source == okButton) {
			// OK acts on the highlighted entry, so the card loop below handles both paths.
			source = menu.getSelected();
		}
		for (int i = 0; i < cards.length; i++) {
			if (source == cards[i]) {
				// Card i uses string 54 + 2i as its title and 55 + 2i as its message. The second
				// card gets 56 and 57, which matches the label it shows.
				new RechargeScene(handler, Strings.get(54 + 2 * i), Strings.get(55 + 2 * i));
				return;
			}
		}
		if (source == exitButton) {
			handler.showPage(3072, -1, Strings.get(79), this);
		}
	}

	public final void onMessage(int message, Object target) {
		// Only status bar messages with bit 4 set quit the application. Other senders or codes
		// leave it running.
		if (target == handler.getStatusBar() && (message & 4) == 4) {
			NdIpCallMIDlet.quit();
		}
	}
}
