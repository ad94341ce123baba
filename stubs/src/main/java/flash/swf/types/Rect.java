// Stand-in for flash.swf.types.Rect (a SWF RECT of Adobe's Flex swfutils, not served by any registry).
package flash.swf.types;

public class Rect
{
    /** xMin, in twips. */
    public int a;
    /** xMax, in twips. */
    public int b;
    /** yMin, in twips. */
    public int c;
    /** yMax, in twips. */
    public int d;

    public Rect()
    {
    }

    /** A rectangle from the origin with the given width and height in twips. */
    public Rect(int width, int height)
    {
        this(0, width, 0, height);
    }

    public Rect(int xMin, int xMax, int yMin, int yMax)
    {
        this.a = xMin;
        this.b = xMax;
        this.c = yMin;
        this.d = yMax;
    }
}
