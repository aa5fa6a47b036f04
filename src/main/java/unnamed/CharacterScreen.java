/*
 * Shows the equipment screen: a gold line, a menu of equipment slots and a stat panel with five
 * socket squares for the selected item. Row 0 of the menu is an extra entry that calls
 * LevelMenu.purchaseLevel. Every other row comes from GameWorld.instance.getEquipmentSlots(), and
 * that Vector is kept in slots so a row number minus one maps back to a Slot. Key 53 on an item
 * opens a TextPanel of actions: add a socket by spending one item of type 700, fill a socket from
 * the type-9 slots, empty a socket, or show the item's text in a Dialog. onShow loads the icons
 * that paint draws, and onHide drops them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.MainCanvas;

public final class CharacterScreen extends Widget
{
	/**
	 * Slots from the last refreshItemList; menu row i+1 shows element i, because row 0 is the
	 * extra first entry.
	 */
	private Vector slots = new Vector();
	private ScrollList menu = new ScrollList();
	private ScrollText2 infoBox = new ScrollText2();
	/**
	 * Count from countCoins(700); handleKey lowers it by one when a socket is added, and
	 * updateGoldText reads it again.
	 */
	private int gold = 0;

	/**
	 * Size of the stat panel below the top area, computed in layout from the widget size.
	 */
	private int panelWidth = 0;
	private int panelHeight = 0;
	
	private Image atkIcon = null;
	private Image comboIcon = null;
	private Image critIcon = null;
	private Image levelUpIcon = null;
	private Image levelIcon = null;
	private Image defIcon = null;
	private Image spdIcon = null;
	private Image hppIcon = null;
	private Image mppIcon = null;
	private Image[] elementIcons = null;
	/**
	 * Gap between the five 9-pixel socket squares, so five squares and six gaps fill panelWidth.
	 */
	private int slotSpacing = 0;

	/**
	 * Action labels for an item. handleKey dispatches on the chosen label's text against
	 * Strings.get(171) to Strings.get(174), so the array order does not drive the choice; the
	 * Strings.get(70) entry matches no branch.
	 */
	private static String[] menuOptions = {
		Strings.get(171),
		Strings.get(172),
		Strings.get(173),
		Strings.get(174),
		Strings.get(70)
	};
	
	///////////////////////////////////////////////////////////////////////////
	
	public CharacterScreen()
	{
		super(Strings.get(168));
	}
	
	/**
	 * Example: width 176 and height 208 give panelWidth 160, panelHeight 208-6-110-4 = 88 and
	 * slotSpacing (160-45)/6 = 19.
	 */
	public final void layout()
	{
		panelWidth = this.width - 6 - 10;
		panelHeight = this.height - 6 - 110 - 4;
		this.slotSpacing = (this.panelWidth - 5*9) / 6;
		
		this.infoBox.posX = 3;
		this.infoBox.posY = 3;
		this.infoBox.width = this.width - 3;
		this.infoBox.height = Draw.lineHeight;
		this.addChild(this.infoBox);
		this.updateGoldText();

		int xPad = 3;
		int y = 3 + this.infoBox.height;
		// The menu starts below the info line, ColorBars.colorCount pixels under the spacer.
		this.addSpacer(y);
		y += ColorBars.colorCount;
		
		this.menu.posX = xPad;
		this.menu.posY = y;
		this.menu.width = this.width - xPad*2;
		// The menu fills the height left above the stat panel and its 3-pixel margin.
		this.menu.height = this.height - 3 - panelHeight - y;
		this.refreshItemList();
		this.addChild(this.menu);
		this.getSelectedItem(); 
	}
	
	/**
	 * Counts the coins again on each call, so the line matches the world after purchases or
	 * removals made elsewhere.
	 */
	private void updateGoldText()
	{
		this.gold = GameWorld.instance.countCoins(700);
		StringBuffer buffer = new StringBuffer();
		buffer.append("#00ff00");
		buffer.append(Strings.get(169));
		buffer.append(":#0000ff");
		buffer.append(this.gold);
		this.infoBox.setText(buffer.toString());
	}
	
	/**
	 * Rebuilds every row: row 0 is Strings.get(216) with no detail, then one row per slot with the
	 * item's text and Strings.get(170) followed by its use count. It also replaces slots, which
	 * keeps getSelectedItem aligned with the rows.
	 */
	private void refreshItemList()
	{
		this.menu.clear();
		this.menu.add(Strings.get(216), null);
		this.slots = GameWorld.instance.getEquipmentSlots();
		for (int i = 0; i < this.slots.size(); i++)
		{
			Slot slot = (Slot)this.slots.elementAt(i);
			// Each slot's item is cast to ItemContainer, so any other type there throws
			// ClassCastException.
			ItemContainer item = (ItemContainer)slot.item;			
			this.menu.add(item.getText(), Strings.get(170) + item.getUseCount());
		}		
	}
	
	public final void paint(Graphics g, int x, int y)
	{
		int originX = x;
		this.drawFrame(g, x, y);
		super.drawChildren(g, x, y);
		// Null when row 0 or no row is selected; only the empty panel is drawn then.
		ItemContainer item = this.getSelectedItem();

		// The panel sits 112 pixels below the top and is centred horizontally.
		y += 110 + 2;
		x += (this.width - this.panelWidth)/2;		
		Widget.drawScrollButton(g, x, y, this.panelWidth + 2, this.panelHeight + 2);
		
		if (item != null)
		{
			x += 3;
			// The second column starts half the widget width to the right of the first; each of
			// the three rows is one levelIcon height tall.
			int col2 = x + this.width/2;
			int elementY = 0;
			// Type 2 items are read as MapObject, with getX, getY and getZ shown beside the
			// attack, combo and crit icons; any other item is cast to CharacterUnit.
			if (item.type == 2)
			{
				MapObject wep = (MapObject)item;

				g.drawImage(this.atkIcon, x, y, Graphics.LEFT|Graphics.TOP);
				Draw.drawNumber(g, ResourceManager.cursorImage, wep.getX(), x + this.atkIcon.getWidth(), y + this.atkIcon.getHeight()/2, Graphics.LEFT|Graphics.VCENTER);

				g.drawImage(this.levelUpIcon, col2, y, Graphics.LEFT|Graphics.TOP);
				Draw.drawNumber(g, ResourceManager.cursorImage, wep.getUseCount(), col2 + this.levelUpIcon.getWidth(), y + this.levelUpIcon.getHeight()/2, Graphics.LEFT|Graphics.VCENTER);

				y += this.levelIcon.getHeight();
				g.drawImage(this.comboIcon, x, y, Graphics.LEFT|Graphics.TOP);
				Draw.drawNumber(g, ResourceManager.cursorImage, wep.getY(), x + this.comboIcon.getWidth(), y + this.comboIcon.getHeight()/2, Graphics.LEFT|Graphics.VCENTER);

				g.drawImage(this.levelIcon, col2, y, Graphics.LEFT|Graphics.TOP);
				Draw.drawNumber(g, ResourceManager.cursorImage, wep.definition.level, col2 + this.levelIcon.getWidth(), y + this.levelIcon.getHeight()/2, Graphics.LEFT|Graphics.VCENTER);
				
				y += this.levelIcon.getHeight();
				g.drawImage(this.critIcon, x, y, Graphics.LEFT|Graphics.TOP);
				Draw.drawNumber(g, ResourceManager.cursorImage, wep.getZ(), x + this.critIcon.getWidth(), y + this.critIcon.getHeight()/2, Graphics.LEFT|Graphics.VCENTER);
				
				elementY = y + this.levelIcon.getHeight();
			}
			else
			{
				CharacterUnit wearable = (CharacterUnit)item;
				
				g.drawImage(this.defIcon, x, y, Graphics.LEFT|Graphics.TOP);
				Draw.drawNumber(g, ResourceManager.cursorImage, wearable.getMaxHp(), x + this.atkIcon.getWidth(), y + this.atkIcon.getHeight()/2, Graphics.LEFT|Graphics.VCENTER);

				g.drawImage(this.levelUpIcon, col2, y, Graphics.LEFT|Graphics.TOP);
				Draw.drawNumber(g, ResourceManager.cursorImage, wearable.getUseCount(), col2 + this.levelUpIcon.getWidth(), y + this.levelUpIcon.getHeight()/2, Graphics.LEFT|Graphics.VCENTER);

				y += this.levelIcon.getHeight();
				g.drawImage(this.spdIcon, x, y, Graphics.LEFT|Graphics.TOP);
				Draw.drawNumber(g, ResourceManager.cursorImage, wearable.template.maxValue, x + this.comboIcon.getWidth(), y + this.comboIcon.getHeight()/2, Graphics.LEFT|Graphics.VCENTER);

				g.drawImage(this.levelIcon, col2, y, Graphics.LEFT|Graphics.TOP);
				Draw.drawNumber(g, ResourceManager.cursorImage, wearable.template.kind, col2 + this.levelIcon.getWidth(), y + this.levelIcon.getHeight()/2, Graphics.LEFT|Graphics.VCENTER);
				
				y += this.levelIcon.getHeight();
				g.drawImage(this.hppIcon, x, y, Graphics.LEFT|Graphics.TOP);
				Draw.drawNumber(g, ResourceManager.cursorImage, wearable.template.value, x + this.critIcon.getWidth(), y + this.critIcon.getHeight()/2, Graphics.LEFT|Graphics.VCENTER);

				g.drawImage(this.mppIcon, col2, y, Graphics.LEFT|Graphics.TOP);
				Draw.drawNumber(g, ResourceManager.cursorImage, wearable.template.minValue, col2 + this.levelIcon.getWidth(), y + this.levelIcon.getHeight()/2, Graphics.LEFT|Graphics.VCENTER);
				
				elementY = y + this.levelIcon.getHeight();
			}

			// The socket row starts one gap plus one square in from the left edge, and each square
			// moves on by slotSpacing + 9.
			x = originX + this.slotSpacing + 9;
			// Drops the row by half of the panel height not used by the three stat rows; for
			// example (88 - 3*16)/2 = 20.
			elementY += (this.panelHeight - 3*this.levelIcon.getHeight())/2;
			// With no socket array, all five squares are drawn grey and empty.
			if (item.slots == null)
			{
				g.setColor(0x464451);
				for (int i = 0; i < 5; i++)
				{
					Draw.drawSquare(g, x, elementY, 9);
					x += this.slotSpacing + 9;
				}				
			}
			else
			{
				for (int i = 0; i < 5; i++)
				{
					g.setColor(0x464451);
					Draw.drawSquare(g, x, elementY, 9);
					// Positions past the item's socket count stay plain grey squares. A filled
					// socket draws the icon for its effect code, and an empty one adds a small
					// white square.
					if (i < item.slots.length)
					{
						if (item.slots[i] != null)
						{
							// elementIcons is indexed by position in ItemEffect.codes, the same
							// order onShow loaded them in.
							int index = ItemEffect.indexOfCode(item.slots[i].base.effectCode);
							g.drawImage(this.elementIcons[index], x, elementY, Graphics.HCENTER|Graphics.VCENTER);
						}
						else
						{
							g.setColor(0xFFFFFF);
							Draw.drawSquare(g, x, elementY, 4);
						}
					}
					x += this.slotSpacing + 9;
				}
			}
		}
	}
	
	/**
	 * Keys 50 and 56 move the selection up and down, and 53 acts on it; every key returns false.
	 */
	public final boolean handleKey(int key, int heldKey)
	{
		switch (key)
		{
		case 50:
			this.menu.moveUp();
			break;
		case 53:
			// Row 0 is the purchase entry, not an item.
			if (this.menu.getSelectedIndex() == 0)
			{
				if (LevelMenu.purchaseLevel(1))
				{
					this.updateGoldText();
				}
				break;
			}
			ItemContainer item = this.getSelectedItem();
			if (item != null)
			{
				TextPanel panel = new TextPanel(menuOptions, 4, 1, true);
				panel.show();
				// The result is read right after show(), and only a result of 0 goes on to match
				// the chosen label.
				if (panel.getResult() == 0)
				{
					String str = panel.getSelectedText();
					if (str.equals(Strings.get(171)))
					{
						// Adding a socket is refused when the item is full. When no coins remain,
						// a purchase is offered instead.
						if (item.isFull())
						{
							new MessageBox(Strings.get(175), 2000).show();
							break;
						}
						if (this.gold <= 0)
						{
							new MessageBox(Strings.get(176), 2000).show();
							if (LevelMenu.purchaseLevel(1))
							{
								this.updateGoldText();
							}
							break;
						}
						// Spends one type-700 item, mirrors it in gold, adds the socket, then
						// rebuilds the rows and the gold line so the new counts show.
						GameWorld.instance.removeItem(700, 1);
						this.gold--;
						item.addSlot();
						this.refreshItemList();
						this.updateGoldText();
					}
					else if (str.equals(Strings.get(172)))
					{
						// Equipping and unequipping both require a positive use count and a socket array.
						if (item.getUseCount() <= 0 || item.slots == null)
						{
							new MessageBox(Strings.get(177), 2000).show();
							break;
						}
						// The candidates are the type-9 slots, each listed by its item's toString.
						// The chosen slot's item is cast to ItemEffect for equip.
						Vector elements = GameWorld.instance.getSlotsOfType(9);
						if (elements.size() == 0)
						{
							new MessageBox(Strings.get(179), 2000).show();
							break;
						}
						
						String[] list = new String[elements.size()];
						for (int i = 0; i < list.length; i++)
						{
							list[i] = ((Slot)elements.elementAt(i)).item.toString();
						}
						panel = new TextPanel(list, 4, 1, true);
						panel.show();
						if (panel.getResult() == 0)
						{
							Slot slot = (Slot)elements.elementAt(panel.getSelectedIndex());
							
							// One row per socket, with empty sockets labelled Strings.get(178), so
							// the chosen row is the socket index passed to equip.
							list = new String[item.slots.length];
							for (int i = 0; i < list.length; i++)
							{
								if (item.slots[i] == null)
								{
									list[i] = Strings.get(178);
								}
								else
								{
									list[i] = item.slots[i].getText();
								}
							}
							panel = new TextPanel(list, 4, 1, true);
							panel.show();
							
							if (panel.getResult() == 0)
							{
								int resultCode = item.equip((ItemEffect)slot.item, panel.getSelectedIndex());
								// A nonzero code from equip is shown by name through
								// GameWorld.getStatusName.
								if (resultCode != 0)
								{
									new MessageBox(GameWorld.getStatusName(resultCode), 2000).show();
								}
							}
						}
					}
					else if (str.equals(Strings.get(173)))
					{
						if (item.getUseCount() <= 0 || item.slots == null)
						{
							new MessageBox(Strings.get(177), 2000).show();
							break;
						}
						
						String[] list = new String[item.slots.length];
						for (int i = 0; i < list.length; i++)
						{
							if (item.slots[i] == null)
							{
								list[i] = Strings.get(178);
							}
							else
							{
								list[i] = item.slots[i].toString();
							}
						}
						panel = new TextPanel(list, 4, 1, true);
						panel.show();
						
						if (panel.getResult() == 0)
						{
							int resultCode = item.unequip(panel.getSelectedIndex());
							// Any negative code shows the status name for -3, in a MessageBox
							// given -1L rather than 2000.
							if (resultCode < 0)
							{
								new MessageBox(GameWorld.getStatusName(-3), -1L).show();
							}
						}
					}
					else if (str.equals(Strings.get(174)))
					{
						TextScreen2 screen = new TextScreen2(item.getText(), item.getLabel());
						// The dialog spans the full width and three quarters of the screen height,
						// starting one eighth of the way down.
						Dialog dialog = new Dialog(screen, 
							0, 
							MainCanvas.screenHeight / 8, 
							MainCanvas.screenWidth, 
							MainCanvas.screenHeight * 3/4);
						dialog.show();
					}
				}
			}
			break;
		case 56:
			this.menu.moveDown();
			break;
		}
		
		return false;
	}
	
	/**
	 * Loads every icon paint draws, plus one element icon per ItemEffect.codes entry named
	 * b<code>.png, so elementIcons lines up with indexOfCode.
	 */
	public final void onShow()
	{
		this.updateGoldText();
		ResourcePack pack = ResourcePack.open("/i.pak");
		this.atkIcon = pack.getImage("atk.png");
		this.comboIcon = pack.getImage("combo.png");
		this.critIcon = pack.getImage("crit.png");
		this.levelUpIcon = pack.getImage("levelup.png");
		this.levelIcon = pack.getImage("level.png");
		this.defIcon = pack.getImage("def.png");
		this.spdIcon = pack.getImage("spd.png");
		this.hppIcon = pack.getImage("hpp.png");
		this.mppIcon = pack.getImage("mpp.png");
		
		this.elementIcons = new Image[ItemEffect.codes.length];
		for (int i = 0; i < this.elementIcons.length; i++)
		{
			this.elementIcons[i] = pack.getImage("b" + ItemEffect.codes[i] + ".png");
		}
	}
	
	/**
	 * Releases the images. paint dereferences them when an item is selected, so it relies on
	 * onShow having run since.
	 */
	public final void onHide()
	{
		this.atkIcon = null;
		this.comboIcon = null;
		this.critIcon = null;
		this.levelUpIcon = null;
		this.levelIcon = null;
		this.defIcon = null;
		this.spdIcon = null;
		this.hppIcon = null;
		this.mppIcon = null;
		this.elementIcons = null;
	}
	
	/**
	 * Maps the menu row back to a slot: row 0 and rows past slots give null. For example, row 3
	 * gives element 2.
	 */
	private ItemContainer getSelectedItem()
	{
		int index = this.menu.getSelectedIndex() - 1;

		if (index < 0 || index >= this.slots.size())
		{
			return null;
		}
		Slot slot = (Slot)this.slots.elementAt(index);
		return (ItemContainer)slot.item;
	}
}
