package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A <code>Widget</code> that draws a horizontal line at the bottom of
 * each recent call item.
 */
final class MakeCallDivider extends Widget
{
	MakeCallDivider(final MakeCallScene scene)
	{
	}

	/**
	 * Paint a simple Line at the bottom of the Widget.
	 */
	public final void paint(final Graphics g)
	{
		g.setColor(0xe6e8fa);
		// Drawn one pixel above the bottom edge. measure returns 0, so the line takes no height of
		// its own.
		g.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width, bounds.y + bounds.height - 1);
	}

	/**
	 * The line takes no space of its own. */
	public final int measure(final int w, final int h)
	{
		return 0;
	}

	/**
	 * No action.  */
	protected final void onLevelChanged()
	{
	}

}
