/*
 * Builds a one-field form with a number input, help text, a send entry and a back entry. Sending
 * checks that the number is non-empty and posts a "getpwd" request carrying it as caller through
 * NetworkManager. onMessage then turns the reply into a status text.
 */
package unnamed;

/**
 * Asks the server for the password of the account of a phone number; the server sends it to that
 * number by SMS, and its answer is shown.
 */
public final class GetPwdScene extends ComponentContainer {
	private MenuItem	sendButton;

	private TextInput	numberField;

	private TextFlowPanel	form;

	public GetPwdScene(ScreenManager handler) {
		super(handler);

		sendButton = new MenuItem("/ok.png", Strings.get(30));

		this.form = new TextFlowPanel(-1);
		form.setTitle(Strings.get(29));
		form.addMenuItem(sendButton, 2);
		addBackMenuItem(form, Strings.get(9));

		numberField = new TextInput("/input.png", Strings.get(20), 3);
		numberField.setHint(Strings.get(110));
		form.addItem(numberField);
		form.addText(Strings.get(31), ImageTextItem.halfBaseline);
		form.resetScroll(0);
		form.setListener(this);
		TitleBar title = new TitleBar("/3.png", Strings.get(29));
		form.setTab(title);
		title.setAlignment(3);
		title.setColors(Constants.titleColor, Constants.titleColor);
		this.initComponent(form, "GetPwdScene");
	}

	public final void handleEvent(Widget source, Container parent) {
		if (parent == form) {
			// EMPTY_ITEM events are ignored so they never fall through to the base class handler.
			if (source == ScreenManager.EMPTY_ITEM) {
				;
			} else if (source == sendButton) {
				String number = numberField.getValue();
				if (!ResponseProtocol.isNonEmpty(number)) {
					handler.submitText(Strings.get(112));
				} else {
					RequestProtocol r = new RequestProtocol("getpwd");
					r.putString("caller", number);
					NetworkManager.getInstance().sendRequest(this, r);
				}
			} else if (source == numberField) {
				// Selecting the field opens the text input for it, titled with string 80.
				handler.showInput(Strings.get(80), numberField);
			} else {
				super.handleEvent(source, parent);
			}
		}
	}

	public final void onMessage(int message, Object data) {
		if (data == NetworkManager.getInstance()) {
			ResponseProtocol r = NetworkManager.getInstance().getParsedResponse();
			// A missing reply, or an error code that fails the length check, shows string 114.
			// Otherwise the server's message is shown when there is one, and the raw code when
			// there is none. Every branch ends in submitText, so any reply is reported as text.
			if (r == null || !ResponseProtocol.isLengthBetween(r.getValue(ResponseProtocol.ERROCODE), 0, Integer.MAX_VALUE)) {
				handler.submitText(Strings.get(114));
			} else if (ResponseProtocol.isLengthBetween(r.getValue(ResponseProtocol.ERROR_MESSAGE), 0, Integer.MAX_VALUE)) {
				handler.submitText(r.getValue(ResponseProtocol.ERROR_MESSAGE));
			} else {
				handler.submitText(new StringBuffer("unknow error code : ").append(r.getValue(ResponseProtocol.ERROCODE)).toString());
			}
		}
	}
}
