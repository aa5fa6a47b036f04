package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	public String name = null;
	
	private Image sprite = null;
	private byte[] frameIds = null;
	
	private byte[] srcX = null;
	private byte[] srcY = null;
	
	private byte[] srcWidths = null;
	private byte[] srcHeights = null;
	
	
	public Sprite (String name)
	{
		this.name = name;
	}
	
	
	/**
	 * Takes a frame id, not an array index; an id that is not found draws nothing.
	 */
	public final void drawFrame (Graphics g, byte frame, int x, int y, boolean reversed, byte transform)
	{
		final int index = indexOfFrame( frame );
		
		// if frame id is invalid, return
		
		if (index < 0)
			return;
		
		// get source x/y/width/height
		
		int frameX = Draw.toUnsigned( (int)srcX[index] );
		int frameY = Draw.toUnsigned( (int)srcY[index] );
		int frameWidth = Draw.toUnsigned( (int)srcWidths[index] );
		int frameHeight = Draw.toUnsigned( (int)srcHeights[index] );
		
		// if reversed, mirror alignment on frame boundaries
		
		if (reversed)
			Draw.drawRegion( g, sprite, frameX, frameY, frameWidth, frameHeight, Draw.toMirrored( transform ), x, y, Graphics.TOP | Graphics.LEFT );
		else
			Draw.drawRegion( g, sprite, frameX, frameY, frameWidth, frameHeight, transform, x, y, Graphics.TOP | Graphics.LEFT );
	}
	
	
	/**
	 * Linear search. With duplicate ids, the first match wins.
	 */
	public final int indexOfFrame (byte frame)
	{
		// if no frame data, return fail
		
		if (frameIds == null)
			return -1;
		
		// else, find specified frame
		
		for (int i = 0; i < frameIds.length; i++)
			if (frameIds[i] == frame)
				return i;
		
		// otherwise, return not found
		
		return -1;
	}
	
	
	/**
	 * Stream layout: an unsigned count byte, then five bytes per frame (id, x, y, width, height),
	 * then the image data. With a count of zero the arrays stay null, and indexOfFrame then always
	 * returns -1.
	 */
	public final void readFrom (DataInputStream file)
	{
		try
		{
			// read frame count
			
			short frames = Draw.toUnsigned( file.readByte() );
			
			if (frames > 0)
			{
				// if frames exist, allocate arrays
					
				frameIds = new byte[frames];
				srcX = new byte[frames];
				srcY = new byte[frames];
				
				srcWidths = new byte[frames];
				srcHeights = new byte[frames];
				
				// for each frame in file...
				
				for (int i = 0; i < frames; i++)
				{
					// read frame data
					
					frameIds[i] = file.readByte();
					
					srcX[i] = file.readByte();
					srcY[i] = file.readByte();
					
					srcWidths[i] = file.readByte();
					srcHeights[i] = file.readByte();
				}
			}
			
			// read image from file
			
			sprite = Image.createImage( file );
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Takes an array index, unlike drawFrame. Flags 5 or 6 select the height, any other value the
	 * width.
	 */
	public final int getFrameValue (int frameIndex, int flags)
	{
		// if invalid index, return zero
		
		if (srcWidths == null || frameIndex < 0 || frameIndex >= srcWidths.length)
			return 0;
		
		// if flags is 5 or 6, return height
		
		if (flags == 5 || flags == 6)
			return Draw.toUnsigned( (int)srcHeights[frameIndex] );
		
		// else, return width
		
		return Draw.toUnsigned( (int)srcWidths[frameIndex] );
	}
	
	
	public final byte[] getWidths ()
	{
		return srcWidths;
	}
	
	
	public Sprite ()
	{
	}

	
	public static void drawText (Graphics g, int fillColor, String text, int x, int y, int align)
	{
		if (text == null)
			return;
		
		// set color and draw string
		
		g.setColor( fillColor );
		g.drawString( text, x, y, align );
	}
	
	
	/**
	 * Draws the border color at one pixel left, right, down and up, then the text color on top,
	 * giving a 1-pixel outline.
	 */
	public static void drawOutlinedText (Graphics g, int borderColor, int textColor, String text, int x, int y, int align)
	{
		if (text == null)
			return;
		
		// draw string in outline directions
		
		g.setColor( borderColor );
		
		g.drawString( text, x - 1, y, align );
		g.drawString( text, x + 1, y, align );
		
		g.drawString( text, x, y + 1, align );
		g.drawString( text, x, y - 1, align );
		
		// draw string in color
		
		g.setColor( textColor );
		g.drawString( text, x, y, align );
	}
}
