// Stand-in for flash.swf.tags.j (a SWF DefineFont3 of Adobe's Flex swfutils, not served by any registry):
// glyph outlines with their character codes.
package flash.swf.tags;

import flash.swf.types.z;

public class j extends DefineTag
{
    /** The font name. */
    public String F;
    /** The name the font is known by. */
    public String o;
    /** The glyph outlines. */
    public z[] t;
    /** The character code of each glyph. */
    public char[] p;

    public j()
    {
        super(75);
    }
}
