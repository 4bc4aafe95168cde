/*
 * Recharge form with number and password inputs and a message text, pushed straight onto the page
 * stack by its constructor instead of through initComponent. The recharge item checks that both
 * inputs are non-empty. If initUser succeeds, it sends a charge request through NetworkManager.
 * onMessage then shows the server message, an error tip for code "2", or a generic text when the
 * response is missing or fails the checks.
 */
package unnamed;

public final class RechargeScene extends ComponentContainer {
	private TextFlowPanel	form;
	private TextInput	numberField;
	private TextInput	pwdField;
	private MenuItem	rechargeLink;

	public RechargeScene(ScreenManager handler, String title, String message) {
		super(handler);
		this.form = new TextFlowPanel(3);
		this.form.setTitle(title);
		this.numberField = new TextInput("/input.png", Strings.get(62), 2);
		this.numberField.setColors(Constants.inputColor, Constants.inputColor);
		this.numberField.setHint(Strings.get(106));
		this.numberField.setValue("");
		this.pwdField = new TextInput("/input.png", Strings.get(63), 2);
		this.pwdField.setColors(Constants.inputColor, Constants.inputColor);
		this.pwdField.setHint(Strings.get(107));
		this.pwdField.setValue("");
		this.rechargeLink = new MenuItem("/nowrecharge.png", Strings.get(24));
		this.form.addItem(this.numberField);
		this.form.addItem(this.pwdField);
		this.form.addText(message, ImageTextItem.halfBaseline);
		this.form.setColors(Constants.formColor, Constants.formColor);
		this.form.resetScroll(0);
		this.form.addMenuItem(this.rechargeLink, 2);
		this.addBackMenuItem(form, Strings.get(9));
		this.form.setListener(this);
		TitleBar titleBar = new TitleBar("/3.png", title);
		titleBar.setColors(Constants.titleColor, Constants.titleColor);
		titleBar.setAlignment(3);
		this.form.setTab(titleBar);
		// Constructing this scene shows it at once, because the form is already on the page stack
		// when the constructor returns.
		this.handler.pushPage(this.form);
	}

	public final void handleEvent(Widget source, Container parent) {
		if (parent == this.form) {
			if (source == ScreenManager.EMPTY_ITEM) {
				;
			} else if (source == this.numberField) {
				handler.showInput(Strings.get(80), this.numberField);
			} else if (source == this.pwdField) {
				handler.showInput(Strings.get(80), this.pwdField);
			} else if (source == rechargeLink) {
				String code = this.numberField.getValue();
				String pwd = this.pwdField.getValue();
				// Null and empty inputs are rejected separately for the number and the password,
				// each with its own message.
				if ((code == null) || (code.equals(""))) {
					handler.submitText(Strings.get(64));
				} else if ((pwd == null) || (pwd.equals(""))) {
					handler.submitText(Strings.get(65));
				} else {
					RequestProtocol r = new RequestProtocol("charge");
					// If initUser fails, nothing is sent and ErrorTipScene mode 1 is shown, whose
					// ok leads to HistoryScene.
					if (r.initUser()) {
						r.putString("num", code);
						r.putString("pwd", pwd);
						NetworkManager.getInstance().sendRequest(this, r);
					} else {
						handler.pushPages(new ErrorTipScene(handler, 1).getComponents());
					}
				}

			} else super.handleEvent(source, parent);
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
				String text = r.getValue(ResponseProtocol.ERROR_MESSAGE);
				String code = r.getValue(ResponseProtocol.ERROCODE);
				// Code "2" is checked first and opens ErrorTipScene mode 2, whose ok leads to
				// HistoryScene.
				if (code.equals("2")) {
					handler.pushPages((new ErrorTipScene(handler, 2)).getComponents());
					return;
				}
				// A code that fails isLengthBetween shows the generic text. A passing code with a
				// failing message shows the code itself. Otherwise the server's message is shown
				// as it is.
				if (ResponseProtocol.isLengthBetween(code, 0, Integer.MAX_VALUE)) {
					if (ResponseProtocol.isLengthBetween(text, 0, Integer.MAX_VALUE)) {
						handler.submitText(text);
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
