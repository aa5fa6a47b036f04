package unnamed;

/**
 * One inventory stack: an element and how many of it are held (0..99).
 */
public final class Slot
{
	public Element item = null;
	public int count = 0;

	public Slot()
	{
	}

	public Slot(Element item, int count)
	{
		this.item = item;
		this.count = count;
	}
}
