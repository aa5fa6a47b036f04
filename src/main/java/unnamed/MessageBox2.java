/*
 * Shows a framed box of wrapped text, with an optional icon and caption, that scrolls one line per
 * key press. handleKey animates currentY toward targetY through Draw.stepToward and only reacts to
 * keys once the two are equal. paint draws the text from currentY and stores drawWrapped's result
 * in overflowing, which handleKey reads later. Flag bit 4 moves the icon and caption to the other
 * side; bit 8 keeps the text from moving past the icon.
 */
package unnamed;

import game.MainCanvas;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Dialog-style message box.
 * Displays an optional icon, an optional caption and a few lines of text.
 */
public final class MessageBox2 extends FramedPanel
{
    /**
     * Sets the box height: with lineHeight 12, height is 12*4+6=54.
     */
    private static int visibleLines = 4;
    private String caption = null;
    private Image icon = null;
    private int flags = 0;
    private int currentY = 0;
    private int targetY = 0;
    private int captionWidth = 0;
    private String text = null;
    private boolean overflowing = false;

    public MessageBox2(String caption, String text, Image icon, int flags)
    {
        if (caption != null)
        {
            this.caption = caption;
            this.captionWidth = Draw.font.stringWidth(caption);
        }
        this.text = text;
        this.icon = icon;
        this.flags = flags;

        // With an icon, the box sits flush with the bottom of the screen (screenHeight-6-48 plus
        // height 54); without one it sits at the top.
        if (this.icon != null)
            posY = MainCanvas.screenHeight - 6 - Draw.lineHeight * visibleLines;
        else
            posY = 0;

        // The text starts 3 pixels inside the frame, with nothing scrolled yet.
        targetY = currentY = posY + 3;
        width = MainCanvas.screenWidth;
        height = Draw.lineHeight * visibleLines + 6;
    }

    public final boolean handleKey(int key, int heldKey)
    {
        // While the scroll animation runs, keys only advance it.
        if (targetY != currentY)
        {
            currentY = Draw.stepToward(currentY, targetY);
        } else if (key != 0 || heldKey == Canvas.KEY_NUM0)
        {
            if (overflowing)
                return true;
            targetY = currentY - Draw.lineHeight;
        }
        return false;
    }

    public final void paint(Graphics graphics, int x, int y)
    {
        int[] clip = Draw.saveClip(graphics);
        graphics.clipRect(posX, posY, width, height);
        super.paintFill(graphics);
        int textX = posX + 3; // text x
        // With bit 8 clear, text starts after the icon; the text width below subtracts the icon
        // either way.
        if ((flags & 8) == 0) // leave room for the icon
        {
            int iconWidth = 0;
            iconWidth = icon == null ? 0 : icon.getWidth();
            textX = posX + 3 + iconWidth;
        }

        // Clipped to the box so scrolled lines do not draw outside it.
        overflowing = Draw.drawWrapped(graphics, text, 0, currentY,
                textX, posY + 3, width - 6 - (icon == null ? 0 : icon.getWidth()), height - 6);
        super.paintFrame(graphics);
        Draw.restoreClip(graphics, clip);
        // Drawn after the clip is restored, so the icon may extend beyond the box. Anchor 36 is
        // BOTTOM|LEFT and 40 is BOTTOM|RIGHT.
        if (icon != null)
        {
            if ((flags & 4) != 0)
                Draw.drawImage(graphics, icon, 2, posX,
                        posY + height - 3, 36);
            else
                graphics.drawImage(icon, posX + width, posY + height - 3,
                        40);
        }

        if (caption != null)
        {
            // Without an icon the caption hangs just below the box; with one it sits lineHeight+2
            // above it.
            if (icon == null)
            {
                if ((flags & 4) != 0)
                {
                    drawCaption(graphics, posX + width - captionWidth - 4,
                            posY + height);
                    return;
                }
                drawCaption(graphics, posX, posY + height);
                return;
            }
            if ((flags & 4) != 0)
            {
                drawCaption(graphics, posX + width - captionWidth - 4,
                        posY - Draw.lineHeight - 2);
                return;
            }
            drawCaption(graphics, posX, posY - Draw.lineHeight - 2);
        }
    }

    /**
     * The caption tab is 4 pixels wider and 2 taller than the text, which is inset 2 and 1 pixels.
     */
    private void drawCaption(Graphics g, int x, int y)
    {
        int width = captionWidth + 4;
        int lineHeight = Draw.lineHeight + 2;
        g.setColor(6376761);
        g.fillRect(x, y, width, lineHeight);
        g.setColor(colors[0]);
        g.drawRect(x, y, width, lineHeight);
        g.setColor(borderColor);
        g.drawString(caption, x + 2, y + 1, Graphics.LEFT | Graphics.TOP);
    }

    public final void onHide()
    {
        super.onHide();
        // Drops the icon reference once the box is hidden.
        icon = null;
    }

    public final void onShow()
    {
        super.onShow();
        // Clears pending keys so a press from before the box opened does not scroll it at once.
        MainCanvas.clearKeys();
    }
}
