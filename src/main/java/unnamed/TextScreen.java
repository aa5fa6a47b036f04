/*
 * Types out wrapped text one character per handleKey call, a page of lines at a time, on a
 * full-screen panel. lineIndex and charIndex mark the typing position. paint shows the full lines
 * before it on the current page, then the current line up to charIndex. Once every line is typed,
 * handleKey returns false for key 0 and true for any other key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import game.MainCanvas;

public final class TextScreen extends FramedPanel
{
	private String[] lines = null;
	private int lineIndex = 0;
	private int charIndex = 0;
	
	private int linesPerPage = 0;
	
	///////////////////////////////////////////////////////////////////////////
	
	public TextScreen(String text)
	{
		this.posY = 0;
		this.posX = 0;
		this.width = MainCanvas.screenWidth;
		this.height = MainCanvas.screenHeight;
				
		this.linesPerPage = this.height / Draw.lineHeight;
		if (text != null)
		{
			// lines stays null for null text, and handleKey then ends at once.
			this.lines = Draw.wrap(text, Draw.font, this.width);
		}
	}
	
	public final boolean handleKey(int key, int heldKey)
	{
		if (this.lines == null)
		{
			return true;
		}
		if (this.lineIndex >= this.lines.length)
		// finished
		{
			if (key == 0)
			{
				return false;
			}
			return true;
		}
		// Moves to the next line once charIndex reaches the line length, so an empty line takes
		// one call.
		if (++this.charIndex >= this.lines[this.lineIndex].length())
		{
			++this.lineIndex;
			this.charIndex = 0;
		}
		return false;
	}
	
	public final void paint(Graphics g, int x, int y)
	{
		if (this.lines == null)
		{
			return;
		}
		
		MainCanvas.fillRect(g, 0, x, y, this.width, this.height);

		g.setColor(0xFFFFFF);
		
		// first line of the page holding the line being typed, or the last line once all are shown
		int i = (Math.min(this.lineIndex, this.lines.length - 1)/this.linesPerPage)*this.linesPerPage;
		int rendered = 0;
		while (rendered < this.linesPerPage && i < this.lines.length)
		{
			// Drawing stops at the line being typed, which shows only its first charIndex
			// characters.
			if (i == this.lineIndex)
			{
				g.drawString(
					this.lines[i].substring(0, this.charIndex), 
					x, 
					y, 
					Graphics.LEFT|Graphics.TOP
				);
				return;
			}
			else
			{
				g.drawString(this.lines[i], x, y, Graphics.LEFT|Graphics.TOP);
			}
			y += Draw.lineHeight;
			i++;
			rendered++;
		}
	}
}
