// Stand-in for flash.swf.tags.DefineShape (a SWF shape definition of Adobe's Flex swfutils, not served by
// any registry).
package flash.swf.tags;

import flash.swf.types.Rect;
import flash.swf.types.ShapeWithStyle;

public class DefineShape extends DefineTag
{
    /** The bounds, including strokes, in twips. */
    public Rect a;
    /** The styles and records. */
    public ShapeWithStyle b;
    /** Whether fills use the non-zero winding rule. */
    public boolean c;
    /** The edge bounds, without strokes, in twips. */
    public Rect g;

    public DefineShape(int code)
    {
        super(code);
    }
}
