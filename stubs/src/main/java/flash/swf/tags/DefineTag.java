// Stand-in for flash.swf.tags.DefineTag (a SWF definition tag of Adobe's Flex swfutils, not served by any
// registry): a tag that defines a character, which PlaceObject places.
package flash.swf.tags;

import flash.swf.Tag;

public abstract class DefineTag extends Tag
{
    protected DefineTag(int code)
    {
        super(code);
    }
}
