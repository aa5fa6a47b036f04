package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An animation file contains a group of sprites/frames, which can be referenced by an ID.
 */
public final class SpriteAnimation
{
	private String name = null;
	
	// Layout: shortID : Sprite.
	private Hashtable framesByShortId = null;
	
	// Layout: seqID : IconStrip.
	private Hashtable sequencesById = null;
	
	// Layout: ID : Animation.
	private Hashtable actionsById = null;
	
	// Private constructor because we load files statically.
	private SpriteAnimation(String name)
	{
		this.name = name;
		this.framesByShortId = new Hashtable();
		this.sequencesById = new Hashtable();
		this.actionsById = new Hashtable();
	}
	
	//////// PUBLIC INTERFACE ////////////
	
	/**
	 * Gets a frame sequence (icon strip).
	 * 
	 * @param seqType the frame sequence's ID.
	 */
	public final IconStrip getSequence(int seqType)
	{
		// Returns null when no sequence has this ID.
		return (IconStrip)this.sequencesById.get(new Integer(seqType));
	}

	/**
	 * Gets a static frame (sprite).
	 * 
	 * @param shortId the frame's short ID.
	 */
	public final Sprite getFrame(short shortId)
	{
		Object o = this.framesByShortId.get(new Short(shortId));
		if (o == null)
			return null;
		else
			return (Sprite)o;
	}
	
	/**
	 * Gets an animation.
	 * 
	 * @param opType the animation's ID.
	 * @param mirrored this value is passed to setMirrored.
	 */
	public final Animation playAction(int opType, boolean mirrored)
	{
		// The mirror flag is set on the stored animation itself before copying, so it stays on the
		// cached instance. Callers always receive a copy.
		Animation a = (Animation)this.actionsById.get(new Integer(opType));
		if (a != null)
		{
			a.setMirrored(mirrored);
			return a.copy();
		}
		else
			return null;
	}

	private void readActions(DataInputStream in) throws IOException
	{
		// Read in all the animations.
		int actionCount = Draw.toUnsigned((int)in.readByte());
		// The count is a single unsigned byte, so a table holds at most 255 entries, and 0 reads
		// nothing more.
		if (actionCount <= 0)
			return;
		for (int i = 0; i < actionCount; i++)
		{
			// Read the animation.
			Animation a = new Animation();
			// Entries are keyed by the type read here, so a later duplicate replaces an earlier
			// one.
			a.readFrom(in, this);
			
			// Put in the table.
			this.actionsById.put(new Integer(a.getType()), a);
		}
	}
	
	private void readSequences(DataInputStream in) throws IOException
	{
		// Read in all the sequences.
		short sequenceCount = Draw.toUnsigned(in.readByte());
		if (sequenceCount <= 0)
			return;
		for (int i = 0; i < sequenceCount; i++)
		{
			IconStrip iconStrip = new IconStrip();
			
			// Read in sequence type.
			int seqType = Draw.toUnsigned((int)in.readByte());
			
			// Read in the IconStrip.
			iconStrip.load(in, this);
			
			// Put into table.
			this.sequencesById.put(new Integer(seqType), iconStrip);
		}
	}

	/**
	 * A linear scan that returns the first match in hashtable order. A null or blank name gives
	 * null.
	 */
	public final Sprite findFrame(String name)
	{
		if (name == null || name.trim().length() == 0)
			return null;
		Enumeration frames = this.framesByShortId.elements();
		while (frames.hasMoreElements())
		{
			Sprite s = (Sprite)frames.nextElement();
			if (s.name.equals(name))
				return s;
		}
		return null;
	}
	
	//////////////// STATIC METHODS //////////////

	public static SpriteAnimation load(String name)
	{
		// First look in the cache.
		SpriteAnimation a = ResourceManager.findLoadedAnimation(name);
		// Only reads the cache. Nothing here stores a freshly loaded animation in it.
		if (a != null) {
			return a;
		} else
            return loadFromResource(name);
	}
	
	private static SpriteAnimation loadFromResource(String aniname)
	{
		if (aniname == null || aniname.trim().length() == 0)
			return null;
		
		// The file holds the frame table (a byte count, then a byte ID and a UTF name per frame),
		// then the sequences, then the actions. The read order must match.
		String resName = "/sprite/" +aniname +".ani";
		
		// Open the animation file for reading.
		InputStream file = "".getClass().getResourceAsStream(resName);
		if (file == null)
			return null;
		
		DataInputStream in = null;
		try
		{
			// Read the animation description.
			in = new DataInputStream(file);
			SpriteAnimation a = new SpriteAnimation(aniname);
			
			// Read the frame table.
			short frameCount = Draw.toUnsigned(in.readByte());
			if (frameCount > 0)
			{
				for (int i = 0; i < frameCount; i++)
				{
					// Read the short ID.
					short shortId = Draw.toUnsigned(in.readByte());
					
					// Read the name of the frame file, and look for it in the cache.
					String fileName = in.readUTF();
					// A frame whose .fra resource is missing is skipped, so its short ID has no
					// frame and getFrame returns null for it.
					Sprite s = ResourceManager.findLoadedFrame(fileName);
					if (s == null)
					{
						// Not cached, so load the frame file.
						InputStream framePak = null;
						DataInputStream frameIn = null;
						
						// fileName is a reference to another file. Open for reading.
						resName = "/sprite/" +fileName +".fra";
						framePak = "".getClass().getResourceAsStream(resName);
						if (framePak == null)
							s = null;
						else
						{
							// Read the frame.
							frameIn = new DataInputStream(framePak);
							s = new Sprite(fileName);
							s.readFrom(frameIn);
							Draw.close(framePak);
							Draw.close(frameIn);
						}
					}
					
					// Add the frame if everything was OK.
					if (s != null)
						a.framesByShortId.put(new Short(shortId), s);
				}
			}
			
			// Read the sequences.
			a.readSequences(in);

			// Read in actions.
			a.readActions(in);
			
			return a;
		}
		catch (Exception ex)
		{
			// Any read error discards the partly built animation, and the method returns null.
			ex.printStackTrace();
		}
		finally
		{
			// Close the file.
			Draw.close(file);
			Draw.close(in);
		}
		
		return null;
	}

	public final String getName()
	{
		return this.name;
	}
}
