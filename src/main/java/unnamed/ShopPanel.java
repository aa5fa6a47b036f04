/*
 * Runs a sell screen: a gold title, a list of inventory stacks at half price, and a detail box for
 * the selected stack. refreshList rebuilds the items vector and list rows together from
 * GameWorld.instance.inventory, so the two stay index-aligned for getSelectedSlot. Pressing 5
 * enters a blocking quantity picker that draws straight to MainCanvas.graphics until a sale
 * succeeds or the player cancels. A sale then refreshes the title, list and detail in turn.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.MainCanvas;

public final class ShopPanel extends Widget
{
	private ScrollList itemList;
	private Vector items;
	private ScrollText2 infoBox;

	private ScrollText2 detailBox;

	private int animFrame;

	public ShopPanel()
	{
		super(Strings.get(73));
		itemList = new ScrollList();
		items = new Vector();
		infoBox = new ScrollText2();

		detailBox = new ScrollText2();

		animFrame = 0;
	}

	public final void paint(Graphics gfx, int x, int y)
	{
		drawFrame(gfx, x, y);
		// Cycles 0..19 once per paint.
		animFrame = (animFrame + 1) % 20;
		super.drawChildren(gfx, x, y);
		drawFrame(gfx, x, y);
	}

	public final void layout()
	{
		int curY = 3;

		infoBox.posX = 3;
		infoBox.posY = curY;
		infoBox.width = width - 6;

		infoBox.height = Draw.lineHeight;
		refreshTitle();
		addChild(infoBox);

		curY += infoBox.height;
		addSpacer(curY);
		curY += ColorBars.colorCount;

		itemList.posX = 3;
		itemList.posY = curY;
		itemList.width = width - 6;

		// The list height leaves room for the detail row and one spacer. For example, height 200,
		// lineHeight 12 and 4 colours give curY 19, so the list is 200 - 19 - rowHeight - 4.
		itemList.height = height - curY - ScrollText2.rowHeight - ColorBars.colorCount;
		refreshList();
		addChild(itemList);

		curY += itemList.height;
		addSpacer(curY);
		curY += ColorBars.colorCount;

		detailBox.posX = 3;
		detailBox.posY = curY;
		detailBox.width = width - 6;

		detailBox.height = ScrollText2.rowHeight;
		refreshDetail();
		addChild(detailBox);
	}

	private void refreshList()
	{
		itemList.clear();
		items.removeAllElements();

		for (int i = 0; i < GameWorld.instance.inventory.length; i++)
		{
			Slot entry;
			// Empty slots and items of type 8 are skipped, so list indices follow the items
			// vector, not inventory indices.
			if (((entry = GameWorld.instance.inventory[i]) == null) || (entry.item.type == 8)) continue;
			items.addElement(entry);
			// Integer division halves the price; for example, a price of 15 shows 7.
			itemList.add((entry.item).getText(), (entry.item.price / 2) + "(" + entry.count + ")");
		}

		// After a sale shortens the list, the selection is kept within range.
		itemList.clampSelection();
	}

	private Slot getSelectedSlot()
	{
		int sel = itemList.getSelectedIndex();
		// Returns null for an empty list or an out-of-range selection.
		if ((items.size() == 0) || (sel < 0) || (sel >= items.size()))
		{
			return null;
		}
		return (Slot) items.elementAt(sel);
	}

	private void refreshDetail()
	{
		Slot slot;

		if ((slot = getSelectedSlot()) == null)
		{
			detailBox.setText(null);
			return;
		}

		detailBox.setText(slot.item.getLabel());
	}

	public final boolean handleKey(int key, int heldKey)
	{
		detailBox.scroll();

		Slot slot;

		switch (key)
		{
			case 53:
				ShopPanel shop = this;
				if ((slot = getSelectedSlot()) != null)
				{
					int w = 100;
					int h = (Draw.lineHeight + 2) * 3 + 6;
					// The dialog is 100 px wide and centred on the panel; its height is three rows
					// of lineHeight + 2 plus 6, so lineHeight 12 gives 48.
					int baseX = shop.panel.posX + (shop.panel.width - w) / 2;
					int baseY = shop.panel.posY + (shop.panel.height - h) / 2;
					Graphics g = MainCanvas.graphics;
					int frame = 0;
					int qty = 0;
					int total = 0;

					// modal quantity picker, runs its own frame loop until sold or cancelled
					while (true)
					{
						frame = (frame + 1) % 20;
						long t0 = System.currentTimeMillis();
						int input = MainCanvas.pollKey();

						switch (input)
						{
							case 54:
								qty++;
								// The quantity stays within 0..slot.count. The total is computed
								// as qty * price / 2, so rounding happens once: quantity 3 at
								// price 15 gives 22, not 21.
								if (qty > slot.count) qty = slot.count;
								total = qty * slot.item.price / 2;
								break;
							case 52:
								qty--;
								if (qty < 0) qty = 0;
								total = qty * slot.item.price / 2;
								break;
							case 53:
								boolean sold = false;
								// Confirming a quantity of 0 does nothing, and the picker stays
								// open.
								if (qty != 0)
								{
									int result;
									// A negative result shows its status name for 2 seconds, and
									// the picker stays open.
									if ((result = GameWorld.instance.removeItemStack(slot.item, qty)) < 0)
									{
										new MessageBox(GameWorld.getStatusName(result), 2000L).show();
									}
									else
									{
										// Passes the sale total to setGold, then refreshes the
										// title, list and detail so the new gold and counts show.
										GameWorld.instance.setGold(total);
										new MessageBox(Strings.get(207), 2000L).show();
										shop.refreshTitle();
										shop.refreshList();
										shop.refreshDetail();
										sold = true;
									}
								}

								if (sold)
								{
									return false;
								}
								break;
							case -7:
								return false;
							default:
								break;
						}

						int rowY = baseY + 3;
						g.setColor(9666913);
						g.fillRect(baseX, rowY, w, (Draw.lineHeight << 1) + 4);
						Sprite.drawOutlinedText(g, 0, 16777215, slot.item.getText(), baseX + w / 2, rowY, 17);
						rowY += Draw.lineHeight + 2;
						Sprite.drawOutlinedText(g, 3218182, 16769131, total + " " + Strings.get(180), baseX + w / 2, rowY, 17);
						rowY += Draw.lineHeight + 2;
						g.setColor(12955798);
						g.fillRect(baseX, rowY, w, Draw.lineHeight + 2);
						rowY += Draw.lineHeight / 2 + 1;
						Draw.drawNumber(g, ResourceManager.cursorImage, qty, baseX + w / 2, rowY, Graphics.HCENTER | Graphics.VCENTER);
						// The two arrows move by frame / 4, that is 0 to 4 px, over the 20-frame
						// cycle.
						Draw.drawImage(g, ResourceManager.fontImage, javax.microedition.lcdui.game.Sprite.TRANS_NONE, baseX + 3 + 5 - frame / 4, rowY, Graphics.VCENTER | Graphics.LEFT);
						Draw.drawImage(g, ResourceManager.fontImage, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, baseX + w - 3 - 5 + frame / 4, rowY, Graphics.VCENTER | Graphics.RIGHT);
						FramedPanel.drawBorder(g, FramedPanel.borderColors, baseX, baseY, w, h);
						MainCanvas.instance.flushGraphics();
						// Aims for about 33 ms per frame with at least a 5 ms sleep; for example,
						// a 10 ms frame sleeps 23 ms.
						Draw.sleep(Math.max(5L, 33L - (System.currentTimeMillis() - t0)));
					}

				}
				break;
			case 56:
				itemList.moveDown();
				refreshDetail();
				break;
			case 50:
				itemList.moveUp();
				refreshDetail();
				break;
		}
		return false;
	}

	public final void onShow() {}

	public final void onHide() {}

	private void refreshTitle()
	{
		infoBox.setText(Strings.get(183) + GameWorld.instance.gold);
	}
}
