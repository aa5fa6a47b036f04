/*
 * Paints a label as either a text string or a number. The text constructor sets type 7 and the
 * number constructor sets type 5. paint switches on that type, and type 4 or any other type draws
 * nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemLabel
extends Sprite2
{
	private int amount = 0;
	private Image icon = null;
	public int baseY = 0;
	private int pad = 0;
	public int dy = 0, gravity = 0, dir = 0;
	private String text = null;
	
	
	public ItemLabel (String label, int value)
	{
		super( (byte)7 );
		this.text = label;
		this.amount = value;
	}
	
		
	public ItemLabel (int value, Image picture)
	{
		super( (byte)5 );
		this.amount = value;
		this.icon = picture;
	}
	
	
	public final void paint (Graphics g, int dx, int dy)
	{
		switch (type)
		{
			case 7:
				// For type 7, amount is passed as the text color, drawn over a black outline of 0.
				if (text != null)
					Sprite.drawOutlinedText( g, 0, amount, text, dx, dy, Graphics.BOTTOM | Graphics.HCENTER );
				break;
			
			case 4:
				return;
			
			case 5:
				// draw icon frame, or the number if there is no icon

				if (icon != null)
				{
					Draw.drawNumber( g, icon, amount, dx, dy, Graphics.BOTTOM | Graphics.HCENTER );
				}
				else
				{
					g.setColor( 0 );
					g.drawString( (amount) + "", dx, dy, Graphics.BOTTOM | Graphics.HCENTER );
				}
				break;
				
			default:
				break;
		}
	}
}
