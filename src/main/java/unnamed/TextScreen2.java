/*
 * Shows a block of text in one scroll panel inset 3 pixels on each side of the widget. layout
 * sizes the panel from width and height and gives it the text. handleKey switches on heldKey,
 * scrolls on 2 and 8, and returns true only for -7.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextScreen2
extends Widget
{
	private String text = null;
	private ScrollText panel2 = new ScrollText();
	
	
	public TextScreen2 (String name, String rawText)
	{
		super( name );
		text = rawText;
		
		panel2.color = 0x463830;
	}
	
	
	public final void paint (Graphics g, int x, int y)
	{
		super.drawChildren( g, x, y );
	}
	
	
	public final void layout ()
	{
		panel2.posX = 3;
		panel2.posY = 3;
		
		panel2.width = width - 6;
		panel2.height = (height - 6);
		
		panel2.setText( text );
		
		addChild( panel2 );
	}
	
	
	public final boolean handleKey (int key, int heldKey)
	{
		switch (heldKey)
		{
			case -7:
				return true;
			
			case Canvas.KEY_NUM2:
				panel2.scrollUp();
				break;
			
			case Canvas.KEY_NUM8:
				panel2.scrollDown();
				break;
				
			default:
				break;
		}
		
		// else, return failure
		
		return false;	
	}
	

	public final void onShow ()
	{
	}
	
	
	public final void onHide ()
	{
	}
}
