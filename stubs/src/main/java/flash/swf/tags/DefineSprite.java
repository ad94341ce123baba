// Stand-in for flash.swf.tags.DefineSprite (a SWF sprite of Adobe's Flex swfutils, not served by any
// registry).
package flash.swf.tags;

import flash.swf.types.TagList;

public class DefineSprite extends DefineTag
{
    /** The frame count. */
    public int a;
    /** The control tags. */
    public TagList b;
    /** The name of the sprite. */
    public String F;
    /** The highest depth used so far. */
    public int f;

    public DefineSprite()
    {
        super(39);
    }
}
