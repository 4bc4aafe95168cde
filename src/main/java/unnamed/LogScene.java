/*
 * Builds a maintenance page that shows the log text and offers several menu actions: request the
 * balance, clear the log, log memory figures and run the collector, back up or restore contacts
 * through a ContactScene, toggle the divider flag in preference byte 1, and open the network test
 * page. Backup and restore sit in one submenu, and the divider toggle and network test sit in
 * another. handleEvent acts only on events whose parent is the log pager.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class LogScene extends ComponentContainer {
	private TextPager	logBox;
	private MenuItem	balanceButton;
	private MenuItem	clearButton;
	private MenuItem	gcButton;
	private MenuItem	dividerToggle;
	private ContactScene	contactScene;
	private MenuItem	networkMenu;
	private MenuItem	netTestButton;
	private MenuItem	contactsMenu;
	private MenuItem	backupItem;
	private MenuItem	restoreItem;
	private Preferences	settings;

	public LogScene(ScreenManager handler) {
		super(handler);

		this.logBox = new TextPager(Font.getDefaultFont());
		this.balanceButton = new MenuItem(Strings.get(117));
		this.clearButton = new MenuItem(Strings.get(100));
		this.gcButton = new MenuItem(Strings.get(72));
		this.dividerToggle = new MenuItem(Strings.get(25));
		this.netTestButton = new MenuItem(Strings.get(132));
		settings = Preferences.getInstance();
		// Created once in the constructor so that backup and restore can both reuse it through
		// requestAccess. It is not pushed as a page here.
		this.contactScene = new ContactScene(handler, null);

		this.contactsMenu = new MenuItem(Strings.get(27));
		this.backupItem = new MenuItem(Strings.get(101));
		this.restoreItem = new MenuItem(Strings.get(102));
		contactsMenu.setChildren(new MenuItem[] { backupItem, restoreItem }, "/subMenu.png");
		this.networkMenu = new MenuItem(Strings.get(69));
		networkMenu.setChildren(new MenuItem[] { dividerToggle, netTestButton }, "/subMenu.png");
		logBox.setTitle(Strings.get(28));
		logBox.setText(Logger.INSTANCE.toString());
		logBox.addMenuItem(balanceButton, 2);
		logBox.addMenuItem(clearButton, 2);
		logBox.addMenuItem(gcButton, 2);
		logBox.addMenuItem(contactsMenu, 2);
		logBox.addMenuItem(networkMenu, 2);
		addBackMenuItem(logBox, Strings.get(9));
		logBox.setListener(this);
		this.initComponent(logBox, "LogScene");

	}

	public final void handleEvent(Widget source, Container parent) {
		if (parent == logBox) {
			if (source == ScreenManager.EMPTY_ITEM) {
				;
			} else if (source == balanceButton) {
				HomeScene.requestBalance();
			} else if (source == clearButton) {
				Logger.clear();
				// The pager holds a copy of the log text made at construction, so it is reloaded
				// from the cleared log and the page is redrawn.
				logBox.setText(Logger.INSTANCE.toString());
				handler.showCurrentPage();
			} else if (source == gcButton) {
				Runtime runtime = Runtime.getRuntime();
				// Logs free and total memory before the collection runs, for example "GC
				// 120000:512000".
				Logger.log(0, new StringBuffer("GC ").append(Long.toString(runtime.freeMemory())).append(":").append(Long.toString(runtime.totalMemory())).toString(), null, 0);
				System.gc();
			} else if (source == backupItem) {
				if (FileStorage.isSupported()) contactScene.requestAccess(1);
				else handler.submitText(Strings.get(103));
			} else if (source == restoreItem) {
				if (FileStorage.isSupported()) contactScene.requestAccess(2);
				else handler.submitText(Strings.get(103));
			} else if (source == dividerToggle) {
				// When bit 0x10 of preference byte 1 is set, the divider is off. A set bit is
				// cleared and the divider enabled, and a clear bit is set and the divider
				// disabled. For example, 0x13 becomes 0x03 and enables the divider. The byte is
				// then saved.
				byte current = settings.getByte(1);
				byte neu;
				if ((current & 0x10) == 16) {
					neu = (byte) (current & ~0x10);
					handler.setDividerEnabled(true);
				} else {
					neu = (byte) (current | 0x10);
					handler.setDividerEnabled(false);
				}
				settings.setByte(1, neu);
				settings.save();
			} else if (source == netTestButton) {
				handler.pushPages(new NetTestScene(handler).getComponents());
			} else {
				super.handleEvent(source, parent);
			}
		}
	}
}
