// Stand-in for flash.swf.Tag (the SWF tag model of Adobe's Flex swfutils, not served by any registry):
// a tag is known by its SWF tag code.
package flash.swf;

public abstract class Tag
{
    /** The SWF tag code, e.g. 39 DefineSprite, 70 PlaceObject3, 83 DefineShape4. */
    public final int code;

    protected Tag(int code)
    {
        this.code = code;
    }
}
