/*
 * Holds wrapped text and a line offset for scrolling. setText counts wrapped lines for the width
 * less 6 pixels. scrollUp and scrollDown keep the offset between 0 and lineCount minus the visible
 * rows. paint draws the text shifted up by the offset, adding a scroll bar in the 6-pixel strip
 * when the text does not all fit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollText extends Widget2
{
	private int scrollOffset = 0;
	public int color = 0xFFFFFF;

	private String text = null;
	private int lineCount = 0;
	
	///////////////////////////////////////////////////////////////////////////
	
	public ScrollText()
	{
		super(1);
	}
	
	public final void setText(String text)
	{
		this.text = text;
		
		// width must be set before this call, since the line count uses it.
		this.lineCount = Draw.countLines(text, this.width - 6);
	}
	
	public final void scrollUp()
	{
		if (this.scrollOffset > 0)
		{
			this.scrollOffset--;
		}
	}
	
	public final void scrollDown()
	{
		if (this.text == null)
		{
			return;
		}
		
		// Example: height 48, lineHeight 16 and 5 lines allow offsets 0 to 2.
		int visible = this.height / Draw.lineHeight;
		if (this.scrollOffset + visible < this.lineCount)
		{
			this.scrollOffset++;
		}
	}
	
	public final void paint(Graphics g, int x, int y)
	{
		if (this.text == null)
		{
			return;
		}
		
		int rowsFit = this.height / Draw.lineHeight;
		// A height under one line draws nothing.
		if (rowsFit == 0)
		{
			return;
		}
		
		boolean drawScroller = (rowsFit < this.lineCount);

		int offsetY = y - this.scrollOffset * Draw.lineHeight;
		
		Draw.drawWrapped(g, this.text, this.color, offsetY, x, y, this.width - 6, this.height);

		if (drawScroller)
		{
			Draw.drawScrollBar(g, this.lineCount, this.scrollOffset, rowsFit, x + this.width - 6, y, this.height);
		}
	}
}
