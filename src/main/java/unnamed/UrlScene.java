package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The page the start opens when it was given a web address (the setting ndipcall.url): the address
 * as a link, which hands it to the phone's browser; string 157 stands in when none is set.
 */
public final class UrlScene extends ComponentContainer {
	private TextPager	linkBox;

	public UrlScene(ScreenManager handler) {
		super(handler);
		linkBox = new TextPager(Font.getDefaultFont());
		linkBox.setTitle(Strings.get(61));
		linkBox.setText("<http>" + Constants.setting("ndipcall.url", Strings.get(157)) + "</http>");
		addBackMenuItem(linkBox, Strings.get(9));
		linkBox.setListener(this);
		TitleBar title = new TitleBar("/3.png", Strings.get(61));
		title.setAlignment(3);
		title.setColors(Constants.titleColor, Constants.titleColor);
		linkBox.setTab(title);
		initComponent(linkBox, "UrlScene");
	}

	public final void handleEvent(Widget source, Container parent) {
		if (source == ScreenManager.EMPTY_ITEM) {
			;
		} else if (source == backMenuItem) {
			super.handleEvent(source, parent);
		} else {
			ScreenManager.openUrl(((ImageTextItem) source).getText().substring(1));
		}
	}
}
