// Stand-in for flash.swf.tags.DefineBitsLossless (a SWF lossless bitmap of Adobe's Flex swfutils, not served
// by any registry): b holds the pixels, 4 bytes each (alpha, red, green, blue, premultiplied) for format 5.
package flash.swf.tags;

public class DefineBitsLossless extends DefineBits
{
    /** The bitmap format; 5 is 32-bit ARGB. */
    public int f;

    public DefineBitsLossless(int code)
    {
        super(code);
    }
}
