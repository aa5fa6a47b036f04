package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Enemy unit data: stats, rewards and item drops
 * read from a resource stream.
 */

public final class UnitData
extends Character
{
	public int dropGroup = -1, dropChance = 0;
	public int gold = 0, points = 0;
	public Vector skills = new Vector(), skillCounts = new Vector();
	
	
	public UnitData ()
	{
		type = 3;
	}
	
	
	/**
	 * Fields are read in the fixed resource order; adding or moving one shifts every field after
	 * it.
	 */
	public final void readFrom (DataInputStream file)
	throws IOException
	{
		// read unit stats
		
		id = file.readShort();
		displayName = file.readUTF();
		
		offsetX = file.readShort();
		offsetY = file.readShort();
		
		setName( "r" + file.readShort() );
		
		dropGroup = file.readShort();
		
		dropChance = file.readByte();
		level = file.readByte();

		statusFlags = file.readByte();
		
		element = file.readByte();
		kind = file.readByte();
		
		critRate = file.readByte();
		stunRate = file.readByte();
		
		drainPercent = file.readByte();

		hp = maxHp = file.readInt();
		
		attack = file.readShort();
		magicAttack = file.readShort();
		
		defense = file.readShort();
		speed = file.readShort();

		exp = file.readInt();

		gold = file.readInt();
		points = file.readInt();

		divisor = file.readByte();
		
		// increase attributes if harder game mode
		
		if (GameWorld.instance.freeRoam)
		{
			// Multiplying before dividing keeps the odd half. For example, 101 becomes 101 * 3 / 2
			// = 151.
			hp = maxHp = maxHp * 3 / 2;
			
			attack = attack * 3 / 2;
			magicAttack = magicAttack * 3 / 2;
			
			defense = defense * 3 / 2;
			speed = speed * 3 / 2;
		}

		// Counts and uses are signed bytes, so values above 127 come back negative: no skills are
		// read, or the entry is skipped.
		final int skillCount = file.readByte();
		
		if (skillCount > 0)
		{
			for (int i = 0; i < skillCount; ++i)
			{
				// read skill entry: key, level, uses
				
				final short index = file.readShort();
				final byte level = file.readByte();
				final byte uses = file.readByte();
				
				// attempt to locate skill instance
				
				UnitTemplate skill = ResourceManager.getSkillRecord( index );
				
				// if entry is valid, add to skill lists
				
				if (skill != null && uses > 0)
				{
					skills.addElement( skill.createInstance( level ) );
					skillCounts.addElement( new Integer( uses ) );
				}
			}
		}
	}
	
	
	/**
	 * Base chance 90, or 65 when targetProfile.buffTurns[3] is positive. Status type 2 with turns left
	 * overrides both with 30. True when a roll of randomIndex(100) falls below it.
	 */
	public final boolean rollEvade (Character targetProfile)
	{
		// if nothing to evade, return false
		
		if (targetProfile == null)
			return false;
		
		// else, compute dodge probability
		
		int roll = 90;
		
		// if target is nullified, reduce effectiveness
		
		if (targetProfile.buffTurns[3] > 0)
			roll -= 25;
		
		// if sleeping, reduce effectiveness
		
		if (statusType == 2 && statusTurns > 0)
			roll = 30;
		
		// if a hit, return true
		
		return (Draw.randomInt( 100 ) < roll);
	}
}
