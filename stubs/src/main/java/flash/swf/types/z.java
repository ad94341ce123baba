// Stand-in for flash.swf.types.z (a SWF SHAPE of Adobe's Flex swfutils, not served by any registry): the
// records of a glyph outline.
package flash.swf.types;

import java.util.List;

public class z
{
    /** The shape records. */
    public List a;
}
