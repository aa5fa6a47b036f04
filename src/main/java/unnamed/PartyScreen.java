/*
 * Draws a framed party overview: one Character panel per active unit, stacked 51 pixels apart, and
 * the party gold beside a money icon. onShow takes a head image from each active unit and loads
 * the icons from /i.pak, and paint relies on them. onHide drops them all. Keys are all ignored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PartyScreen extends Widget
{
	/**
	 * Filled in onShow with one entry per activeUnits element; paint indexes it by the same
	 * position.
	 */
	private Image[] portraits = null;
	private Image levelIcon = null;
	private Image moneyIcon = null;
	private Image expIcon = null;
	private Image hpIcon = null;
	private Image mpIcon = null;
	private int topMargin = 5;
	private int leftOffset = 5;

	///////////////////////////////////////////////////////////////////////////
	
	public PartyScreen()
	{
		super("");
	}
	
	public final void layout()
	{
		// Centres a 170-pixel column of panels; for example, width 176 gives an offset of 3.
		this.leftOffset = (this.width - 170)/2;
	}

	public final void onHide()
	{
		this.portraits = null;
		this.levelIcon = null;
		this.moneyIcon = null;
		this.expIcon = null;
		this.hpIcon = null;
		this.mpIcon = null;
	}

	public final void onShow()
	{
		this.portraits = new Image[GameWorld.instance.activeUnits.length];
		for (int i = 0; i < this.portraits.length; i++)
		{
			Character c = GameWorld.instance.activeUnits[i];
			this.portraits[i] = c.getHeadImage();
		}
		
		ResourcePack pack = ResourcePack.open("/i.pak");
		this.levelIcon = pack.getImage("level.png");
		this.moneyIcon = pack.getImage("money.png");
		this.expIcon = pack.getImage("exp2.png");
		this.hpIcon = pack.getImage("hp.png");
		this.mpIcon = pack.getImage("mp.png");
	}

	public final void paint(Graphics g, int x, int y)
	{
		g.setColor(FramedPanel.defaultFillColor);
		g.fillRect(x, y, this.width, this.height);
		FramedPanel.drawBorder(g, FramedPanel.borderColors, x, y, this.width, this.height);
		
		int panelX = x + this.leftOffset;
		int panelY = y + this.topMargin;
		for (int i = 0; i < GameWorld.instance.activeUnits.length; i++)
		{
			Character c = GameWorld.instance.activeUnits[i];
			c.drawFullPanel(g, panelX, panelY, this.portraits[i], this.expIcon, this.hpIcon, this.mpIcon, this.levelIcon);
			
			panelY += 51;
		}
		
		// Halves the space left under three 50-pixel rows and their margins, and measures that up
		// from the bottom. Example: height 208 and topMargin 5 leave (208-165)/2 = 21, so the gold
		// line sits 21 pixels above the bottom edge.
		y = y + this.height - (this.height - (this.topMargin + 50)*3)/2;
		// The icon and the number both start at the horizontal centre rather than being centred on
		// it.
		g.drawImage(this.moneyIcon, x + this.width/2, y, Graphics.LEFT|Graphics.VCENTER);
		Draw.drawNumber(g, ResourceManager.cursorImage, GameWorld.instance.gold, x + this.width/2 + this.moneyIcon.getWidth() + 2, y, Graphics.LEFT|Graphics.VCENTER);
	}
	
	public final boolean handleKey(int key, int heldKey)
	{
		return false;
	}
}
