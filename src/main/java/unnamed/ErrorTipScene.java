/*
 * Shows a one-page tip whose text is chosen by a mode number from 0 to 3, and sends its ok button
 * to a step that depends on the mode. The constructor calls showTip once to build the pager with
 * an ok item and a back item. handleEvent then reads the same mode to choose where ok leads, while
 * back and other items go to the base container.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class ErrorTipScene extends ComponentContainer {
	private MenuItem	okButton;
	private int		mode	= -1;

	private TextPager	messageBox;

	public ErrorTipScene(ScreenManager handler, int mode) {
		super(handler);
		this.mode = mode;
		switch (mode) {
			case 0:
				showTip(Strings.get(41), Strings.get(15), Strings.get(16), Strings.get(17));
				break;
			case 1:
				showTip(Strings.get(41), Strings.get(84), Strings.get(16), Strings.get(17));
				break;
			case 2:
				showTip(Strings.get(41), Strings.get(50), Strings.get(16), Strings.get(17));
				break;
			case 3:
				// Mode 3 adds the current log text after a newline and uses different ok and back
				// labels than the other modes.
				showTip(Strings.get(41), new StringBuffer(String.valueOf(Strings.get(119))).append("\n").append(Logger.INSTANCE.toString()).toString(), Strings.get(131), Strings.get(9));
				break;
		}
	}

	public final void handleEvent(Widget source, Container parent) {
		if (parent == messageBox) {
			if (source == ScreenManager.EMPTY_ITEM) {
				;
			} else if (source == okButton) {
				switch (mode) {
					case 0:
						// Modes 0 to 2 pop this tip page before pushing the next scene, so the tip
						// does not stay beneath it. Mode 3 leaves the tip open and only requests
						// the balance.
						handler.popPages(1, false);
						handler.pushPages((new GetPwdScene(handler)).getComponents());
						break;
					case 1:
					case 2:
						handler.popPages(1, false);
						handler.pushPages((new HistoryScene(handler, null)).getComponents());
						break;
					case 3:
						HomeScene.requestBalance();
						break;
				}
			} else {
				super.handleEvent(source, parent);
			}
		}
	}

	private void showTip(String title, String message, String ok, String cancel) {
		this.okButton = new MenuItem("/ok.png", ok);

		this.messageBox = new TextPager(Font.getDefaultFont());
		this.messageBox.setTitle(title);
		this.messageBox.setText(message);
		this.messageBox.addMenuItem(okButton, 2);
		this.addBackMenuItem(messageBox, cancel);
		this.messageBox.setListener(this);
		this.initComponent(messageBox, "ErrorTipScene");
	}
}
