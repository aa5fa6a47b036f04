/*
 * Shows the party's items on an inventory screen with four tabs, and lets the player use or drop
 * the selected stack. layout places a scroll list and an info box below a tab row, then
 * refreshItems fills the list from GameWorld for the current tab. The items vector and itemList
 * rows must stay index-aligned, because handleKey and refreshInfo read the selected row's index
 * back into the vector. Keypad 4 and 6 cycle tabs, 2 and 8 move the selection, and 5 opens a menu
 * whose choice edits the stack, the list and the world inventory together.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class InventoryPanel extends Widget
{
	private ScrollList itemList;
	private Vector items;
	private ScrollText2 infoBox;
	/**
	 * Two and a half text lines; for example, lineHeight 12 gives 30, which is used as the info
	 * box height.
	 */
	private static int rowHeight = Draw.lineHeight * 5 / 2;
	private int tabIndex;
	private int tabWidth;
	/**
	 * Tab order sets the cycling order, and refreshItems and handleKey pick behaviour by comparing
	 * these label texts.
	 */
	private static final String[] tabLabels = {Strings.get(193), Strings.get(140), Strings.get(194), Strings.get(195)};
	/**
	 * A chosen option is matched by its text against Strings.get(196) and Strings.get(197); any
	 * other option does nothing.
	 */
	private static String[] useOptions = {Strings.get(196), Strings.get(197), Strings.get(70)};
	private static String[] dropOptions = {Strings.get(70), Strings.get(197)};

	public InventoryPanel()
	{
		super(Draw.loadImage("/m_bag.png"));
		itemList = new ScrollList();
		items = new Vector();
		infoBox = new ScrollText2();
		tabIndex = 0;
		tabWidth = 0;
	}

	public final void layout()
	{
		// The tab row takes a 3 px margin plus one text line, and a spacer of ColorBars.colorCount
		// pixels follows it.
		int curY = 3 + Draw.lineHeight;
		addSpacer(curY);
		curY += ColorBars.colorCount;

		refreshItems();
		itemList.posX = 3;
		itemList.posY = curY;
		itemList.width = width - 6;

		// The list gets whatever height remains. For example, height 200, lineHeight 12 and 4
		// colours give curY 19, and the list height is 200 - 19 - 3 - 30 - 4 = 144.
		itemList.height = height - curY - 3 - rowHeight - ColorBars.colorCount;
		addChild(itemList);
		curY += itemList.height;
		addSpacer(curY);
		curY += ColorBars.colorCount;

		infoBox.posX = 3;
		infoBox.posY = curY;
		infoBox.width = width - 6;

		infoBox.height = rowHeight;
		addChild(infoBox);

		refreshInfo();
		// tabWidth is set only here, so paint draws zero-width tabs until layout has run. For
		// example, width 176 gives 170 / 4 = 42.
		tabWidth = (width - 6) / tabLabels.length;
	}

	private void refreshItems()
	{
		items.removeAllElements();
		itemList.clear();
		itemList.reset();

		if (tabLabels[tabIndex].equals(Strings.get(193)))
		{
			items = GameWorld.instance.getSlotsOfType(1);
		}
		else if (tabLabels[tabIndex].equals(Strings.get(140)))
		{
			items = GameWorld.instance.getEquipmentSlots();
		}
		else if (tabLabels[tabIndex].equals(Strings.get(194)))
		{
			items = GameWorld.instance.getSlotsOfType(9);
		}
		else if (tabLabels[tabIndex].equals(Strings.get(195)))
		{
			items = GameWorld.instance.getSlotsOfType(8);
		}

		for (int i = 0; i < items.size(); i++)
		{
			Slot entry = (Slot) items.elementAt(i);
			// Each row shows the item text with the stack count as its second column.
			itemList.add(entry.item.getText(), String.valueOf(entry.count));
		}

		refreshInfo();
	}

	public final void paint(Graphics gfx, int x, int y)
	{
		// Inactive tabs are drawn in the loop; the active tab is painted afterwards in its own
		// colours over its slot.
		gfx.setColor(13940368);
		gfx.fillRect(x, y, width, height);
		int localX = x + 3;

		for (int i = 0; i < tabLabels.length; i++)
		{
			if (i != tabIndex)
			{
				gfx.setColor(13940368);
				gfx.fillRect(localX, y + 3, tabWidth, Draw.lineHeight);
				gfx.setColor(4601904);
				gfx.drawString(tabLabels[i], localX + tabWidth / 2, y + 3, Graphics.TOP | Graphics.HCENTER);
			}

			localX += tabWidth;
		}

		gfx.setColor(7625795);
		gfx.fillRect(x + 3 + tabWidth * tabIndex, y + 3, tabWidth, Draw.lineHeight);
		gfx.setColor(16375686);
		gfx.drawString(tabLabels[tabIndex], x + 3 + tabWidth * tabIndex + tabWidth / 2, y + 3, Graphics.TOP | Graphics.HCENTER);
		super.drawChildren(gfx, x, y);
		drawFrame(gfx, x, y);
	}

	public final boolean handleKey(int key, int heldKey)
	{
		infoBox.scroll();

		Slot slot;
		int sel;

		switch (key)
		{
			case 52:
				// Adding the length before the modulo keeps the index non-negative: tab 0 gives (0
				// - 1 + 4) % 4 = 3.
				tabIndex = (tabIndex - 1 + tabLabels.length) % tabLabels.length;
				refreshItems();
				break;
			case 54:
				// Wraps forward: tab 3 gives (3 + 1 + 4) % 4 = 0.
				tabIndex = (tabIndex + 1 + tabLabels.length) % tabLabels.length;
				refreshItems();
				break;
			case 56:
				itemList.moveDown();
				refreshInfo();
				break;
			case 50:
				itemList.moveUp();
				refreshInfo();
				break;
			case 53:
				if (items.size() == 0)
				{
					break;
				}

				TextPanel menu;
				// The first tab offers the use options, the fourth tab opens no menu, and the
				// other tabs get the drop-only options.
				if (tabLabels[tabIndex].equals(Strings.get(193)))
				{
					menu = new TextPanel(useOptions, 4, 1, true);
				}
				else if (tabLabels[tabIndex].equals(Strings.get(195)))
				{
					break;
				}
				else
				{
					menu = new TextPanel(dropOptions, 4, 1, true);
				}

				menu.run();

				// A result of 0 means TextPanel was confirmed rather than cancelled.
				if (menu.getResult() == 0)
				{
					String opt;
					if ((opt = menu.getSelectedText()).equals(Strings.get(196)))
					{
						int i;
						slot = null;
						if ((i = itemList.getSelectedIndex()) >= 0 && i < items.size())
						{
							slot = (Slot) items.elementAt(i);
						}

						TextPanel targetMenu;
						// For targetScope 2, the menu has a single entry that means every active
						// unit. Otherwise there is one entry per active unit, built in activeUnits
						// order with HP and MP lines.
						if (((ItemEffect2) slot.item).targetScope == 2)
						{
							targetMenu = new TextPanel(new String[]{Strings.get(198)}, 4, 1, true);
						}
						else
						{
							String[] optionsStr = new String[GameWorld.instance.activeUnits.length];

							for (int j = 0; j < optionsStr.length; j++)
							{
								Character unit = GameWorld.instance.activeUnits[j];
								optionsStr[j] = unit.displayName + "\n";
								optionsStr[j] = optionsStr[j] + Strings.get(199) + ":" + unit.getHp() + "/" + unit.getMaxHp() + "\n";
								optionsStr[j] = optionsStr[j] + Strings.get(99) + ":" + unit.getMp() + "/" + unit.getMaxMp();
							}

							targetMenu = new TextPanel(optionsStr, 4, 1, true);
						}

						targetMenu.run();

						if (targetMenu.getResult() == 0)
						{
							// The count drops before the effect is applied. At zero, the row, the
							// vector entry and the world slot are all removed; otherwise the row's
							// count text is rewritten.
							slot.count--;
							if (slot.count <= 0)
							{
								itemList.removeAt(i);
								items.removeElement(slot);
								GameWorld.instance.removeSlot(slot);
							}
							else
							{
								itemList.set(i, slot.item.getText(), String.valueOf(slot.count));
							}

							// Picking the all-units entry applies the effect to each active unit.
							// Otherwise the menu index selects the unit, which works because the
							// options were built in activeUnits order.
							if (targetMenu.getSelectedText().equals(Strings.get(198)))
							{
								for (int c = 0; c < GameWorld.instance.activeUnits.length; c++)
								{
									Character unit = GameWorld.instance.activeUnits[c];
									((ItemEffect2) slot.item).applyTo(unit);
								}

							}
							else
							{
								Character unit = GameWorld.instance.activeUnits[targetMenu.getSelectedIndex()];
								((ItemEffect2) slot.item).applyTo(unit);
							}
						}
					}
					else if (opt.equals(Strings.get(197)))
					{
						// Dropping removes the whole stack whatever its count.
						if ((sel = itemList.getSelectedIndex()) >= 0 && sel < items.size())
						{
							Slot dropped = (Slot) items.elementAt(sel);
							items.removeElement(dropped);
							GameWorld.instance.removeSlot(dropped);
							itemList.removeAt(sel);
						}
					}

				}

				break;
		}
		// Always returns false, whichever key was handled.
		return false;
	}

	private void refreshInfo()
	{
		Slot slot = null;
		int sel;

		// Guards against a selection index outside the items vector, which leaves the info box
		// empty.
		if ((sel = itemList.getSelectedIndex()) >= 0 && sel < items.size())
		{
			slot = (Slot) items.elementAt(sel);
		}

		if (slot != null)
		{
			infoBox.setText(slot.item.getLabel());
		}
		else
		{
			infoBox.setText("");
		}
	}

	public final void onShow()
	{
		// Reloads the list each time the panel is shown, so counts changed elsewhere appear.
		refreshItems();
	}

	public final void onHide() {}
}
