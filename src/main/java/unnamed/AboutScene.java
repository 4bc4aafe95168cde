/*
 * Builds the about page: a scrolling text view with a title made from string 81 and the version,
 * the body text read from the about resource, a back command, and one command that opens an
 * external web address. Events reach handleEvent. The back command goes to the parent container's
 * handling, and any other source except the empty placeholder opens the address.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class AboutScene
        extends ComponentContainer {
    private TextPager aboutView;
    private MenuItem websiteLink = null;

    public AboutScene(ScreenManager handler) {
        super(handler);

        aboutView = new TextPager(Font.getDefaultFont());
        aboutView.setTitle(Strings.get(81) + "1.1.6");
        aboutView.setText(Strings.getInstance().readText("/mAbout.txt"));
        aboutView.setListener(this);

        addBackMenuItem(aboutView, Strings.get(9));
        TitleBar titleBar = new TitleBar("/3.png", Strings.get(81) + "1.1.6");
        titleBar.setAlignment(3);
        titleBar.setColors(Constants.COLOR_TITLE, Constants.COLOR_TITLE);
        aboutView.setTab(titleBar);

        websiteLink = new MenuItem("/questNet.png", Strings.get(141));
        aboutView.addMenuItem(websiteLink, 2);

        initComponent(aboutView, "AboutScene");
    }

    /**
     * The empty placeholder is filtered first, so the final branch treats every other real source
     * that is not the back item as the website command.
     */
    public final void handleEvent(Widget source, Container container) {
        if (source == ScreenManager.EMPTY_ITEM) {
            return;
        }
        else if (source == backMenuItem) {
            super.handleEvent(source, container);
        }
        else {
            ScreenManager.openUrl("http://wap.provider.example");
        }
    }
}
