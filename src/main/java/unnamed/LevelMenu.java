package unnamed;

import game.MainCanvas;
import game.MainMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LevelMenu
extends Widget
{
	private static Vector completedLevels = new Vector();
	public static boolean level3Done = false;
	public static boolean level9Done = false;
	public static boolean level10Done = false;
	private static boolean level7Done = false;
	public static boolean level4Done = false;
	public static boolean level5Done = false;
	
	private static String noFundsMessage = Strings.get(220);
	private static String successMessage = Strings.get(221);
	public static String[] levelNames = { Strings.get(232), Strings.get(243), Strings.get(253), Strings.get(254), Strings.get(255), Strings.get(256), Strings.get(257), Strings.get(258), Strings.get(222), Strings.get(223), Strings.get(224) };
	private static String[] levelKeys = { Strings.get(225), Strings.get(226), Strings.get(227), Strings.get(228), Strings.get(229), Strings.get(230), Strings.get(231), Strings.get(233), Strings.get(234), Strings.get(235), Strings.get(236) };
	private Vector labels = new Vector();
	private Vector values = new Vector();
	
	private static int[] randomIds = 
	{
		308,	313,	323,	333,	338,
		343,	353,	358,	363,	368,
		373,	378,	383,	388,	393,
		398,	403,	408
	};
	
	/**
	 * Picks one of the 18 ids in randomIds; Draw.randomInt must return 0..length-1 here, or the
	 * array read throws.
	 */
	private static ItemEffect randomReward ()
	{
		final int rand = Draw.randomInt( randomIds.length );
		final int id = randomIds[rand];
		return ResourceManager.getItemEffect( id );
	}
	
	
	/**
	 * Title comes from Strings entry 244; the entries are added in layout, not here.
	 */
	public LevelMenu ()
	{
		super( Strings.get(244) );
	}
	
	private ScrollList menu = new ScrollList();
	private ScrollText2 detailBox = new ScrollText2();
	/**
	 * Height of the hint box under the list. For example, if Draw.lineHeight is 8, this is 8 * 5 / 2 =
	 * 20 pixels.
	 */
	private static int hintHeight = (Draw.lineHeight * 5) / 2;
	private int flipPhase = 0;
	
	
	public final void paint (Graphics g, int x, int y)
	{
		super.drawChildren( g, x, y );
	}
	
	public final void layout ()
	{
		menu.posX = 3;
		menu.posY = 3;
		menu.width = width - 6;
		// The list takes what is left after the 3-pixel borders, the hint box and the color bar
		// spacer, so the three stack to fill the widget.
		menu.height = height - 6 - hintHeight - ColorBars.colorCount;
		
		// add unvisited levels to menu
		
		if (!level3Done) { menu.add( Strings.get(237), null ); labels.addElement( levelNames[3] ); values.addElement( new Integer( 3 )); }
		// The menu, labels and values stay parallel: entry i of the list shows a Strings text,
		// labels[i] is its hint and values[i] is the level passed on select. Entries are added in
		// this order, so list indexes do not match level numbers.
		if (!level10Done) { menu.add( Strings.get(238), null ); labels.addElement( levelNames[10] ); values.addElement( new Integer( 10 )); }
		if (!level9Done) { menu.add( Strings.get(239), null ); labels.addElement( levelNames[9] ); values.addElement( new Integer( 9 )); }
		if (!level5Done) { menu.add( Strings.get(240), null ); labels.addElement( levelNames[5] ); values.addElement( new Integer( 5 )); }
		// Levels 6 and 2 are always listed; the others drop out once their done flag is set.
		menu.add( Strings.get(241), null ); labels.addElement( levelNames[6] ); values.addElement( new Integer( 6 ));
		menu.add( Strings.get(242), null ); labels.addElement( levelNames[2] ); values.addElement( new Integer( 2 ));

		// add menu to container
		
		addChild( menu );
		// The spacer starts right under the list, and the hint box starts right under the spacer.
		int dy = 3 + menu.height;
		
		// add spacer to container
		
		addSpacer( dy );
		dy += ColorBars.colorCount;

		// add detailBox to container
		
		detailBox.posX = 3;
		detailBox.posY = dy;
		detailBox.width = width - 6;
		detailBox.height = hintHeight;
		addChild( detailBox );
		
		showSelectedHint();
	}
	
	
	/**
	 * Does nothing when the list index falls outside labels, so an empty or unset selection leaves
	 * the old hint on screen.
	 */
	private void showSelectedHint ()
	{
		// get item index
		
		int index = menu.getSelectedIndex();
		
		// if invalid index, return
		
		if (index < 0 || index >= labels.size())
			return;
		
		// show associated hint
		
		String hint = (String)labels.elementAt( index );
		detailBox.setText( hint );
	}
	
	
	public final boolean handleKey (int key, int heldKey)
	{
		// toggle scroll phase

		flipPhase = 1 - flipPhase;
		
		// scroll info text
		
		if (flipPhase == 1)
			detailBox.scroll();

		// Keys 50, 56 and 53 match the Canvas keypad codes for 2, 8 and 5: up, down and select.
		switch (key)
		{
			case 50:
				menu.moveUp();
				showSelectedHint();
				break;
			
			case 56:
				menu.moveDown();
				showSelectedHint();
				break;

			case 53:
				// get select menu item
				
				final int index = menu.getSelectedIndex();
				
				// if an invalid selection, return
				
				if (index < 0 || index >= values.size())
					break;
				
				// get current level/code
				
				final Integer levelObj = (Integer)values.elementAt( index );
				final int level = levelObj.intValue();
				
				// special case: toggle functionality
				
				if (level == 7)
				{
					// Level 7 goes through toggleFeature, so once it is bought, selecting it again
					// flips sound instead of charging.
					toggleFeature();
					break;
				}
				
				// else, process level item
				
				purchaseLevel( level );
				break;
				
			default:
				break;
		}

		// Always false, so this menu never closes itself from a key press.
		return false;
	}
	
	
	/**
	 * Before level 7 is bought, this runs the purchase and turns sound on only if it goes through;
	 * a cancel returns with no message and no change. After that, each call flips
	 * ResourceManager.soundEnabled.
	 */
	public static void toggleFeature ()
	{
		// determine whether to toggle or enable
		
		boolean sound = false;
		
		if (level7Done)
			sound = !ResourceManager.soundEnabled;
		else
		{
			// if canceled, return 
			
			if (!purchaseLevel( 7 ))
				return;
			
			// else, enable sounds
			
			sound = true;
		}
		
		// ensure resource manager setting is identical
		
		ResourceManager.soundEnabled = sound;
		
		// show completed message
		
		if (sound)
			new MessageBox( Strings.get(214) + Strings.get(75), 2000 ).show();
		else
			new MessageBox( Strings.get(214) + Strings.get(76), 2000 ).show();
	}
	

	public final void onShow ()
	{
	}
	
	
	public final void onHide ()
	{
	}
	

	/**
	 * Every branch runs in the same order: name box, confirm, inventory check, billing, then
	 * rewards. The checks come before billing so a purchase is never charged when its reward would
	 * be refused. Returns true on success, and also when a one-time level is already owned. Any
	 * true result saves state. Levels outside 0..10 return false.
	 */
	public static boolean purchaseLevel (int level)
	{
		boolean changed = false;
		
		switch (level)
		{
			case 0:
				{
					new MessageBox( LevelMenu.levelNames[0], -1 ).show();
					boolean go = TextPanel.confirm( true );
					
					// if confirmation canceled, return
					
					if (!go)
						return changed;

					// if not enough inventory room, return

					if (GameWorld.instance.countEmptySlots() < 2)
					{
						// Two free slots are needed because a success adds both the random reward
						// and item 18.
						new MessageBox( Strings.get(247), -1 ).show();
						return changed;
					}
	
					// else, query IAP service
				
					go = requestPurchase( 0 );
					
					if (go)
					{
						GameWorld.instance.addItemStack( randomReward(), 1 );
						GameWorld.instance.addItem( 18, 3 );
					
						new MessageBox( Strings.get(248), 2000 ).show();
					}
					
					changed = go;
				}
				break;
				
			case 1:
				{
					new MessageBox( LevelMenu.levelNames[1], -1 ).show();
					boolean go = TextPanel.confirm( true );
					
					// if confirmation canceled, return
					
					if (!go)
						return changed;
					
					// if no items in inventory, return
					
					if (GameWorld.instance.isInventoryEmpty())
					{
						new MessageBox( Strings.get(251), -1 ).show();
						return changed;
					}
					
					// else, query IAP service
					
					go = requestPurchase( 1 );
					
					if (go)
					{
						GameWorld.instance.addItem( 700, 8 );
						new MessageBox( LevelMenu.successMessage, 2000 ).show();
					}
					
					changed = go;
				}
				break;
			
			case 2:
				{
					new MessageBox( LevelMenu.levelNames[2], -1 ).show();
					boolean go = TextPanel.confirm( true );
					
					// if confirmation canceled, return
					
					if (!go)
						return changed;
					
					// if no items in inventory, return
					
					if (GameWorld.instance.isInventoryEmpty())
					{
						new MessageBox( LevelMenu.noFundsMessage, -1 ).show();
						return changed;
					}
					
					// else, query IAP service
					
					go = requestPurchase( 2 );

					if (go)
					{
						GameWorld.instance.setGold( 10000 );
						GameWorld.instance.addItemStack( randomReward(), 1 );
						
						new MessageBox( LevelMenu.successMessage, 2000 ).show();
					}
					
					changed = go;
				}
				break;
				
			// LEVEL 3
			
			case 3:
				// Already owned: only a notice is shown, but changed is still true, so the state
				// is saved again.
				if (level3Done)
				{
					new MessageBox( Strings.get(249), -1 ).show();
					changed = true;
				}
				else
				{
					new MessageBox( LevelMenu.levelNames[3], -1 ).show();
					boolean go = TextPanel.confirm( true );
					
					// if confirmation canceled, return
					
					if (!go)
						return changed;
					
					// if no items in inventory, return
					
					if (GameWorld.instance.isInventoryEmpty())
					{
						new MessageBox( LevelMenu.noFundsMessage, -1 ).show();
						return changed;
					}
					
					// else, query IAP service
					
					go = requestPurchase( 3 );
					
					if (go)
					{
						GameWorld.instance.addItemStack( randomReward(), 1 );
						
						level3Done = true;
						new MessageBox( LevelMenu.successMessage, 2000 ).show();
					}
					
					changed = go;
				}
				break;
			
			// LEVEL 4
				
			case 4:
				{
					new MessageBox( LevelMenu.levelNames[4], -1 ).show();
					boolean go = TextPanel.confirm( true );
					
					// if confirmation canceled, return
					
					if (!go)
						return changed;
					
					// else, query IAP service
					
					go = requestPurchase( 4 );
					
					if (go)
					{
						// Level 4 has no done check and no inventory check, so it can be bought
						// again each time.
						level4Done = true;
						new MessageBox( LevelMenu.successMessage, 2000 ).show();
					}
					
					changed = go;
				}
				break;

			// LEVEL 5
				
			case 5:
				if (level5Done)
				{
					new MessageBox( Strings.get(250), -1 ).show();
					changed = true;
				}
				else
				{
					new MessageBox( LevelMenu.levelNames[5], -1 ).show();
					boolean go = TextPanel.confirm( true );
					
					// if confirmation canceled, return
					
					if (!go)
						return changed;
					
					// if no items in inventory, return
					
					if (GameWorld.instance.isInventoryEmpty())
					{
						new MessageBox( LevelMenu.noFundsMessage, -1 ).show();
						return changed;
					}
					
					// else, query IAP service
					
					go = requestPurchase( 5 );
					
					if (go)
					{
						level5Done = true;
					
						GameWorld.instance.addItemStack( randomReward(), 1 );
						new MessageBox( LevelMenu.successMessage, 2000 ).show();
					}
					
					changed = go;
				}
				break;
			
			// LEVEL 6
				
			case 6:
				{
					new MessageBox( LevelMenu.levelNames[6], -1 ).show();
					boolean go = TextPanel.confirm( true );
					
					// if confirmation canceled, return
					
					if (!go)
						return changed;
					
					// if no items in inventory, return
					
					if (GameWorld.instance.isInventoryEmpty())
					{
						new MessageBox( LevelMenu.noFundsMessage, -1 ).show();
						return changed;
					}
					
					// else, query IAP service
					
					go = requestPurchase( 6 );
					
					if (go)
					{
						GameWorld.instance.addItemStack( randomReward(), 1 );
						
						// for each party member...
						
						final short[][] skillTable = ResourceManager.loadSkillTable();
						
						// Each active unit gets five levelUp calls, using the row of the skill
						// table picked by that unit's id.
						for (int i = 0; i < GameWorld.instance.activeUnits.length; i++)
							for (int j = 0; j < 5; ++j)
								GameWorld.instance.activeUnits[i].levelUp( skillTable[GameWorld.instance.activeUnits[i].id] );
								
						
						// show success dialog
						
						new MessageBox( LevelMenu.successMessage, 2000 ).show();
					}
					
					changed = go;
				}
				break;

			// LEVEL 7
				
			case 7:
				{
					new MessageBox( LevelMenu.levelNames[7], -1 ).show();
					boolean go = TextPanel.confirm( true );
					
					// if confirmation canceled, return
					
					if (!go)
						return changed;
					
					// if no items in inventory, return
					
					if (GameWorld.instance.isInventoryEmpty())
					{
						new MessageBox( LevelMenu.noFundsMessage, -1 ).show();
						return changed;
					}
					
					// else, query IAP service
					
					go = requestPurchase( 7 );
					
					if (go)
					{
						GameWorld.instance.addItemStack( randomReward(), 1 );
						// The flag is set only after billing succeeds; toggleFeature relies on it
						// to switch from buying to toggling.
						level7Done = true;
						
						new MessageBox( LevelMenu.successMessage, 2000 ).show();
					}
					
					changed = go;
				}
				break;
				
			// LEVEL 8
				
			case 8:
				{
					new MessageBox( LevelMenu.levelNames[8], -1 ).show();
					boolean go = TextPanel.confirm( true );
					
					// if confirmation canceled, return
					
					if (!go)
						return changed;
					
					// if no items in inventory, return
					
					if (GameWorld.instance.isInventoryEmpty())
					{
						new MessageBox( LevelMenu.noFundsMessage, -1 ).show();
						return changed;
					}
					
					// else, query IAP service
					
					go = requestPurchase( 8 );
					
					if (go)
					{
						GameWorld.instance.addItemStack( randomReward(), 1 );
						
						new MessageBox( LevelMenu.successMessage, 2000 ).show();
					}
					
					changed = go;
				}
				break;
				
			// LEVEL 9
				
			case 9:
				if (level9Done)
				{
					new MessageBox( Strings.get(245), -1 ).show();
					changed = true;
				}
				else
				{
					new MessageBox( LevelMenu.levelNames[9], -1 ).show();
					boolean go = TextPanel.confirm( true );
					
					// if confirmation canceled, return
					
					if (!go)
						return changed;
					
					// if no items in inventory, return
					
					if (GameWorld.instance.isInventoryEmpty())
					{
						new MessageBox( LevelMenu.noFundsMessage, -1 ).show();
						return changed;
					}
					
					// else, query IAP service
					
					go = requestPurchase( 9 );
					
					if (go)
					{
						level9Done = true;
						
						GameWorld.instance.addItemStack( randomReward(), 1 );
						
						// show success message
						
						new MessageBox( LevelMenu.successMessage, 2000 ).show();
					}
					
					changed = go;
				}
				break;
				
			// LEVEL 10
				
			case 10:
				if (level10Done)
				{
					new MessageBox( Strings.get(246), -1 ).show();
					changed = true;
				}
				else
				{
					new MessageBox( LevelMenu.levelNames[10], -1 ).show();
					boolean go = TextPanel.confirm( true );
					
					// if confirmation canceled, return
					
					if (!go)
						return changed;
					
					// if no items in inventory, return
					
					if (GameWorld.instance.isInventoryEmpty())
					{
						new MessageBox( LevelMenu.noFundsMessage, -1 ).show();
						return changed;
					}
					
					// else, query IAP service
					
					go = requestPurchase( 10 );
					
					if (go)
					{
						level10Done = true;
						GameWorld.instance.addItemStack( randomReward(), 1 );
						
						new MessageBox( LevelMenu.successMessage, 2000 ).show();
					}
					
					changed = go;
				}
				break;
		}
		
		// Saving only on change keeps a cancelled or failed purchase from writing the record.
		if (changed)
			saveState();
		
		return changed;
	}
	
	
	/**
	 * The index picks the product key in levelKeys (11 entries, 0..10); anything else fails before
	 * billing is called.
	 */
	private static boolean requestPurchase (int index)
	{
		// if invalid index, fail call

		if (index < 0 || index >= levelKeys.length)
			return false;
		
		// query billing service
		
		boolean go = Billing.request( MainMIDlet.instance, MainCanvas.instance, levelKeys[index], "0119", (index + ""), "0", 200, false );
		
		// A sale is recorded only when the request succeeds.
		if (go)
			Billing.record( index + "", 0 );
		
		// clear frame and return
		
		MainCanvas.clearScreen( MainCanvas.graphics );
		// The frame is flushed whether or not the purchase went through.
		MainCanvas.instance.flushGraphics();
		
		return go;
	}
	
	
	/**
	 * This is the same flow as purchaseLevel, but it is keyed by the given name and item id, not
	 * levelKeys. It sets no flag and does not save state.
	 */
	public static boolean purchaseItem (String name, int itemId)
	{
		new MessageBox( name, -1 ).show();
		boolean go = TextPanel.confirm( true );
		
		// if confirmation canceled, return
		
		if (!go)
			return false;
		
		// if no items in inventory, return
		
		if (GameWorld.instance.isInventoryEmpty())
		{
			new MessageBox( LevelMenu.noFundsMessage, -1 ).show();
			return false;
		}
		
		go = Billing.request( MainMIDlet.instance, MainCanvas.instance, name, "0119", (itemId + ""), "0", 200, false );
		
		if (go)
			Billing.record( itemId + "", 0 );
		
		// clear frame and return
		
		MainCanvas.clearScreen( MainCanvas.graphics );
		MainCanvas.instance.flushGraphics();
		
		if (go)
		{
			ItemEffect random = randomReward();
			GameWorld.instance.addItemStack( random, 1 );
		
			new MessageBox( LevelMenu.successMessage, 2000 ).show();
		}
		
		return go;
	}
	
	
	public static boolean saveState ()
	{
		// Byte layout: six booleans, then a count byte, then one byte per completed level.
		// loadState reads the fields in this exact order, so the two must change together.
		ByteArrayOutputStream byteout = new ByteArrayOutputStream();
		DataOutputStream dataout = new DataOutputStream( byteout );
		
		try
		{
			dataout.writeBoolean( LevelMenu.level5Done );
			dataout.writeBoolean( LevelMenu.level3Done );
			dataout.writeBoolean( LevelMenu.level9Done );
			dataout.writeBoolean( LevelMenu.level7Done );
			dataout.writeBoolean( LevelMenu.level4Done );
			dataout.writeBoolean( LevelMenu.level10Done );

			// write total completed levels
			
			final int total = LevelMenu.completedLevels.size();
			// The count is a single byte, so the list must stay under 128 entries; above that it
			// reads back negative and loadState restores none.
			dataout.writeByte( (byte)total );
			
			// for each completed level...
			
			for (int i = total - 1; i >= 0; --i)
			{
				final Integer level = (Integer)LevelMenu.completedLevels.elementAt( i );
				dataout.writeByte( level.byteValue() );
			}
			
			// write record
			
			Draw.writeRecord( "fml_gil_pl", byteout.toByteArray() );
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			Draw.close( byteout );
	    	Draw.close( dataout );
		}
		
		return true;
	}
	
	
	/**
	 * With no record, the flags keep their current values. A short record throws part way, so
	 * flags read before the end are set and the rest are left as they were.
	 */
	public static void loadState ()
	{
		// attempt to read record
		
		byte[] record = Draw.readRecord( "fml_gil_pl" );
		
		// if nonexistent record, abort load operation
		
		if (record == null)
			return;

		// initialize stream objects
		
		ByteArrayInputStream bytein = new ByteArrayInputStream( record );
		DataInputStream datain = new DataInputStream( bytein );

		try
		{
			LevelMenu.level5Done = datain.readBoolean();
			LevelMenu.level3Done = datain.readBoolean();
			LevelMenu.level9Done = datain.readBoolean();
			LevelMenu.level7Done = datain.readBoolean();
			LevelMenu.level4Done = datain.readBoolean();
			LevelMenu.level10Done = datain.readBoolean();
			
			// read total levels
			
			final int total = (int)datain.readByte();
			
			// for each level...
			
			for (int i = 0; i < total; ++i)
			{
				// get level index
				
				int level = (int)datain.readByte();
				
				// save level
				
				LevelMenu.markCompleted( level );
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
    	{
			Draw.close( bytein );
	    	Draw.close( datain );
    	}
	}
	
	
	/**
	 * Duplicates are ignored, so reloading a record never grows the list.
	 */
	public static void markCompleted (int level)
	{
		if (!isCompleted( level ))
			completedLevels.addElement( new Integer( level ) );
	}
	
	
	
	public static boolean isCompleted (int level)
	{
		// check if level is completed
		
		for (int i = completedLevels.size() - 1; i >= 0; --i)
		{
			Integer value = (Integer)completedLevels.elementAt( i );
			
			// if level found, return true
			
			if (value.intValue() == level)
				return true;
		}
		
		// else, return failure
		
		return false;
	}
}
