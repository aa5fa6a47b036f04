package unnamed;

import game.MainCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Item Pick Screen
 * Shows an item select menu with detail info panel.
 */

final class ItemPickMenu 
extends Widget
{
	private Vector items = new Vector();
	private ScrollList menu = new ScrollList();
	private ScrollText2 detailBox = new ScrollText2();
	private Skill chosen = null;
	private Character profile = null; 
	
	
	/**
	 * The items come from the profile; with a null profile, items stays empty.
	 */
	public ItemPickMenu (BattleScreen dbHook, Character profile)
	{
		super( Strings.get(38) );
		this.profile = profile;
		
		// add all items to field
		
		if (this.profile != null)
			items = profile.getItems();
	}
	
	
	public final Skill getSelected ()
	{
		return chosen;
	}
	
	
	public final void paint (Graphics g, int x, int y)
	{	
		// repaint background
		
		MainCanvas.fillRect( g, FramedPanel.defaultFillColor, x, y, width, height );
		
		// draw widget components
		
		super.drawChildren( g, x, y );
		
		// draw frame over screen
		
		drawFrame( g, x, y );
	}
	
	
	/**
	 * Assumes getSelectedIndex is in range whenever the list is non-empty.
	 */
	private void refreshDetail ()
	{
		if (items.size() > 0)
		{
			Skill skillObj = (Skill)items.elementAt( menu.getSelectedIndex() );
			detailBox.setText( skillObj.getLabel() );
		}
	}
	
	
	public final void layout ()
	{
		menu.posX = 3;
		menu.posY = 3;
		menu.width = width - 6;
		// The fixed 40 subtracted here is the hint box height set below; change both together.
		menu.height = height - 6 - ColorBars.colorCount - 40;
		
		// build item menu
		
		for (int i = 0; i < items.size(); i++)
		{
			Skill skillObj = (Skill)items.elementAt( i );
			menu.add( skillObj.getText(), skillObj.getValue() + "" );
		}

		// add menu to container
		
		addChild( menu );
		int dy = 3 + menu.height;
		
		// add spacer to container
		
		addSpacer( dy );
		dy += ColorBars.colorCount;
		
		// add flavor text
		
		detailBox.posX = 3;
		detailBox.posY = dy;
		detailBox.width = width - 6;
		detailBox.height = 40;
		addChild( detailBox );
		
		// show initial item detail
		
		refreshDetail();
	}

	
	public final boolean handleKey (int key, int heldKey)
	{
		// scroll detailbox
		
		detailBox.scroll();
		
		// process next key code
		
		switch (key)
		{
			// -7: close menu
			
			case -7:
				return true;
			
			// up key: scroll up
			
			case 50:
				menu.moveUp();
				refreshDetail();
				break;
			
			// select: choose skill
				
			case 53:
				// if an item has been selected, return it
				
				if (items.size() > 0)
				{
					Skill skillObj = (Skill)items.elementAt( menu.getSelectedIndex() );
					
					// ensure skill MP is not greater than caster's
					
					if (skillObj.getValue() > profile.getMp())
					{
						new MessageBox( Strings.get(158), 2000 ).show();
						return false;
					}
					
					// skill is valid: set as chosen and close menu
						
					chosen = skillObj;
					return true;
				}
				break;
			
			// down key: scroll down
			
			case 56:
				menu.moveDown();
				refreshDetail();
				break;
			
			default:
				break;
		}
		
		return false;
	}
	
	
	public final void onShow ()
	{
	}
	
	
	public final void onHide ()
	{
	}
}
