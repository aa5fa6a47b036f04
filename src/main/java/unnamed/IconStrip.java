package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Parallel arrays indexed by strip element; load gives all five the same length, from the count
 * byte.
 */
public final class IconStrip
{
    private Sprite[] sprites = null;
    /** Frame index for each sub-sprite. */
    private byte[] frames = null;
    /** X offset from parent sprite origin. */
    private byte[] xs = null;
    /** Y offset from parent sprite origin. */
    private byte[] ys = null;
    /** Drawing transform for each sub-sprite, remapped from the stored value on load. */
    private byte[] transforms = null;

    /**
     * Draws all strip elements offset from the parent sprite's origin.
     * Does NOT draw the parent itself — only the attached elements.
     */
    public final void draw(Graphics g, int spriteX, int spriteY, boolean mirrored)
    {
        // Stays null when nothing was loaded, including a zero count, so nothing is drawn.
        if (frames == null || sprites == null)
            return;

        for (int i = 0; i < sprites.length; i++)
        {
            int drawX;
            if (mirrored)
            {
                int frameIndex;
                // An out-of-range frame stops the whole strip, so later elements are skipped too,
                // not just this one.
                if ((frameIndex = sprites[i].indexOfFrame(frames[i])) < 0
                        || frameIndex >= sprites[i].getWidths().length)
                    return;

                // Mirrored placement negates the x offset and also subtracts getFrameValue for the
                // frame, so the element lands on the other side of the origin.
                drawX = spriteX - xs[i]
                        - sprites[i].getFrameValue(frameIndex, transforms[i]);
            } else
            {
                drawX = spriteX + xs[i];
            }
            sprites[i].drawFrame(g, frames[i], drawX, spriteY + ys[i],
                    mirrored, transforms[i]);
        }
    }

    /**
     * Loads an icon strip from a data stream, looking up sprites in the given animation.
     * Data format: [count] then for each element: [frame(1)][spriteId(1)][xs(1)][ys(1)][trans(1)] = 5 bytes.
     */
    public final void load(DataInputStream dis, SpriteAnimation spriteAnimation)
    {
        try
        {
            short count;
            // Unsigned count, 0 to 255; zero returns with every array left null.
            if ((count = Draw.toUnsigned(dis.readByte())) <= 0)
                return;

            frames = new byte[count];
            sprites = new Sprite[count];
            xs = new byte[count];
            ys = new byte[count];
            transforms = new byte[count];

            for (int i = 0; i < count; i++)
            {
                frames[i] = dis.readByte();
                short spriteId = Draw.toUnsigned(dis.readByte());
                byte spriteAttachments = 0;
                sprites[i] = spriteAnimation.getFrame(spriteId);
                xs[i] = dis.readByte();
                ys[i] = dis.readByte();
                // Stored transform codes 1 to 5 become 2, 1, 5, 3 and 6; any other value,
                // including 0, becomes 0.
                switch (spriteAttachments = dis.readByte())
                {
                    case 1:
                    {
                        spriteAttachments = (byte) 2;
                        break;
                    }
                    case 2:
                    {
                        spriteAttachments = (byte) 1;
                        break;
                    }
                    case 3:
                    {
                        spriteAttachments = (byte) 5;
                        break;
                    }
                    case 4:
                    {
                        spriteAttachments = (byte) 3;
                        break;
                    }
                    case 5:
                    {
                        spriteAttachments = (byte) 6;
                        break;
                    }
                    default:
                    {
                        spriteAttachments = (byte) 0;
                    }
                }
                transforms[i] = spriteAttachments;
            }
        } catch (IOException e)
        {
            // Read errors are only logged; arrays already allocated stay in place, partly filled.
            e.printStackTrace();
        }
    }
}
