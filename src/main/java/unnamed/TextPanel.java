/*
 * Shows a modal list of text options inside a framed box. Each option is word-wrapped and the box
 * is sized to fit, up to visibleRows text lines. Scrolling works by wrapped line, using topLine
 * (an entry index) and topOffset (a line within that entry), with a scroll bar when the content
 * overflows. handleKey records result 0 on confirm and 1 on a permitted cancel. Callers read
 * getResult and getSelectedText after run, as confirm does.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import game.MainCanvas;

public final class TextPanel extends FramedPanel
{
	private static int headerColor = 5851198;
	private static int footerColor = 3021840;
	private int visibleRows;
	private int selectedColor = 16770123;
	private boolean dismissable = true;
	private String[][] lines = null;
	private int textWidth = 0;
	private int totalLines = 0;
	private boolean overflow = false;
	private int selectedIndex = 0;
	private int topLine = 0;
	private int topOffset = 0;

	/**
	 * Returns true only when the panel is confirmed on the Strings.get(184) entry; a true default
	 * also makes the panel dismissable.
	 */
	public static boolean confirm(boolean defaultValue)
	{
		boolean flag = defaultValue;
		String[] options = {Strings.get(184), Strings.get(185)};
		TextPanel panel = new TextPanel(options, 4, (flag == true) ? 1 : 0, flag);
		panel.run();
		if ((panel.getResult() == 0) && (panel.getSelectedText().equals(Strings.get(184))))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public TextPanel(String[] options, int depth, int defaultChoice, boolean dismissable)
	{
		this.dismissable = dismissable;
		int screenWidth = MainCanvas.screenWidth;
		int screenHeight = MainCanvas.screenHeight;
		int lineCount = 0;
		// Screen height minus a 30 px margin and 6 px of frame, divided by the line height; for
		// example, 208 and 12 give 172 / 12 = 14 rows.
		visibleRows = (screenHeight - 30 - 6) / Draw.lineHeight;
		this.depth = depth;
		this.defaultChoice = defaultChoice;
		fillColor = 13940368;
		borderColor = 5131866;

		// Screen width minus the margin, frame and 10 px of scroll bar; for example, 176 gives
		// 130.
		textWidth = (screenWidth - 30 - 6 - 10);

		if (options != null)
		{
			lines = new String[options.length][];
			for (int i = 0; i < options.length; i++)
			{
				lines[i] = Draw.wrap(options[i], Draw.font, textWidth);
				lineCount += lines[i].length;
			}
		}

		totalLines = lineCount;

		int maxRows = visibleRows;
		int panelHeight;
		int panelWidth;

		// Overflowing content caps the height at visibleRows and widens the panel by 10 px for the
		// scroll bar.
		if (lineCount > maxRows)
		{
			panelHeight = maxRows * (Draw.lineHeight) + 6;
			overflow = true;
			// extra room for the scroll bar
			panelWidth = screenWidth - 30 + 10;
		}
		else
		{
			panelHeight = lineCount * (Draw.lineHeight) + 6;
			overflow = false;
			panelWidth = screenWidth - 30;
		}

		// Together with width screenWidth - 30, this gives a 15 px margin on each side; posY centres the
		// panel vertically.
		posX = (MainCanvas.screenWidth - screenWidth + 15);
		posY = (screenHeight - panelHeight) / 2;
		width = panelWidth;
		height = panelHeight;
	}

	public final void paint(Graphics gfx, int x, int y)
	{
		int[] saveClip = Draw.saveClip(gfx);
		gfx.clipRect(posX, posY, width, height);
		paintFill(gfx);
		paintFrame(gfx);

		if (totalLines == 0) {
			Draw.restoreClip(gfx, saveClip);
			return;
		}

		int currentLine = topLine;
		int lineOffset = topOffset;
		int rows = Math.min(visibleRows, totalLines);
		// The highlight spans every wrapped line of the selected entry. It is drawn only when that
		// entry's first line is on screen, so an entry scrolled partly off the top gets no
		// highlight band.
		int selLineHeight = Draw.lineHeight * lines[selectedIndex].length;

		for (int i = 0; i < rows; i++)
		{
			int rowY = posY + 3 + i * Draw.lineHeight;

			if ((currentLine == selectedIndex) && (lineOffset == 0))
			{
				gfx.setColor(6376761);
				gfx.fillRect(posX + 3, rowY, width - 6 - 1, selLineHeight);
			}

			if (currentLine == selectedIndex)
			{
				gfx.setColor(selectedColor);
			}
			else
			{
				gfx.setColor(borderColor);
			}

			gfx.drawString(lines[currentLine][lineOffset], posX + 3 + textWidth / 2, rowY, Graphics.TOP | Graphics.HCENTER);
			lineOffset++;

			// After an entry's last wrapped line, drawing continues with the first line of the
			// next entry.
			if (lineOffset >= lines[currentLine].length)
			{
				lineOffset = 0;
				currentLine++;
			}
		}

		if (overflow)
		{
			// The scroll position is the count of wrapped lines before topLine plus topOffset. For
			// example, entries of 2 and 3 lines with topLine 2 and topOffset 1 give 6.
			int l1 = topLine;
			TextPanel panel = this;
			int k1;
			if ((panel.lines == null) || (l1 < 0) || (l1 >= panel.lines.length))
			{
				k1 = 0;
			}
			else
			{
				int k = 0;

				for (int j = 0; j < l1; j++)
				{
					k += panel.lines[j].length;
				}

				k1 = k;
			}

			int i1 = k1;
			Draw.drawScrollBar(gfx, totalLines, i1 + topOffset, visibleRows, posX + width - 6, posY, height);
		}

		Draw.restoreClip(gfx, saveClip);
	}

	public final boolean handleKey(int key, int heldKey)
	{
		switch (key)
		{
			// -6 and 5 confirm with result 0; -7 sets result 1 only when dismissable. Both return
			// true.
			case -6:
			case 53:
				result = 0;
				return true;
			case -7:
				if (dismissable)
				{
					result = 1;
					return true;
				}
				break;
			case 56:
				moveDown();
				break;
			case 50:
				moveUp();
				break;
		}

		return false;
	}

	private void scrollToSelection()
	{
		// Moving up past the top, or onto a top entry shown only in part, snaps the view to that
		// entry's first line.
		if ((selectedIndex < topLine) || ((selectedIndex == topLine) && (topOffset != 0)))
		{
			topLine = selectedIndex;
			topOffset = 0;
		}
		else
		{
			int linesToSelection;
			if ((topLine < 0) || (topLine >= lines.length) || (selectedIndex < 0) || (selectedIndex >= lines.length) || (topOffset < 0) || (topOffset >= lines[topLine].length))
			{
				linesToSelection = -1;
			}
			else
			{
				// number of wrapped lines from the top position through the selected entry
				int count = lines[topLine].length - topOffset;
				for (int i = topLine + 1; i < selectedIndex; i++)
				{
					count += lines[i].length;
				}
				count += lines[selectedIndex].length;

				linesToSelection = count;
			}

			// If the whole selected entry already fits, the view does not move.
			if (linesToSelection <= visibleRows)
			{
				return;
			}

			// Walks back from the selected entry, filling visibleRows lines so that entry ends on
			// the bottom row. If an entry fits only in part, topOffset skips its first lines. For
			// example, 5 rows, a 2-line selection and a 4-line entry before it give topOffset 4 -
			// 3 = 1.
			int remainingLines = visibleRows;
			topLine = selectedIndex + 1;

			while (remainingLines > 0)
			{
				topLine--;
				if (remainingLines < lines[topLine].length)
				{
					topOffset = lines[topLine].length - remainingLines;
					break;
				}
				remainingLines -= lines[topLine].length;
				topOffset = 0;
			}

		}
	}

	public final void moveUp()
	{
		// Wraps from the first entry to the last.
		selectedIndex = ((selectedIndex - 1 + lines.length) % lines.length);
		scrollToSelection();
	}

	public final void moveDown()
	{
		selectedIndex = ((selectedIndex + 1) % lines.length);
		scrollToSelection();
	}

	public final String getSelectedText()
	{
		// Joins the wrapped pieces with nothing between them. Callers compare this with the
		// original option text, so a match depends on the pieces reproducing that text.
		if ((selectedIndex < 0) || (selectedIndex >= lines.length) || (lines == null))
		{
			return null;
		}

		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < lines[selectedIndex].length; i++)
		{
			buffer.append(lines[selectedIndex][i]);
		}

		return buffer.toString();
	}

	public final int getSelectedIndex()
	{
		return selectedIndex;
	}
}
