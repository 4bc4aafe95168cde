package unnamed;

/**
 * The account page of the more page: the stored user id, number and caller number, with the pages
 * that change them: log in, register, the caller number and the forgotten password. A null title
 * or message shows the defaults.
 */
public final class ServerTipScene extends ComponentContainer {
	private TextFlowPanel	menu;
	private ImageTextItem	loginItem;
	private ImageTextItem	registerItem;
	private ImageTextItem	callerItem;
	private ImageTextItem	passwordItem;
	private String	message;

	public ServerTipScene(ScreenManager handler, String title, String message) {
		super(handler);
		if (title == null) {
			title = Strings.get(42);
		}
		this.message = message;
		menu = new TextFlowPanel(-1);
		menu.setTitle(title);
		loginItem = new ImageTextItem("/item.png", Strings.get(66));
		registerItem = new ImageTextItem("/item.png", Strings.get(19));
		callerItem = new ImageTextItem("/item.png", Strings.get(32));
		passwordItem = new ImageTextItem("/item.png", Strings.get(29));
		fill();
		menu.resetScroll(0);
		addBackMenuItem(menu, Strings.get(9));
		menu.setListener(this);
		TitleBar titleBar = new TitleBar("/3.png", title);
		titleBar.setAlignment(3);
		titleBar.setColors(Constants.COLOR_TITLE, Constants.COLOR_TITLE);
		menu.setTab(titleBar);
		initComponent(menu, "ServerTipScene");
	}

	public final void handleEvent(Widget source, Container container) {
		if (container != menu) {
			return;
		} else if (source == ScreenManager.EMPTY_ITEM) {
			fill();
		} else if (source == loginItem) {
			handler.pushPages(new LoginScene(handler, null).getComponents());
		} else if (source == registerItem) {
			handler.pushPages(new HistoryScene(handler, null).getComponents());
		} else if (source == callerItem) {
			handler.pushPages(new NameEntryScene(handler).getComponents());
		} else if (source == passwordItem) {
			handler.pushPages(new GetPwdScene(handler).getComponents());
		} else {
			super.handleEvent(source, container);
		}
	}

	/**
	 * Lays out the message, or the stored values when there is none, above the four items, and
	 * keeps the selected item.
	 */
	private void fill() {
		UserConfig userConfig = UserConfig.getInstance();
		ImageTextItem selected = menu.getSelected();
		menu.reset();
		menu.addText(message != null ? message : new StringBuffer(Strings.get(154)).append(userConfig.getValue(1))
				.append('\n').append(Strings.get(156)).append(userConfig.getValue(2)).append('\n')
				.append(Strings.get(60)).append(userConfig.getValue(4)).toString(), ImageTextItem.halfBaseline);
		menu.addItem(loginItem);
		menu.addItem(registerItem);
		menu.addItem(callerItem);
		menu.addItem(passwordItem);
		menu.setSelectedItem(selected);
	}
}
