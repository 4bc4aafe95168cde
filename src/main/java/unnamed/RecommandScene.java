/*
 * Form that takes a phone number and sends a fixed text message to it. Submit stores the number
 * and queues this scene on TaskRunner. When TaskRunner reports 0, onMessage shows a waiting page
 * and hands the number to the SmsSender, which reports back through onMessage with status bits.
 */
package unnamed;

public final class RecommandScene
	extends ComponentContainer
{
	private TextFlowPanel form;

	private MenuItem submitButton;

	private FixedHeightItem spacer;
	private TextInput numberField;

	private SmsSender sender = new SmsSender(this);

	private String phone;

	public RecommandScene(ScreenManager handler) {
		super(handler);

		spacer = new FixedHeightItem(FixedHeightItem.halfHeight);

		numberField = new TextInput("/input.png", null, 3);
		numberField.setHint(Strings.get(105));
		numberField.setValue("");

		submitButton = new MenuItem(Strings.get(13));
		form = new TextFlowPanel(2);
		form.setTitle(Strings.get(3));
		form.addMenuItem(submitButton, 2);
		form.addItem(spacer);
		form.addItem(numberField);
		form.addText(Strings.get(34), ImageTextItem.halfBaseline);
		form.resetScroll(0);

		form.setListener(this);
		addBackMenuItem(form,Strings.get(9));
		TitleBar title = new TitleBar("/3.png", Strings.get(3));
		title.setAlignment(3);
		title.setColors(Constants.titleColor, Constants.titleColor);
		this.form.setTab(title);
		this.initComponent(form,"RecommandScene");
	}

	public final void handleEvent(Widget source, Container parent)
	{
		if (source == ScreenManager.EMPTY_ITEM) {
			;
		}else if (source == submitButton){
			// The number is kept in a field because the send happens later in onMessage, not in
			// this handler.
			phone = numberField.getValue();
			if (ResponseProtocol.isNonEmpty(phone)) {
				TaskRunner.enqueue(this);
			} else {
				handler.submitText(Strings.get(36));
			}
		}else if (source == numberField){
			handler.showInput(Strings.get(80),numberField);
		}else super.handleEvent(source, parent);
	}

	public final void onMessage(int message, Object data)
	{
		if (data == TaskRunner.INSTANCE){
			switch (message){
				case -1:
					break;
				case 0:
					handler.showPage(6144,-1,Strings.get(43),null);
					sender.sendSms(this.phone, Strings.get(35));
					break;
				default:
					break;
			}
		}else if (this.sender == data){
			// The 2 bit and the 4 bit of the sender's status choose between two result messages,
			// and the 2 bit wins when both are set. A status with neither bit shows nothing.
			if ((message & 2) == 2)
				handler.submitText(Strings.get(46));
			else if ((message & 4) == 4)
				handler.submitText(Strings.get(47));
		}
	}
}
