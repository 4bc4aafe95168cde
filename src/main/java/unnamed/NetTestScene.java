/*
 * Network test page that sends a balance request through each of four server entries in turn and
 * shows a numbered log with the newest line first. Start clears the log and tests entry 0.
 * startTest builds an HttpClient and queues this scene on TaskRunner, whose onMessage then runs or
 * cancels the request. onData logs each outcome and moves to the next entry until all entries are
 * done or the test is cancelled.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class NetTestScene
	extends ComponentContainer
	implements DataListener
{
	private TextPager logBox = new TextPager(Font.getDefaultFont());

	private StringBuffer logBuffer = new StringBuffer("");
	private String title = Strings.get(132);

	private MenuItem startButton;
	private MenuItem stopButton
;
	private MenuItem backButton;
	private MenuItem copyButton;
	private int index = 0;
	/**
	 * Each row holds a name, a proxy and a label. startTest logs the name and passes the proxy as
	 * the only host, using an empty string when the proxy is empty.
	 */
	private String[][] servers = {
			{"cmwap", Constants.setting("ndipcall.proxy", "http://10.0.0.172:80"), Strings.get(37)},
			{"uniwap", Constants.setting("ndipcall.proxy", "http://10.0.0.172:80"), Strings.get(38)},
			{"ctwap", Constants.setting("ndipcall.proxy", "http://10.0.0.200:80"), Strings.get(39)},
			{"other", "", Strings.get(40)}};
	private HttpClient tester = null;
	private char newline = '\n';
	private int counter = 0;

	public NetTestScene(ScreenManager handler) {
		super(handler);
		logBox.setTitle(title);
		startButton = new MenuItem(Strings.get(133));
		stopButton = new MenuItem(Strings.get(134));
		backButton = new MenuItem(Strings.get(9));
		copyButton = new MenuItem(Strings.get(131));
		showMenu(0,this.logBox);
		logBox.setListener(this);
		this.initComponent(logBox,"NetTestScene");
	}

	/**
	 * Mode 1 is the running mode, and any other mode shows the idle menu. Copy is added only when
	 * the page is idle and the log is non-empty, and then the menu is redrawn.
	 */
	private void showMenu(int mode,Container parent){
		parent.clearMenu();
		switch(mode){
			case 1:
			parent.addMenuItem(stopButton,1);
			break;
			default:
			parent.addMenuItem(startButton, 2);
			parent.addMenuItem(backButton,1);
		}
		if(logBuffer.length()!=0&&mode!=1){
			parent.addMenuItem(copyButton,2);
		}
		handler.showMenu();
	}

	public final void handleEvent(Widget source, Container parent)
	{
		if (parent == this.logBox) {
			if (source == startButton) {
				showMenu(1,this.logBox);
				index = 0;
				if (this.logBuffer.length() > 0) {
					this.logBuffer.delete(0, this.logBuffer.length());
				}
				this.counter = 0;
				startTest(0,this.servers[0]);
			}else if(source==stopButton){
				// Cancelling also stops onData from moving to the next entry, because it checks
				// isCancelled before each startTest.
				tester.cancel();
				showMenu(0,this.logBox);
			}else if(source==backButton){
				handler.popPage();
			}else if (((source == copyButton) && (this.logBuffer != null)) && (this.logBuffer.length() != 0)) {
				// Copy sends the collected log text through queryBalanceWithLog.
				NetworkManager.getInstance().queryBalanceWithLog(this.logBuffer.toString());
			}

		}
	}
	public final void onMessage(int message, Object from)
	{
		if (from == TaskRunner.INSTANCE) {
			switch (message) {
				case -1:
					this.tester.cancel();
					break;
				case 0:
					this.tester.request();
					break;
				default:
					break;
			}
		}
	}

	private void startTest(int index, String[] testItem) {
		RequestProtocol r = new RequestProtocol("balance");
		// The request body is the balance request as Base64-encoded JSON, passed in the "request"
		// parameter.
		String body = Base64Codec.encode(r.toJson());
		tester = (new RequestBuilder()).create();
		RequestBuilder builder = tester.createBuilder();
		builder.setPath("dosql.aspx");
		builder.setHost(Constants.setting("ndipcall.server", "server.example"));
		builder.setParams("request", body);
		builder.setListener(this);
		appendLog(new StringBuffer("begin test ").append(testItem[0]).toString());
		// A second builder from the same client receives the proxy as its single host. The client
		// is only requested later, when TaskRunner reports 0 to onMessage.
		builder = tester.createBuilder();
		String proxy = testItem[1];
		if ((proxy == null) || (proxy.length() <= 0)) {
			proxy = "";
		}
		builder.setHosts(new String[]{proxy});
		TaskRunner.enqueue(this);
	}

	public final void onData(int code, byte[] data) {
		switch (code) {
			case 8:
				appendLog("user cancel");
				break;
			case 4:
				appendLog("user not allow to access net");
				break;
			case 1:
				appendLog(new StringBuffer("success data:").append(Utf8Codec.decode(data)).toString());
				appendLog("-------------");

				// Success and failure advance the same way. With four entries, index reaching 4
				// ends the run and restores the idle menu. Otherwise the next entry starts, unless
				// the client was cancelled.
				index += 1;
				if (index == servers.length) {
					showMenu(0,this.logBox);
					break;
				}

				if (!tester.isCancelled()) {
					startTest(index,servers[index]);
					break;
				}

				break;
			case 2:
				appendLog("excutor return fail status");
				appendLog("-------------");

				index += 1;
				if (index == servers.length) {
					showMenu(0,this.logBox);
					break;
				}

				if (!tester.isCancelled()) {
					startTest(index,servers[index]);
					break;
				}

				break;
		}
	}

	public final void onState(int status) {
		switch (status) {
			case 0:
				appendLog("init excutor");
				break;
			case 1:
				appendLog("close excutor");
				break;
			case 10:
				appendLog("start send data");
				break;
			case 11:
				appendLog("end send data");
				break;
			case 20:
				appendLog("start recive data");
				break;
			case 21:
				appendLog("end recive data");
				break;
			case 100:
				appendLog("china mobile charge hint,and retry");
				break;
			case 101:
				appendLog("connection fail,and retry");
				break;
		}
	}

	private void appendLog(String s) {
		// The counter wraps to 0 after Integer.MAX_VALUE - 1, so line numbers stay non-negative.
		// Each line is prepended, so the pager shows the newest line first.
		counter = (counter + 1) % Integer.MAX_VALUE;
		logBuffer.insert(0, new StringBuffer(String.valueOf(counter)).append(":").append(s).append(newline).toString());
		this.logBox.setText(logBuffer.toString());
		this.handler.showCurrentPage();
	}
}
