// Stand-in for flash.swf.tags.DefineBits (a SWF bitmap definition of Adobe's Flex swfutils, not served by
// any registry).
package flash.swf.tags;

public class DefineBits extends DefineTag
{
    /** Width and height in pixels. */
    public int c, e;
    /** The image data (JPEG data for DefineBitsJPEG tags). */
    public byte[] b;

    public DefineBits(int code)
    {
        super(code);
    }
}
