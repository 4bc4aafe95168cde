package unnamed;

import javax.microedition.lcdui.Font;

public final class HelpScene extends ComponentContainer {
	private TextPager	helpText;

	public HelpScene(ScreenManager handler) {
		super(handler);
		this.helpText = new TextPager(Font.getDefaultFont());
		helpText.setTitle(Strings.get(6));
		addBackMenuItem(helpText, Strings.get(9));
		helpText.setListener(this);

		Rect r = handler.getContentRect();
		helpText.setSize(r.width, 0);
		helpText.setText(Strings.getInstance().readText("/help.txt"));
		TitleBar title = new TitleBar("/3.png", Strings.get(6));
		title.setAlignment(3);
		title.setColors(Constants.titleColor, Constants.titleColor);
		helpText.setTab(title);
		this.initComponent(helpText, "HelpScene");
	}

	public final void handleEvent(Widget source, Container parent) {
		if (source == ScreenManager.EMPTY_ITEM) {
			;
		} else if (source == backMenuItem) {
			super.handleEvent(source, parent);
		} else {
			// the first character of a link's text marks its kind
			StringBuffer link = new StringBuffer(((ImageTextItem) source).getText());
			char type = link.charAt(0);
			link.deleteCharAt(0);
			switch (type) {
				case '\u0001':
					if (link.toString().indexOf("tel:") == -1) {
						link.insert(0, "tel:");
					}
					break;
				case '\u0002':
					if (link.toString().indexOf("http://") == -1 && link.toString().indexOf("https://") == -1) {
						link.insert(0, "http://");
					}
					break;
			}
			ScreenManager.openUrl(link.toString());
		}
	}
}
