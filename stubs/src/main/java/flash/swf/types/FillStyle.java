// Stand-in for flash.swf.types.FillStyle (a SWF fill style of Adobe's Flex swfutils, not served by any
// registry): solid (type 0) with an RGBA colour, or a bitmap fill (0x40 to 0x43) with a matrix.
package flash.swf.types;

import flash.swf.tags.DefineBits;

public class FillStyle
{
    /** The fill style type. */
    public int a;
    /** The colour, ARGB, for a solid fill. */
    public int b;
    /** The bitmap matrix. */
    public Matrix c;
    /** The bitmap. */
    public DefineBits d;

    public FillStyle()
    {
    }

    public FillStyle(int type, Matrix matrix, DefineBits bitmap)
    {
        this.a = type;
        this.c = matrix;
        this.d = bitmap;
    }
}
