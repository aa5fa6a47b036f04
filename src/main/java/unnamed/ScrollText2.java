package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scrolling text panel. Text is rendered in solid white
 * and scrolls upward, restarting from the bottom of the
 * panel once it has scrolled out of view.
 */

public final class ScrollText2
extends Widget2
{
	public static int rowHeight = 40;
	
	private int scrollOffset = 0;
	private String text = null;
	private int lineCount = 0;
	
	
	public ScrollText2 ()
	{
		super( 3 );
	}
	

	/**
	 * A new text restarts at offset 0, so it shows from the top.
	 */
	public final void setText (String text)
	{
		this.text = text;
		this.lineCount = Draw.countLines( text, width );
		this.scrollOffset = 0;
	}
	
	
	public final void paint (Graphics g, int x, int y)
	{
		// render scroll text
		
		Draw.drawWrapped( g, text, 0xFFFFFF, (y + scrollOffset), x, y, width, height );
	}
	
	
	public final void scroll ()
	{
		// update scroll offset
		
		if (text != null)
		{
			// The offset drops by one per call. Once it passes -(lineHeight * lineCount), for
			// example -24 with lineHeight 8 and lineCount 3, it jumps to the panel height and the
			// text rises in from the bottom.
			scrollOffset--;
		
			// if we're too far out of the panel bounds, reset
		
			if (scrollOffset < -(Draw.lineHeight * lineCount))
				scrollOffset = height;
		}
	}
}
