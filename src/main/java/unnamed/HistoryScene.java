/*
 * Builds the registration form with a number input, help text, a spacer and a login link, and
 * sends a "register" request with the number as caller. On a reply with code "0" it resets and
 * refills UserConfig from the reply, saves it, and replaces the pages with RegisterSuccessScene.
 * Other replies are shown as text.
 */
package unnamed;

/**
 * The registration page: the user's phone number is sent, the server creates the account, and the
 * new user id, password and number are stored and shown on RegisterSuccessScene. Its login link and
 * the register link of LoginScene pop back to the page that opened them instead of stacking
 * another.
 */
public final class HistoryScene extends ComponentContainer {
	private MenuItem	registerButton;

	private TextInput	numberField;

	private FixedHeightItem	spacer;
	private ImageTextItem	loginLink;

	private TextFlowPanel	form;

	/**
	 * Null when no login page opened this one; the login link tests it.
	 */
	private LoginScene	caller;

	private UserConfig	userConfig;

	public HistoryScene(ScreenManager handler, LoginScene caller) {
		super(handler);

		this.userConfig = UserConfig.getInstance();
		this.caller = caller;

		registerButton = new MenuItem("/register.png", Strings.get(19));

		this.form = new TextFlowPanel(-1);
		form.setTitle(Strings.get(18));
		form.addMenuItem(registerButton, 2);
		addBackMenuItem(form, Strings.get(9));

		numberField = new TextInput("/input.png", Strings.get(20), 3);
		numberField.setHint(Strings.get(110));

		spacer = new FixedHeightItem(FixedHeightItem.halfHeight);
		loginLink = new ImageTextItem("/login.png", Strings.get(111));
		loginLink.setBorder(null);
		// 41704 equals 0x00a2e8, the value of Constants.inputColor.
		loginLink.setColors(41704, 0);
		// Adds bit 0x40 to the alignment the link already has instead of replacing it.
		loginLink.setAlignment(loginLink.getAlignment() | 0x40);
		form.addItem(numberField);
		form.addText(Strings.get(21), ImageTextItem.halfBaseline);
		form.addItem(spacer);
		form.addItem(loginLink);
		form.resetScroll(0);
		form.setListener(this);
		TitleBar title = new TitleBar("/3.png", Strings.get(18));
		form.setTab(title);
		title.setAlignment(3);
		title.setColors(Constants.titleColor, Constants.titleColor);
		this.initComponent(form, "RegisterScene");
	}

	public final void handleEvent(Widget source, Container parent) {
		if (parent == form) {
			if (source == ScreenManager.EMPTY_ITEM) {
				;
			} else if (source == registerButton) {
				String number = numberField.getValue();
				if (!ResponseProtocol.isNonEmpty(number)) {
					handler.submitText(Strings.get(112));
				} else {
					RequestProtocol r = new RequestProtocol("register");
					r.putString("caller", number);
					NetworkManager.getInstance().sendRequest(this, r);
				}
			} else if (source == numberField) {
				handler.showInput(Strings.get(80), numberField);
			} else if (source == loginLink) {
				// A null caller means no login page is below, so one is pushed with this page as
				// its caller. Otherwise popping returns to the login page that opened this one.
				if (caller == null) handler.pushPages(new LoginScene(handler, this).getComponents());
				else handler.popPage();
			} else {
				super.handleEvent(source, parent);
			}
		}
	}

	public final void onMessage(int message, Object data) {
		if (data == NetworkManager.getInstance()) {
			try {
				ResponseProtocol r = NetworkManager.getInstance().getParsedResponse();
				if (r == null) {
					handler.submitText(Strings.get(114));
					return;
				}
				String message1 = r.getValue(ResponseProtocol.ERROR_MESSAGE);
				String code = r.getValue(ResponseProtocol.ERROCODE);
				if (!ResponseProtocol.isLengthBetween(code, 0, Integer.MAX_VALUE)) {
					handler.submitText(Strings.get(114));
				} else if (code.equals("0")) {
					String phoneNumber = r.getValue(ResponseProtocol.USER_ADDRESS);
					// The reset comes first. Then slots 0 and 1 both take the user id, slot 3 the
					// password, slot 2 the number and VIP its flag.
					userConfig.resetDefaults();
					userConfig.setValue(0, r.getValue(ResponseProtocol.USER_ID));
					userConfig.setValue(1, r.getValue(ResponseProtocol.USER_ID));
					userConfig.setValue(3, r.getValue(ResponseProtocol.USER_PASS));
					userConfig.setValue(2, phoneNumber);
					userConfig.setValue(UserConfig.VIP, r.getValue(ResponseProtocol.USER_VIP));
					// Slot 4 takes the registered number only when it is empty after the reset.
					if (userConfig.getValue(4).length() == 0) {
						userConfig.setValue(4, phoneNumber);
					}
					userConfig.save();
					// Pops as many pages as getScreenCount() reports, then pushes the success page
					// on top.
					handler.popPages(handler.getScreenCount(), false);
					handler.pushPages(new RegisterSuccessScene(handler).getComponents());
				} else if (ResponseProtocol.isLengthBetween(message1, 0, Integer.MAX_VALUE)) {
					handler.submitText(message1);
				} else {
					handler.submitText(new StringBuffer("unknow error code : ").append(code).toString());
				}
			} catch (Exception e) {
				handler.submitText(e.toString());
			}
		}
	}
}
