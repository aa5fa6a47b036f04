package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base screen. Children are Widget2 objects, drawn in insertion order at their posX, posY relative to
 * the point passed to paint.
 */
public abstract class Widget
{
    /** Title text of this screen. */
    public String title = null;
    /** Icon of this screen, used instead of a title. */
    public Image icon = null;
    /** Panel containing this screen. */
    public Widget3 panel = null;
    private Vector children = new Vector();
    public int posY = 0;
    public int width = 0;
    public int height = 0;

    public Widget(String title)
    {
        this.title = title;
    }

    public Widget(Image icon)
    {
        this.icon = icon;
    }

    /**
     * Does positioning of this screen's children.
     * <p>
     * Widgets contain several children attached using the {@link #addChild(Widget2)} method,
     * they are drawn with {@link #drawChildren(Graphics, int, int)}.
     */
    public abstract void layout();

    public abstract void onShow();

    public abstract void onHide();

    /** Draws the entire Widget. */
    public abstract void paint(Graphics graphics, int x, int y);

    /** Keypress event callback. */
    public abstract boolean handleKey(int key, int heldKey);

    // Some helper methods that children of Widget can use.

    /** Draws a border around the screen's area. Called by subclasses from {@link #paint(Graphics, int, int)}. */
    protected final void drawFrame(Graphics g, int x, int y)
    {
        FramedPanel.drawBorder(g, FramedPanel.borderColors, x, y, width, height);
    }

    public static void drawScrollButton(Graphics g, int x, int y, int w, int h)
    {
        // Fills the rectangle, then draws two white strokes at its top-right corner. They stay
        // inside only when w and h are at least 8.
        g.setColor(8091785);
        g.fillRect(x, y, w, h);
        g.setColor(16777215);
        g.drawLine(x + w - 7, y, x + w - 3, y);
        g.drawLine(x + w - 1, y + 3, x + w - 1, y + 7);
    }

    /** Adds a sub-component to this Widget. */
    public final void addChild(Widget2 widget)
    {
        // Null children are ignored.
        if (widget != null)
            children.addElement(widget);
    }

    /** Helper method for adding colorbar lines. */
    protected final void addSpacer(int offsetY)
    {
        // The bar spans the full screen width from x 0 at the given y.
        Widget2 spacer = new ColorBars();
        spacer.posX = 0;
        spacer.posY = offsetY;
        spacer.width = this.width;
        addChild(spacer);
    }

    /** Draws all children attached with {@link #addChild(Widget2)}. Called by subclasses from {@link #paint(Graphics, int, int)}. */
    protected final void drawChildren(Graphics g, int x, int y)
    {
        for (int i = 0; i < children.size(); i++)
        {
            Widget2 child = (Widget2) children.elementAt(i);
            child.paint(g, x + child.posX, y + child.posY);
        }
    }
}
