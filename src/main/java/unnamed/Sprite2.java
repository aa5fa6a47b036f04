package unnamed;

import javax.microedition.lcdui.Graphics;

// Directions: 0 = +x, 1 = -x, 2 = +y, 3 = -y; 4 = none.
public abstract class Sprite2
{
    private static byte DIR_RIGHT_TURN = 1;
    private static byte DIR_LEFT_TURN = 2;
    // -y, +x, +y, -x: one step to the right wraps clockwise.
    private static byte[] turnOrder = { 3, 0, 2, 1 };
	public short id = -1;
	public byte type = -1;
	
	// World coordinates.
	public int x = 0;
	public int y = 0;
	
	public int offsetX = 0;
	public int offsetY = 0;
	
	/**
	 * Starts as 4 (none). setDirection accepts only 0 to 3, so it can never set 4 again.
	 */
	protected int direction = 4;
	public boolean visible = true;
	public int lastDirection = 4;
	
	// Linked list pointers.
	public Sprite2 prev = null;
	public Sprite2 next = null;

	public Sprite2(byte type)
	{
		this.type = type;
	}

	public final void setDirection(int direction)
	{
		if (direction >= 0 && direction <= 3)
			this.direction = direction;
	}
	
	public final int getDirection()
	{
		return this.direction;
	}
    
    /**
     * A direction outside 0 to 3 leaves the position unchanged.
     */
    public final void move(int direction, int step)
    {
        switch (direction)
        {
            case 1:
                this.x -= step;
                break;
            case 0:
                this.x += step;
                break;
            case 3:
                this.y -= step;
                break;
            case 2:
                this.y += step;
                break;
        }
    }

    /**
     * With direction 4 this returns the current tile.
     */
    public final int[] nextTile()
    {
        int x = getTileX();
        int y = getTileY();
        switch (this.direction)
        {
            case 1:
                x--;
                break;
            case 0:
                x++;
                break;
            case 3:
                y--;
                break;
            case 2:
                y++;
                break;
        }
        return new int[] { x, y };
    }
    
    public final int getTileX()
    {
        // Tiles are 16 pixels wide, so x 37 is tile 2. Division truncates toward zero, so x -5 is
        // also tile 0.
        return this.x / 16;
    }
    
    public final int getTileY()
    {
        return this.y / 16;
    }
    
    public abstract void paint(Graphics g, int x, int y);
    
    /**
     * Gets the opposite direction.
     *
     * @param direction a direction from 0 to 3; anything else gives 4.
     */
    public static byte oppositeDirection(int direction)
    {
        switch (direction)
        {
            case 1:
                return 0;
            case 0:
                return 1;
            case 3:
                return 2;
            case 2:
                return 3;
            default:
                return 4;
        }
    }

    /**
     * Gets the next direction after a turn.
     *
     * @param direction the initial direction.
     * @param turnDirection DIR_RIGHT_TURN or DIR_LEFT_TURN.
     */
    public static int turn(int direction, int turnDirection)
    {
        // Find the direction in the turning order array.
        int i = 0;
        // Direction 0 (+x) is at index 1. A right turn gives index 2, which is +y, and a left turn
        // gives index 0, which is -y. A direction not in the array gives 4.
        while (i < turnOrder.length && direction != turnOrder[i])
            i++;
        
        // Make sure it was found.
        if (i >= turnOrder.length)
            return 4;
        
        if (turnDirection == DIR_RIGHT_TURN)
        {
            // Turning right, find the clockwise entry.
            i = (i +1) % turnOrder.length;
            return turnOrder[i];
        }
        else if (turnDirection == DIR_LEFT_TURN)
        {
            // Turning left, find the counterclockwise entry.
            i = (i -1 +turnOrder.length) % turnOrder.length;
            return turnOrder[i];
        }
        else
            return 4;
    }
	
	public static int distance(Sprite2 a, Sprite2 b)
	{
		// A null sprite gives a distance of 0.
		if (a == null || b == null)
			return 0;
		return Draw.distance(a.x, a.y, b.x, b.y);
	}

	/**
	 * Inserts a node in the linked list such that is arranged by y-value in
	 *   ascending order.
	 *
	 * @param first The current first node in the list. If null, the list is empty.
	 * @param insertion The node to be inserted into the list.
	 *
	 * @return The list with the node inserted.
	 */
	static public Sprite2 insertSorted(Sprite2 first, Sprite2 insertion)
	{
		// If the node is the head and still in order, done; else start the list after it.
		Sprite2 n = first;
		// If the head is the node being reinserted and is still in order, the list is returned as
		// is. Otherwise the head moves past it.
		while (n != null && insertion != null && n == insertion)
		{
			if (n.next == null || n.next.y >= n.y)
				return n;   // If the nodes are in order, done.
			else
				n = n.next;
		}
		first = n;
		if (insertion == null)
			return n;

		// Remove insert from the list.
		Sprite2 insert = insertion;
		// Unlinking first lets a node already in the list move after its y changes.
		if (insertion.prev != null)
			insert.prev.next = insert.next;
		if (insert.next != null)
			insert.next.prev = insert.prev;
		insert.next = insert.prev = null;

		// After unlinking, a null head means the list held only this node.
		if (first == null)
			// Empty list apart from the node.
			return insertion;

		// If insert has a smaller y than first, insert at the head.
		if (insertion.y <= first.y && first != insertion)
		{
			first.prev = insertion;
			insertion.next = first;
			return insertion;
		}

		// Find the insertion point.
		n = first;
		while (n.next != null)
		{
			// The node goes before the first node whose y is equal or greater, so it lands ahead
			// of nodes with the same y.
			if (insertion.y <= n.next.y)
			{
				// Insert the node here.
				insertion.next = n.next;
				n.next.prev = insertion;

				n.next = insertion;
				insertion.prev = n;
				return first;
			}

			else
				n = n.next;
		}

		// Insert at the end.
		insertion.prev = n;
		n.next = insertion;
		return first;
	}
}
