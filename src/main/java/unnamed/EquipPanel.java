/*
 * Shows an equipment screen for the party: the selected unit's portrait, a column of its equipment
 * rows, and a stat and socket panel for the item in the chosen row. onShow loads every image from
 * the pack and onHide drops them again, so paint and drawEquipment depend on onShow having run
 * first. handleKey moves selectedIndex (unit) and slotIndex (row), which selectedItem reads to
 * find the item, and opens nested menus to add a socket, insert or remove an element, or view the
 * item's text. Adding a socket spends one item 700, whose count is cached in attemptsLeft and
 * shown in the title by refreshTitle.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.MainCanvas;

public final class EquipPanel extends Widget {
	private Image headImage = null;
	/**
	 * Row height for the equipment column; onShow raises it to the first equipment icon's height
	 * when that icon is taller.
	 */
	private int rowHeight = Draw.DEFAULT_HEIGHT;
	private Image[] equipIcons = null;
	private int panelWidth = 0;
	private int panelHeight = 0;
	/**
	 * Index into GameWorld.instance.activeUnits; left and right keys change it with wrap-around.
	 */
	private int selectedIndex = 0;
	/**
	 * Row index used by selectedItem to pick the equipment slot through Character.indices; up and
	 * down keys change it with wrap-around.
	 */
	private int slotIndex = 0;
	private Image atkImage = null;
	private Image comboImage = null;
	private Image critImage = null;
	private Image levelupImage = null;
	private Image levelImage = null;
	private Image defImage = null;
	private Image spdImage = null;
	private Image hppImage = null;
	private Image mppImage = null;
	private Image[] elementIcons = null;
	/**
	 * Counts 0 to 19 while arrows are drawn, so the arrows shift by 5 pixels for 10 frames and
	 * then return for 10.
	 */
	private int frameCounter = 0;
	/**
	 * Gap between the five 9-pixel socket boxes, set by layout.
	 */
	private int iconSpacing = 0;
	/**
	 * handleKey compares the chosen text against the first four strings to pick an action; the
	 * fifth entry matches no branch, so choosing it does nothing.
	 */
	private static String[] menuOptions = { Strings.get(171),
			Strings.get(172), Strings.get(173), Strings.get(174),
			Strings.get(70) };
	/**
	 * Cached count of item 700, refreshed by refreshTitle and decremented when a socket is added.
	 */
	private int attemptsLeft = 0;
	
	
	public EquipPanel() {
		super("");
		refreshTitle();
	}

	/**
	 * Sizes the lower stat panel below the 110-pixel top area. The five 9-pixel boxes take 45
	 * pixels and the rest is split into 6 gaps, e.g. width 176 gives panelWidth 160 and
	 * iconSpacing (160-45)/6 = 19.
	 */
	public final void layout() {
		panelWidth = width - 6 - 10;
		panelHeight = height - 6 - 110 - 4;
		iconSpacing = (panelWidth - 45) / 6;
	}

	public final void paint(Graphics g, int xOffset, int yOffset) {
		int x2;
		int y2;
		drawFrame(g, xOffset, yOffset);
		Character unit = GameWorld.instance.activeUnits[selectedIndex];
		// An empty party slot leaves only the frame drawn.
		if (unit == null) {
			return;
		}
		// draw hero head
		if (headImage != null) {
			g.drawImage(this.headImage, xOffset, yOffset,
					Graphics.TOP | Graphics.LEFT);
			// Arrows are drawn only when there is more than one unit to switch between; the left
			// arrow moves right by offset and the right arrow moves left, so they bob toward each
			// other.
			if (GameWorld.instance.activeUnits.length > 1) {
				// draw arrows
				frameCounter = (frameCounter + 1) % 20;
				int offset = frameCounter < 10 ? 5 : 0;
				y2 = yOffset + 110;
				x2 = xOffset + 3 + offset;
				g.drawImage(ResourceManager.fontImage, x2, y2,
						Graphics.BOTTOM | Graphics.LEFT);
				Draw.drawImage(g, ResourceManager.fontImage, 2, xOffset
						+ 90 + 3 - offset, y2,
						Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
		// draw equipment
		drawEquipment(g, xOffset + 90, yOffset, unit);

		ItemContainer item = selectedItem();
		y2 = yOffset + 110 + 2;
		// Centers the stat panel horizontally within the widget.
		x2 = xOffset + (width - panelWidth) / 2;
		drawScrollButton(g, x2, y2, panelWidth + 2, panelHeight + 2);
		if (item != null) {
			x2 += 3;
			int x2half = x2 + width / 2;
			// Type 2 items are read as MapObject and show four numbers; all other items are read
			// as CharacterUnit and show six in three rows, with the right column starting half the
			// widget width to the right.
			if (item.type == 2) {
				MapObject wep = (MapObject) item;
				g.drawImage(this.atkImage, x2, y2, Graphics.TOP
						| Graphics.LEFT);
				Draw.drawNumber(g, ResourceManager.cursorImage, wep.getX(), x2
						+ atkImage.getWidth(), y2 + atkImage.getHeight() / 2,
						Graphics.VCENTER | Graphics.LEFT);
				g.drawImage(this.levelupImage, x2half, y2, Graphics.TOP
						| Graphics.LEFT);
				Draw.drawNumber(g, ResourceManager.cursorImage, wep.getUseCount(),
						x2half + levelupImage.getWidth(), y2
								+ levelupImage.getHeight() / 2,
						Graphics.VCENTER | Graphics.LEFT);
				y2 += levelImage.getHeight();
				g.drawImage(this.comboImage, x2, y2, Graphics.TOP
						| Graphics.LEFT);
				Draw.drawNumber(g, ResourceManager.cursorImage, wep.getY(), x2
						+ comboImage.getWidth(), y2 + comboImage.getHeight()
						/ 2, Graphics.VCENTER | Graphics.LEFT);
				g.drawImage(this.levelImage, x2half, y2, Graphics.TOP
						| Graphics.LEFT);
				Draw.drawNumber(g, ResourceManager.cursorImage,
						wep.definition.level, x2half + levelImage.getWidth(), y2
								+ levelImage.getHeight() / 2, Graphics.VCENTER
								| Graphics.LEFT);
				y2 += levelImage.getHeight();
				g.drawImage(this.critImage, x2, y2, Graphics.TOP
						| Graphics.LEFT);
				Draw.drawNumber(g, ResourceManager.cursorImage, wep.getZ(), x2
						+ critImage.getWidth(), y2 + critImage.getHeight() / 2,
						Graphics.VCENTER | Graphics.LEFT);
				y2 += levelImage.getHeight();
			} else {
				CharacterUnit wearable = (CharacterUnit) item;
				g.drawImage(this.defImage, x2, y2, Graphics.TOP
						| Graphics.LEFT);
				Draw.drawNumber(g, ResourceManager.cursorImage, wearable
						.getMaxHp(), x2 + atkImage.getWidth(), y2
						+ atkImage.getHeight() / 2, Graphics.VCENTER
						| Graphics.LEFT);
				g.drawImage(this.levelupImage, x2half, y2, Graphics.TOP
						| Graphics.LEFT);
				Draw.drawNumber(g, ResourceManager.cursorImage, wearable
						.getUseCount(), x2half + levelupImage.getWidth(), y2
						+ levelupImage.getHeight() / 2, Graphics.VCENTER
						| Graphics.LEFT);
				y2 += levelImage.getHeight();
				g.drawImage(this.spdImage, x2, y2, Graphics.TOP
						| Graphics.LEFT);
				Draw.drawNumber(g, ResourceManager.cursorImage,
						wearable.template.maxValue, x2 + comboImage.getWidth(), y2
								+ comboImage.getHeight() / 2, Graphics.VCENTER
								| Graphics.LEFT);
				g.drawImage(this.levelImage, x2half, y2, Graphics.TOP
						| Graphics.LEFT);
				Draw.drawNumber(g, ResourceManager.cursorImage,
						wearable.template.kind, x2half + levelImage.getWidth(),
						y2 + levelImage.getHeight() / 2, Graphics.VCENTER
								| Graphics.LEFT);
				y2 += levelImage.getHeight();
				g.drawImage(this.hppImage, x2, y2, Graphics.TOP
						| Graphics.LEFT);
				Draw.drawNumber(g, ResourceManager.cursorImage,
						wearable.template.value, x2 + critImage.getWidth(), y2
								+ critImage.getHeight() / 2, Graphics.VCENTER
								| Graphics.LEFT);
				g.drawImage(this.mppImage, x2half, y2, Graphics.TOP
						| Graphics.LEFT);
				Draw.drawNumber(g, ResourceManager.cursorImage,
						wearable.template.minValue, x2half + levelImage.getWidth(),
						y2 + levelImage.getHeight() / 2, Graphics.VCENTER
								| Graphics.LEFT);
				y2 += levelImage.getHeight();
			}
			// draw sockets
			x2 = xOffset + iconSpacing + 9;
			// Vertically centers the socket row in the space left below the three stat rows.
			y2 += (panelHeight - 3 * levelImage.getHeight()) / 2;
			final int boxsize = 9;
			// Five boxes are always drawn. With no socket array they stay grey; otherwise each
			// opened socket gets a white inner square, and a filled socket also shows its element
			// icon, looked up through the same code table onShow used to load elementIcons.
			if (item.slots == null) {
				g.setColor(0x464451);
				for (int i = 0; i < 5; ++i) {
					Draw.drawSquare(g, x2, y2, boxsize);
					x2 += iconSpacing + boxsize;
				}
			} else {
				for (int i = 0; i < 5; ++i) {
					g.setColor(0x464451);
					Draw.drawSquare(g, x2, y2, boxsize);
					if (i < item.slots.length) {
						g.setColor(0xffffff);
						Draw.drawSquare(g, x2, y2, 4);
						if (item.slots[i] != null) {
							// paint element icon
							int index = ItemEffect
									.indexOfCode(item.slots[i].base.effectCode);
							g.drawImage(this.elementIcons[index], x2, y2,
									Graphics.HCENTER | Graphics.VCENTER);
						}
					}
					x2 += iconSpacing + boxsize;
				}
			}
		}
	}

	public final boolean handleKey(int key, int heldKey) {
		ItemContainer item;
		switch (key) {
		// Adding the array length before the modulo keeps the result non-negative: with 5 rows and
		// slotIndex 0, up gives (0-1+5)%5 = 4.
		case 50: // up
			slotIndex = (slotIndex - 1 + Character.indices.length)
					% Character.indices.length;
			break;
		case 56: // down
			slotIndex = (slotIndex + 1 + Character.indices.length)
					% Character.indices.length;
			break;

		case 52: // left
			if (GameWorld.instance.activeUnits.length > 1) {
				selectedIndex = (selectedIndex - 1 + GameWorld.instance.activeUnits.length)
						% GameWorld.instance.activeUnits.length;
				// The portrait is reloaded at once so paint shows the newly selected unit.
				loadHeadImage(selectedIndex);
			}
			break;
		case 54: // right
			if (GameWorld.instance.activeUnits.length > 1) {
				selectedIndex = (selectedIndex + 1 + GameWorld.instance.activeUnits.length)
						% GameWorld.instance.activeUnits.length;
				loadHeadImage(selectedIndex);
			}
			break;

		case 53: // select
			if ((item = selectedItem()) != null) {
				TextPanel menu = new TextPanel(menuOptions, 4, 1, true);
				menu.show();
				// Each nested menu acts only when its result is 0; any other result leaves the
				// item unchanged.
				if (menu.getResult() == 0) {
					String opt = menu.getSelectedText();
					if (opt.equals(Strings.get(171))) {
						// A socket is added only when the item is not full and attemptsLeft is
						// positive. With none left, a message is shown and
						// LevelMenu.purchaseLevel(1) is offered, refreshing the count only when it
						// returns true.
						if (item.isFull()) {
							new MessageBox(Strings.get(175), 2000).show();
						} else if (attemptsLeft <= 0) {
							new MessageBox(Strings.get(176), 2000).show();
							if (LevelMenu.purchaseLevel(1)) {
								refreshTitle();
							}
						} else {
							// Removes one item 700, then adds the socket and recounts so the title
							// and attemptsLeft match the inventory.
							GameWorld.instance.removeItem(700, 1);
							--attemptsLeft;
							item.addSlot();
							refreshTitle();
						}
					} else if (opt.equals(Strings.get(172))) {
						// Inserting and removing are both refused while the item's use count is
						// zero or less, or it has no socket array.
						if (item.getUseCount() <= 0 || item.slots == null) {
							new MessageBox(Strings.get(177), 2000).show();
							break;
						}
						// Candidates are the slots of type 9; each one's item is listed by text
						// and is cast to ItemEffect when inserted.
						Vector element = GameWorld.instance.getSlotsOfType(9);
						if (element.size() == 0) {
							new MessageBox(Strings.get(179), 2000).show();
							break;
						}
						String[] elementNames = new String[element.size()];
						for (int i = 0; i < elementNames.length; ++i) {
							elementNames[i] = ((Slot) element.elementAt(i)).item
									.toString();
						}
						TextPanel elementMenu = new TextPanel(elementNames, 4, 1,
								true);
						elementMenu.show();
						if (elementMenu.getResult() == 0) {
							Slot selElement = (Slot) element.elementAt(elementMenu
									.getSelectedIndex());
							String[] socketNames = new String[item.slots.length];
							for (int i = 0; i < socketNames.length; ++i) {
								socketNames[i] = item.slots[i] == null ? Strings
										.get(178)
										: item.slots[i].getText();
							}
							TextPanel socketMenu = new TextPanel(socketNames, 4, 1,
									true);
							socketMenu.show();
							if (socketMenu.getResult() == 0) {
								int status = item.equip(
										(ItemEffect) selElement.item, socketMenu
												.getSelectedIndex());
								// A non-zero status from equip is shown by name; only a zero
								// status makes the unit recompute its stats.
								if (status != 0) {
									new MessageBox(
											GameWorld.getStatusName(status),
											2000).show();
								} else {
									(GameWorld.instance.activeUnits[selectedIndex])
											.recalcStats();
								}
							}
						}
					} else if (opt.equals(Strings.get(173))) {
						if (item.getUseCount() <= 0 || item.slots == null) {
							new MessageBox(Strings.get(177), 2000).show();
							break;
						}
						String[] socketNames = new String[item.slots.length];
						for (int i = 0; i < socketNames.length; ++i) {
							socketNames[i] = item.slots[i] == null ? Strings
									.get(178) : item.slots[i].toString();
						}
						TextPanel socketMenu = new TextPanel(socketNames, 4, 1,
								true);
						socketMenu.show();
						if (socketMenu.getResult() == 0) {
							int status = item.unequip(socketMenu.getSelectedIndex());
							// Any negative status from unequip shows the name for status -3,
							// whatever the actual value; otherwise the unit's stats are
							// recomputed.
							if (status < 0) {
								new MessageBox(GameWorld.getStatusName(-3),
										-1L).show();
							} else {
								(GameWorld.instance.activeUnits[selectedIndex])
										.recalcStats();
							}
						}
					} else if (opt.equals(Strings.get(174))) {
						TextScreen2 infoBox = new TextScreen2(item.getText(),
								item.getLabel());
						// Full screen width and three quarters of the height, starting one eighth
						// down, so the dialog is vertically centered.
						Dialog dlg = new Dialog(infoBox, 0, MainCanvas.screenHeight / 8,
								MainCanvas.screenWidth,
								(MainCanvas.screenHeight * 3) / 4);
						dlg.show();
					}
				}
			}
			break;
		}
		// Always returns false, so no key closes this panel from here.
		return false;
	}

	private void refreshTitle() {
		attemptsLeft = GameWorld.instance.countCoins(700);
		// Title reads as the label, a colon and the current count, e.g. "label:3".
		title =  Strings.get(217) + ":" + attemptsLeft;
	}

	private void loadHeadImage(int index) {
		// Out-of-range indexes leave the current portrait unchanged.
		if (index < 0 || index >= GameWorld.instance.activeUnits.length) {
			return;
		}
		Sprite2 unit = GameWorld.instance.activeUnits[index];
		headImage = Draw.loadImage("/head_r" + unit.id + ".png");
	}

	public final void onShow() {
		loadHeadImage(selectedIndex);
		ResourcePack pak = ResourcePack.open("/i.pak");
		equipIcons = new Image[5];
		for (int i = 0; i < equipIcons.length; ++i) {
			equipIcons[i] = pak.getImage("equ" + i + ".png");
		}
		// Falls back to Draw.DEFAULT_HEIGHT when the first icon is missing and never goes below
		// it.
		rowHeight = equipIcons[0] == null ? Draw.DEFAULT_HEIGHT : Math.max(
				equipIcons[0].getHeight(), Draw.DEFAULT_HEIGHT);
		atkImage = pak.getImage("atk.png");
		comboImage = pak.getImage("combo.png");
		critImage = pak.getImage("crit.png");
		levelupImage = pak.getImage("levelup.png");
		levelImage = pak.getImage("level.png");
		defImage = pak.getImage("def.png");
		spdImage = pak.getImage("spd.png");
		hppImage = pak.getImage("hpp.png");
		mppImage = pak.getImage("mpp.png");
		// elementIcons is parallel to ItemEffect.codes, so the index from ItemEffect.indexOfCode
		// in paint picks the matching icon.
		elementIcons = new Image[ItemEffect.codes.length];
		for (int i = 0; i < elementIcons.length; ++i) {
			elementIcons[i] = pak.getImage("b" + ItemEffect.codes[i]
					+ ".png");
		}
	}

	/**
	 * Drops image references so they can be freed while hidden; onShow must run again before the
	 * next paint.
	 */
	public final void onHide() {
		headImage = null;
		equipIcons = null;
		atkImage = null;
		comboImage = null;
		critImage = null;
		levelupImage = null;
		levelImage = null;
		defImage = null;
		spdImage = null;
		hppImage = null;
		mppImage = null;
		elementIcons = null;
	}

	private ItemContainer selectedItem() {
		Character unit = GameWorld.instance.activeUnits[selectedIndex];
		return unit.getEquipmentAt(Character.indices[slotIndex]);
	}

	private void drawEquipment(Graphics g, int x, int y, Character unit) {
		// The slot column fills the width right of the 90-pixel portrait, less 5 pixels of margin.
		int slotWidth = (width - 90);
		slotWidth -= 2;
		slotWidth -= 3;
		// Spreads the space left in 107 pixels over one more gap than rows, e.g. 5 rows of 16 give
		// (107-80)/6 = 4 pixels per gap.
		int vgap = (107 - Character.indices.length * rowHeight)
				/ (Character.indices.length + 1);
		y += vgap + 3;
		x += 1;
		ItemContainer[] arr = unit.getEquipment();
		for (int i = 0; i < Character.indices.length; ++i) {
			drawScrollButton(g, x, y, slotWidth, rowHeight);
			// The selected row gets a yellow fill and black text; other rows use white text.
			if (slotIndex == i) {
				g.setColor(0xffff00);
				g.fillRect(x, y, slotWidth, rowHeight);
				g.setColor(0x0);
			} else {
				g.setColor(0xffffff);
			}
			// An equipped row shows the item's text; an empty row shows its placeholder icon if
			// one was loaded.
			if (arr[i] != null) {
				g.drawString(arr[i].getText(), x + slotWidth / 2, y, Graphics.HCENTER
						| Graphics.TOP);
			} else if (equipIcons[i] != null) {
				g.drawImage(equipIcons[i], x, y, Graphics.TOP | Graphics.LEFT);
			}
			y += vgap + rowHeight;
		}
	}
}
