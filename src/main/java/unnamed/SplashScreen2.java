/*
 * Shows a full-screen title that scrolls up below an optional image or animation. The private
 * constructor sizes the screen and starts scrollY at the screen height. The public constructors
 * pick the kind and the height reserved above the text, which is 128 for an animation. Each
 * handleKey call advances any animation and moves the text up one pixel until it passes the limit,
 * then reports completion. paint draws the picture and the text below it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.MainCanvas;

public final class SplashScreen2 extends FramedPanel
{
	private String title = null;
	private int lineCount = 0;
	private int scrollY = 0;

	/**
	 * kind stays NULL when no picture is given, and paint then draws only the text.
	 */
	private final static byte NULL = -1;
	private final static byte IMAGE = 0;
	private final static byte ANIMATION = 1;

	private byte kind = NULL;
	private Animation animation = null;
	private Image image = null;
	private int imageHeight = 0;
	
	///////////////////////////////////////////////////////////////////////////
	
	public SplashScreen2(String title, Animation animation)
	{
		this(title);
		if (animation != null)
		{
			this.kind = ANIMATION;
			this.animation = animation;
			// A fixed height is reserved for an animation, the same 128 used as its y in paint.
			this.imageHeight = 128;
		}
	}

	public SplashScreen2(String title, Image image)
	{
		this(title);
		if (image != null)
		{
			this.kind = IMAGE;
			this.image = image;
			this.imageHeight = image.getHeight();
		}
	}
	
	private SplashScreen2(String title)
	{
		this.posX = 0;
		this.posY = 0;
		this.width = MainCanvas.screenWidth;
		this.height = MainCanvas.screenHeight;
		
		this.scrollY = this.height;
		
		this.title = title;
		// lineCount holds the wrapped line count of the title.
		this.lineCount = Draw.countLines(title, this.width);
	}
	
	public final boolean handleKey(int key, int heldKey)
	{
		// A null title ends the screen at once, as key -7 does.
		if (this.title == null)
		{
			return true;
		}
		if (key == -7)
		{
			return true;
		}
		if (this.kind == ANIMATION)
		{
			this.animation.advance();
		}
		// posY cancels out. For example, imageHeight 128, line height 16 and 3 lines end once
		// scrollY drops below 80.
		if (this.posY + this.scrollY < this.posY + this.imageHeight - Draw.lineHeight*this.lineCount)
		{
			if (this.kind == ANIMATION)
			{
				// An animation must also be finished. Until then scrollY holds and false is
				// returned.
				return this.animation.isFinished();
			}
			return true;
		}
		this.scrollY--;
		return false;
	}
	
	public final void paint(Graphics g, int x, int y)
	{
		if (this.title == null)
		{
			return;
		}
		
		MainCanvas.fillRect(g, 0, x, y, this.width, this.height);

		switch (this.kind)
		{
		case IMAGE:
			// Images shorter than half the screen are centred at one quarter of its height; taller
			// ones are drawn from the top.
			if (this.image.getHeight() < this.height/2)
			{
				g.drawImage(this.image, this.width/2, this.height/4, Graphics.HCENTER|Graphics.VCENTER);				
			}
			else
			{
				g.drawImage(this.image, this.width/2, 0, Graphics.HCENTER|Graphics.TOP);
			}
			break;
		case ANIMATION:
			this.animation.draw(g, this.width/2, 128);
			break;		
		}

		// The text area starts below the reserved picture height. Its first line is drawn at y +
		// scrollY, so lowering scrollY moves the text up.
		int textY = y + this.imageHeight;
		Draw.drawWrapped(g, this.title, 0xFFFFFF, y + this.scrollY, 0, textY, this.width, this.height - textY);
	}
}
