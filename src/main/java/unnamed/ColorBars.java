/*
 * Draws one horizontal line per border colour shared with FramedPanel, stacked one pixel apart, so
 * the widget's height equals the colour count.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColorBars extends Widget2
{
	private static int[] colors;
	public static final int colorCount;

	static
	{
		colors = FramedPanel.borderColors;
		colorCount = colors.length;
	}

	public ColorBars()
	{
		super(5);
		height = colorCount;
	}

	public final void paint(Graphics gfx, int x, int y)
	{
		int localWidth = this.width;
		int localX = x;
		int localY = y;
		Graphics graphics = gfx;

		for (int i = 0; i < colors.length; i++)
		{
			graphics.setColor(colors[i]);
			// Each line runs from x to x + width inclusive, so it covers width + 1 pixels.
			graphics.drawLine(localX, localY + i, localX + localWidth, localY + i);
		}

	}
}
