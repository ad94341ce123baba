// Stand-in for flash.swf.types.LineStyle (a SWF LINESTYLE2 of Adobe's Flex swfutils, not served by any
// registry).
package flash.swf.types;

public class LineStyle
{
    /** Width, in twips. */
    public int a;
    /** Colour, ARGB. */
    public int b;
    /** Join and cap flags: join at bit 4, start cap at bit 6, end cap at bit 8. */
    public int c;
    /** Miter limit, 8.8 fixed point, for miter joins. */
    public int d;
}
