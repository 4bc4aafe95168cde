/*
 * Shows the member level page: four disabled rows, each an icon with a level name, followed by the
 * hint text passed in. HomeScene takes that text from the USER_SELLTEL value of a getbusiness
 * reply. On this page only the back item reacts to events. onMessage quits on a status bar message
 * with bit 4 set and handles NetworkManager replies the way the other scenes do, although this
 * page sends no request of its own.
 */
package unnamed;

import ralreren.j2me.main.NdIpCallMIDlet;

public final class MemberLevelScene extends ComponentContainer {

	private ImageTextItem basicMemberLabel; // 注册会员(非Vip)
	private ImageTextItem goldMemberLabel; // 金牌会员(Vip1)
	private ImageTextItem diamondMemberLabel; // 钻石会员(Vip2)
	private ImageTextItem platinumMemberLabel; // 金钻会员(Vip3)
    private TextFlowPanel memberList;

	public MemberLevelScene(final ScreenManager screenManager, 
			final String hintText) {
		super(screenManager);
		this.memberList = new TextFlowPanel(-1);
		this.memberList.setTitle("会员说明");
		// One Divider instance is set as the parent of all four rows.
		final Divider divider = new Divider(this);
		this.basicMemberLabel		= new ImageTextItem("/vip_00.png", "注册会员      ");
		this.goldMemberLabel 		= new ImageTextItem("/vip_11.png", "金牌会员(VIP1)");
		this.diamondMemberLabel 	= new ImageTextItem("/vip_12.png", "钻石会员(VIP2)");
		this.platinumMemberLabel    = new ImageTextItem("/vip_13.png", "金钻会员(VIP3)");
		
		this.basicMemberLabel.setAlignment(5);
		this.goldMemberLabel.setAlignment(5);
		this.diamondMemberLabel.setAlignment(5);
		this.platinumMemberLabel.setAlignment(5);
		
		this.basicMemberLabel.setEnabled(false);
		this.goldMemberLabel.setEnabled(false);
		this.diamondMemberLabel.setEnabled(false);
		this.platinumMemberLabel.setEnabled(false);
		
		this.basicMemberLabel.setColors(Constants.textColor, Constants.textColor);
		this.goldMemberLabel.setColors(Constants.textColor, Constants.textColor);
		this.diamondMemberLabel.setColors(Constants.textColor, Constants.textColor);
		this.platinumMemberLabel.setColors(Constants.textColor, Constants.textColor);
		
		this.basicMemberLabel.setParent(divider);
		this.goldMemberLabel.setParent(divider);
		this.diamondMemberLabel.setParent(divider);
		this.platinumMemberLabel.setParent(divider);
		
		this.memberList.addItem(this.basicMemberLabel);
		this.memberList.addItem(this.goldMemberLabel);
		this.memberList.addItem(this.diamondMemberLabel);
		this.memberList.addItem(this.platinumMemberLabel);
		// The hint text is placed below the four rows with alignment 3.
		this.memberList.addText(hintText, 3);
		this.memberList.setParent(new GradientBox(0xf2f2f2, 0xf2f2f2,
				0));
		this.addBackMenuItem(this.memberList, Strings.get(9));
		this.memberList.setListener(this);
		final TitleBar titleBar = new TitleBar("/3.png", "会员说明");
		titleBar.setAlignment(3);
		titleBar.setColors(Constants.COLOR_BORDER, Constants.COLOR_BORDER);
		this.memberList.setTab(titleBar);
		this.initComponent(this.memberList, "ShowNumberScene");
	}

	public final void handleEvent(final Widget w, final Container c) {
		if (c == this.memberList) {
			// EMPTY_ITEM and null events are dropped before the back item check.
			if (w == ScreenManager.EMPTY_ITEM || w == null) {
				return;
			}
			// Only the back item is passed to the super class. Other widgets are ignored.
			if (w == this.backMenuItem) {
				super.handleEvent(w, c);
				return;
			}
		}
	}

	public final void onMessage(final int type, final Object source) {
		if (source == this.handler.getStatusBar()) {
			if ((type & 4) == 4) {
				NdIpCallMIDlet.quit();
			}
		} else if (source == NetworkManager.getInstance()) {
			final NetworkManager n = NetworkManager.getInstance();
			try {
				final ResponseProtocol m;
				if ((m = n.getParsedResponse()) == null) {
					this.handler.submitText(Strings
							.get(114));
				} else {
					final String error = m.getValue(ResponseProtocol.ERROR_MESSAGE);
					final String code = m.getValue(ResponseProtocol.ERROCODE);
					// Code 2 is checked before the length check and opens ErrorTipScene type 2.
					// Other codes show the server's error text or the raw code, and a code that
					// fails the check shows message 114.
					if (code.equals("2")) {
						this.handler.pushPages(new ErrorTipScene(this.handler,
								2).getComponents());
					} else if (ResponseProtocol.isLengthBetween(code, 0, Integer.MAX_VALUE) == true) {
						if (ResponseProtocol.isLengthBetween(error, 0, Integer.MAX_VALUE)) {
							this.handler.submitText(error);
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
		}
	}
}
