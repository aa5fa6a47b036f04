package unnamed;

public abstract class ItemContainer extends Element
{
	private int useCount = 0;
	public ItemEffect[] slots = null;

	public abstract int resolveIndex(int bonusIndex);

	public ItemContainer(byte type)
	{
		super(type);
	}

	public abstract int getSlotCount();


	public abstract int[] computeStats(ItemContainer unit);

	/**
	 * Returns -6 for no item, -7 for a bad index, -8 when placement and type do not match, -9 on a
	 * duplicate, -3 when the bag has no room for the item replaced, and 0 on success.
	 */
	public final int equip(ItemEffect slot, int slotIndex)
	{
		if (slot == null) return -6;

		if ((slots == null) || (slotIndex < 0) || (slotIndex >= slots.length)) return -7;

		boolean slotLock = (slot.base.placement == 1) && (type != 2);

		if ((slot.base.placement == 2) && (type == 2) || slotLock)
		{
			return -8;
		}

		// Includes the target slot itself, so replacing an item with another of the same
		// effectCode returns -9.
		for (int i = 0; i < slots.length; i++)
		{
			if ((slots[i] != null) && (slots[i].base.effectCode == slot.base.effectCode))
			{
				return -9;
			}
		}

		// The new item leaves the inventory before the previous occupant is returned to it. When
		// there is no room for that one, the new item goes back and nothing changes.
		GameWorld.instance.removeItemStack(slot, 1);
		if (unequip(slotIndex) != 0)
		{
			GameWorld.instance.addItemStack(slot, 1);
			return -3;
		}
		slots[slotIndex] = slot;

		return 0;
	}

	public final int unequip(int slotIndex)
	{
		if ((slotIndex < 0) || (slotIndex >= slots.length)) return -7;

		if (GameWorld.instance.isInventoryEmpty()) return -3;

		if (slots[slotIndex] != null)
		{
			GameWorld.instance.addItemStack(slots[slotIndex], 1);
		}

		slots[slotIndex] = null;

		return 0;
	}

	/**
	 * The first call allocates one slot; each later call grows the array by one and keeps its
	 * contents.
	 */
	public final void addSlot()
	{
		useCount++;

		if (useCount == 1)
		{
			slots = new ItemEffect[1];
			return;
		}

		ItemEffect[] slotsNew = new ItemEffect[slots.length + 1];
		System.arraycopy(slots, 0, slotsNew, 0, slots.length);
		slots = slotsNew;
	}

	public final int getUseCount()
	{
		return useCount;
	}

	public final boolean isFull()
	{
		if (useCount >= 5)
		{
			return true;
		}

		return false;
	}

	public final void setUseCount(int count)
	{
		useCount = count;
	}

	public final int sumBonusOfType(int type)
	{
		if (slots == null) return 0;

		int sum = 0;

		for (int i = slots.length - 1; i >= 0; i--)
		{
			if ((slots[i] != null) && (slots[i].base.effectCode == type))
			{
				sum += slots[i].level;
			}
		}

		return sum;
	}
}
