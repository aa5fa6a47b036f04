/*
 * Shows a scrolling list of rows, each with a primary text and an optional secondary text, and
 * keeps a selection that wraps around. items and secondaryItems are parallel vectors that add,
 * removeAt and clear keep at equal length, and paint draws nothing if the lengths differ. moveUp
 * and moveDown change selectedIndex, and keepSelectionVisible then adjusts scrollOffset so the
 * selected row stays among the height / lineHeight rows shown.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollList extends Widget2 {

	private Vector items = null;

	private Vector secondaryItems = null;

	private int scrollOffset = 0;

	private int selectedIndex = 0;

	public ScrollList() {
		super(1);
		this.items = new Vector();
		this.secondaryItems = new Vector();
	}

	// 移动到上一项
	public final void moveUp() {
		ScrollList self = this;
		int i;
		if ((i = self.items.size()) > 0) {
			// Wraps from the first row to the last: with 5 items, index 0 becomes (0 - 1 + 5) % 5
			// = 4.
			self.selectedIndex = (self.selectedIndex - 1 + i) % i;
			self.keepSelectionVisible();
		}
	}

	// 移动到下一项
	public final void moveDown() {
		ScrollList self = this;
		int i;
		if ((i = self.items.size()) > 0) {
			self.selectedIndex = (self.selectedIndex + 1) % i;
			self.keepSelectionVisible();
		}
	}

	/**
	 * n is the number of visible rows. Moving up past the top row scrolls to the selection. Moving
	 * down scrolls once the selection reaches the last visible row: with n = 5 and offset 0, index
	 * 5 sets offset 5 - 5 + 1 = 1.
	 */
	private void keepSelectionVisible() {
		ScrollList self = this;
		int n = self.height / Draw.lineHeight;
		if (self.selectedIndex < self.scrollOffset) {
			self.scrollOffset = self.selectedIndex;
		} else if (self.selectedIndex >= self.scrollOffset + n - 1) {
			self.scrollOffset = self.selectedIndex - n + 1;
		}
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		ScrollList self = this;
		if (self.items.size() == 0 || self.items.size() != self.secondaryItems.size())
			return;
		int i;
		if ((i = self.height / Draw.lineHeight) <= 0)
			return;
		// j is 1 when there are more items than visible rows; the scroll bar is then drawn, and
		// the secondary text moves 6 pixels left to make room for it.
		int j = i < self.items.size() ? 1 : 0;
		for (int m = 0; m < i; m++) {
			int rowY = offsetY + m * Draw.lineHeight;
			int index;
			if ((index = m + self.scrollOffset) < 0 || index >= self.items.size())
				continue;
			if (index == self.selectedIndex) {
				g.setColor(7625795);

				g.fillRect(offsetX, rowY, self.width - 1, Draw.lineHeight);

				g.setColor(16375686);
			} else {
				g.setColor(4601904);
			}
			String t = index < 0 || index >= self.items.size() ? null : (String) self.items.elementAt(index);
			String t2 = index < 0 || index >= self.secondaryItems.size() ? null : (String) self.secondaryItems
					.elementAt(index);
			if (t != null) {
				// A row with only one text centres it; a row with both texts draws the primary
				// left-aligned (anchor 20 is TOP | LEFT) and the secondary right-aligned.
				if (t2 == null) {
					g.drawString(t, offsetX + self.width / 2, rowY, Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawString(t, offsetX, rowY, 20);
				}
			}
			if (t2 != null) {
				if (t == null) {
					g.drawString(t2, offsetX + self.width / 2, rowY, Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawString(t2, offsetX + self.width - (j != 0 ? 6 : 0), rowY, Graphics.TOP | Graphics.RIGHT);
				}
			}
		}
		if (j != 0) {
			Draw.drawScrollBar(g, self.items.size(), self.scrollOffset, i, offsetX + self.width - 6, offsetY,
					self.height);
		}
	}

	public final void add(String t1, String t2) {
		String tmp = t2;
		String _t1 = t1;
		ScrollList self = this;
		self.items.addElement(_t1);
		self.secondaryItems.addElement(tmp);
	}

	/**
	 * Removes from both vectors so they stay aligned. If the selection is now past the end it
	 * moves back one row, and the offset is recomputed only when that row lies at least n rows
	 * down.
	 */
	public final void removeAt(int index) {
		ScrollList self = this;
		if (index < 0 || index >= self.items.size())
			return;
		self.items.removeElementAt(index);
		self.secondaryItems.removeElementAt(index);
		if (self.selectedIndex >= self.items.size()) {
			self.selectedIndex--;
			int n = self.height / Draw.lineHeight;
			if (self.selectedIndex - n >= 0) {
				self.scrollOffset = self.selectedIndex - n + 1;
			}
		}
	}

	public final void set(int index, String t1, String t2) {
		String tmp = t2;
		String _t1 = t1;
		int i = index;
		ScrollList self = this;
		if (i < 0 || i >= self.items.size() || i >= self.secondaryItems.size())
			return;
		self.items.setElementAt(_t1, i);
		self.secondaryItems.setElementAt(tmp, i);
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final int size() {
		ScrollList self = this;
		return self.items.size();
	}

	public final void clear() {
		ScrollList self = this;
		self.items.removeAllElements();
		self.secondaryItems.removeAllElements();
	}

	public final String getSelectedItem() {
		ScrollList self = this;
		if (self.selectedIndex < 0 || self.selectedIndex >= self.items.size())
			return null;
		return (String) self.items.elementAt(self.selectedIndex);
	}

	/**
	 * Pulls the selection back inside the list after outside changes. The offset is set so the
	 * selection is the bottom visible row, or 0 when it fits on the first page; an empty list
	 * leaves selectedIndex at -1.
	 */
	public final void clampSelection() {
		ScrollList self = this;
		if (self.selectedIndex >= self.items.size()) {
			self.selectedIndex = self.items.size() - 1;
		}
		int i = self.height / Draw.lineHeight;
		self.scrollOffset = Math.max(0, self.selectedIndex - i + 1);
	}

	/**
	 * Returns to the top without changing the items.
	 */
	public final void reset() {
		ScrollList self = this;
		self.selectedIndex = 0;
		self.scrollOffset = 0;
	}
}
