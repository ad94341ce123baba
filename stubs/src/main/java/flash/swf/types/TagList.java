// Stand-in for flash.swf.types.TagList (the control tags of a sprite in Adobe's Flex swfutils, not served
// by any registry).
package flash.swf.types;

import flash.swf.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagList
{
    /** The tags, in order. */
    public List a = new ArrayList();

    /** Appends a tag. */
    public void c(Tag tag)
    {
        a.add(tag);
    }
}
