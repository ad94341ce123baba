// Stand-in for flash.swf.types.StraightEdgeRecord (a SWF straight edge of Adobe's Flex swfutils, not served
// by any registry).
package flash.swf.types;

public class StraightEdgeRecord extends ShapeRecord
{
    /** deltaX, in twips. */
    public int a;
    /** deltaY, in twips. */
    public int b;

    public StraightEdgeRecord(int deltaX, int deltaY)
    {
        this.a = deltaX;
        this.b = deltaY;
    }
}
