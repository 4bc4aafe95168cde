/*
 * Login form with account and password inputs plus register and forgot-password links. Pressing
 * login first checks two hidden account codes, then validates the inputs and sends a login request
 * through NetworkManager, which later calls onMessage. On success code "0", the user config is
 * reset, refilled from the inputs and the response, and saved, and the whole page stack is popped.
 * The caller field decides whether the register link pushes a new HistoryScene or just pops back.
 */
package unnamed;

public final class LoginScene extends ComponentContainer {
	private MenuItem	loginButton;

	private TextInput	accountField;

	private TextInput	pwdField;

	private FixedHeightItem	spacer;
	private ImageTextItem	forgotPwdLink;

	private FixedHeightItem	spacer2;
	private ImageTextItem	registerLink;

	private TextFlowPanel	form;

	/**
	 * Null when no HistoryScene opened this page. The register link uses it to choose between
	 * pushing a new HistoryScene and popping.
	 */
	private HistoryScene	caller;

	private UserConfig	userConfig;

	private Preferences	settings;

	public LoginScene(ScreenManager handler, HistoryScene caller) {
		super(handler);

		this.userConfig = UserConfig.getInstance();
		this.settings = Preferences.getInstance();
		this.caller = caller;

		loginButton = new MenuItem("/login.png", Strings.get(66));

		this.form = new TextFlowPanel(-1);
		form.setTitle(Strings.get(73));
		form.addMenuItem(loginButton, 2);
		addBackMenuItem(form, Strings.get(9));

		accountField = new TextInput("/input.png", Strings.get(74), 2);
		accountField.setHint(Strings.get(113));
		// Prefills the fields from stored user values 0 and 3, the same slots that onMessage
		// writes the account and password into after a successful login.
		accountField.setValue(userConfig.getValue(0));
		pwdField = new TextInput("/input.png", Strings.get(75), 2);
		pwdField.setHint(Strings.get(107));
		pwdField.setValue(userConfig.getValue(3));

		spacer = new FixedHeightItem(FixedHeightItem.halfHeight);
		forgotPwdLink = new ImageTextItem(Strings.get(22));
		forgotPwdLink.setBorder( null);
		forgotPwdLink.setColors(41704, 0);
		forgotPwdLink.setAlignment(forgotPwdLink.getAlignment() | 0x40);

		spacer2 = new FixedHeightItem(FixedHeightItem.halfHeight);
		registerLink = new ImageTextItem("/register.png", Strings.get(120));
		registerLink.setBorder( null);
		registerLink.setColors(41704, 0);
		// The alignment is taken from forgotPwdLink, so both links end up with the same alignment
		// plus 0x40.
		registerLink.setAlignment(forgotPwdLink.getAlignment() | 0x40);
		form.addItem(accountField);
		form.addItem(pwdField);
		form.addItem(spacer2);
		form.addItem(registerLink);
		form.addItem(spacer);
		form.addItem(forgotPwdLink);
		form.resetScroll(0);
		form.setListener(this);
		TitleBar title = new TitleBar("/3.png", Strings.get(73));
		form.setTab(title);
		title.setAlignment(3);
		title.setColors(Constants.titleColor, Constants.titleColor);
		this.initComponent(form, "UserSetScene");
	}

	public final void handleEvent(Widget source, Container parent) {
		if (parent == form) {
			if (source == ScreenManager.EMPTY_ITEM) {
				;
			} else if (source == loginButton) {
				String account = accountField.getValue();
				String pwd = pwdField.getValue();

				// hidden account codes: toggle a preference flag or show the build
				if (account.equals("000000")) {
					accountField.setValue("");
					// Flips the 4 bit of preference byte 1 and saves it, so 0x10 becomes 0x14 and
					// 0x14 becomes 0x10. No request is sent.
					byte current = settings.getByte(1);
					byte neu;
					if ((current & 4) == 4) {
						neu = (byte) (current & ~4);
					} else {
						neu = (byte) (current | 4);
					}
					settings.setByte(1, neu);
					settings.save();
					return;
				} else if (account.equals("000001")) {
					accountField.setValue("");
					handler.submitText("build:1.1.6.9_Release,7");
					return;
				}

				// The account must be non-empty, and the password must pass isLengthBetween with
				// the bounds 5 and 13. Otherwise a message is shown and nothing is sent.
				if (!ResponseProtocol.isNonEmpty(account)) {
					handler.submitText(Strings.get(76));
				} else if (!ResponseProtocol.isLengthBetween(pwd, 5, 13)) {
					handler.submitText(Strings.get(77));
				} else {
					RequestProtocol r = new RequestProtocol("login");
					r.putString("account", account);
					r.putString("pwd", pwd);
					// Sends stored user value 2 as the caller field. A successful login writes the
					// returned phone number into that slot.
					r.putString("caller", userConfig.getValue(2));
					NetworkManager.getInstance().sendRequest(this, r);
				}
			} else if (source == accountField) {
				handler.showInput(Strings.get(80), accountField);
			} else if (source == pwdField) {
				handler.showInput(Strings.get(80), pwdField);
			} else if (source == forgotPwdLink) {
				handler.pushPages((new GetPwdScene(handler)).getComponents());
			} else if (source == registerLink) {
				if (caller == null) handler.pushPages(new HistoryScene(handler, this).getComponents());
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
				// Code 2 is handled before the length checks. ErrorTipScene mode 2 offers
				// HistoryScene on ok.
				if (code.equals("2")) {
					handler.pushPages((new ErrorTipScene(handler, 2)).getComponents());
					return;
				}
				// A code or message that fails isLengthBetween with 0 and Integer.MAX_VALUE leads
				// to the generic or unknown-code text. Only code "0" updates the user config, and
				// the server message is shown for every code that passes both checks.
				if (ResponseProtocol.isLengthBetween(code, 0, Integer.MAX_VALUE)) {
					if (ResponseProtocol.isLengthBetween(message1, 0, Integer.MAX_VALUE)) {
						if (code.equals("0")) {
							String account = accountField.getValue();
							String pwd = pwdField.getValue();

							String loginName = r.getValue(ResponseProtocol.USER_ID);
							String phoneNumber = r.getValue(ResponseProtocol.USER_ADDRESS);

							// resetDefaults runs before the fresh values are written. Value 4 is
							// filled with the phone number only if it is empty after that.
							userConfig.resetDefaults();
							userConfig.setValue(0, account);
							userConfig.setValue(3, pwd);
							userConfig.setValue(1, loginName);
							userConfig.setValue(2, phoneNumber);
							userConfig.setValue(UserConfig.VIP, r.getValue(ResponseProtocol.USER_VIP));
							if (userConfig.getValue(4).length() == 0) {
								userConfig.setValue(4, phoneNumber);
							}
							userConfig.save();
							// Pops every page so the app returns to its base page after a
							// successful login.
							this.handler.popPages(handler.getScreenCount(), false);
						}
						handler.submitText(message1);
					} else {
						handler.submitText(new StringBuffer("unknow error code : ").append(code).toString());
					}
				} else {
					handler.submitText(Strings.get(114));
				}
			} catch (Exception e) {
				handler.submitText(e.toString());
			}
		}
	}

}
