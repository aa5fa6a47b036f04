/*
 * Abstract FramedPanel subtype that declares no members of its own.
 */
package unnamed;

public abstract class Widget3 extends FramedPanel
{
}
