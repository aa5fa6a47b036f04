/*
 * Draws single cells from a tile-sheet image laid out in rows of columns cells, either plainly or
 * with a sprite transform, with y marking the cell's bottom edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tile {

	public CollisionMap map = null;

	public String name = null;

	public Image image = null;

	public int rowCount = 0;

	public int cellCount = 0;

	public int cellWidth = 0;

	public int cellHeight = 0;

	public int transform = 0;

	public int index = 0;

	public String text = "";

	public byte[] data = null;

	public int columns = 0;

	public Tile(CollisionMap ts) {
		this.map = ts;
	}

	public final void draw(Graphics g, int tid, int index, int x, int y) {
		if (this.image == null)
			return;
		int i;
		// tid is read as unsigned; 255 marks an empty cell, and ids at or past cellCount draw
		// nothing.
		if ((i = Draw.toUnsigned(tid)) == 255 || i >= this.cellCount)
			return;
		// e.g. i=7, columns=3 and cellWidth 16 give 16.
		int xPos = i % this.columns * this.cellWidth;
		// Row offset: i = 7 with columns 3 is row 2, so yPos = 2 * cellHeight.
		int yPos = i / this.columns * this.cellHeight;
		int w = this.cellWidth;
		int h = this.cellHeight;
		if (this.transform == 0) {
			// The bottom-left anchor puts the cell's bottom edge on y, the same place the
			// transformed branch reaches by drawing from y - h.
			Draw.drawRegion(g, this.image, xPos, yPos, w, h, 0, x, y, Graphics.BOTTOM | Graphics.LEFT);
		} else {
			// 裁剪范围
			int[] clip = Draw.saveClip(g);

			// For a transform, clip to the cell just above y and draw that cell transformed.
			g.clipRect(x, y - h, w, h);

			Draw.drawRegion(g, this.image, xPos, yPos, w, h, this.transform, x, y - h, Graphics.TOP | Graphics.LEFT);
			Draw.restoreClip(g, clip);
		}
	}
}
