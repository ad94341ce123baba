// Stand-in for flash.swf.tags.o (a SWF DefineText2 of Adobe's Flex swfutils, not served by any registry).
package flash.swf.tags;

import flash.swf.types.Matrix;
import flash.swf.types.Rect;

import java.util.ArrayList;
import java.util.List;

public class o extends DefineTag
{
    /** The bounds, in twips. */
    public Rect a;
    /** The text matrix. */
    public Matrix b;
    /** The text records (ae). */
    public List c = new ArrayList();

    public o(int code)
    {
        super(code);
    }
}
