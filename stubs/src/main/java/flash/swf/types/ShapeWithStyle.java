// Stand-in for flash.swf.types.ShapeWithStyle (a SWF SHAPEWITHSTYLE of Adobe's Flex swfutils, not served by
// any registry).
package flash.swf.types;

import java.util.List;

public class ShapeWithStyle
{
    /** The shape records. */
    public List a;
    /** The fill styles. */
    public List b_3;
    /** The line styles. */
    public List c;
}
