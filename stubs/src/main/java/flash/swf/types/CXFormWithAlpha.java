// Stand-in for flash.swf.types.CXFormWithAlpha (a SWF colour transform of Adobe's Flex swfutils, not served
// by any registry). Multiply terms are 8.8 fixed point.
package flash.swf.types;

public class CXFormWithAlpha
{
    /** Whether the add terms are present. */
    public boolean a;
    /** Whether the multiply terms are present. */
    public boolean b;
    /** Red, green, blue and alpha multiply terms. */
    public int i, c, d, e;
    /** Red, green, blue and alpha add terms. */
    public int j, f, g, h;
}
