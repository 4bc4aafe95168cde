/*
 * Text page that shows tip config value 1, with a back item and a recharge item. handleEvent
 * passes every event to the base container first. The recharge item then pops this page, selects
 * index 2 and redraws the current page.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class SkillScene extends ComponentContainer {
	private TextPager	box;
	private MenuItem	rechargeLink	= null;

	public SkillScene(ScreenManager handler) {
		super(handler);

		box = new TextPager(Font.getDefaultFont());
		box.setTitle(Strings.get(2));
		box.setText(TipConfig.getInstance().getValue(1));
		box.setTextColor(Constants.textColor);
		box.setListener(this);

		TitleBar title = new TitleBar("/3.png", Strings.get(2));
		box.setTab(title);
		title.setAlignment(3);
		title.setColors(Constants.titleColor, Constants.titleColor);
		addBackMenuItem(box, Strings.get(9));
		this.rechargeLink = new MenuItem("/nowrecharge.png", Strings.get(24));
		box.addMenuItem(rechargeLink, 2);
		this.initComponent(box, "SkillScene");
	}

	public final void handleEvent(Widget source, Container parent) {
		// The base handler runs even for the recharge item, before the page is popped.
		super.handleEvent(source, parent);
		if (source == this.rechargeLink) {
			this.handler.popPage();
			handler.setSelected(2);
			handler.showCurrentPage();
		}
	}
}
