// Stand-in for flash.swf.types.CurvedEdgeRecord (a SWF quadratic curve edge of Adobe's Flex swfutils, not
// served by any registry).
package flash.swf.types;

public class CurvedEdgeRecord extends ShapeRecord
{
    /** controlDeltaX, controlDeltaY, anchorDeltaX, anchorDeltaY, in twips. */
    public int a, b, c, d;

    public CurvedEdgeRecord(int controlDeltaX, int controlDeltaY, int anchorDeltaX, int anchorDeltaY)
    {
        this.a = controlDeltaX;
        this.b = controlDeltaY;
        this.c = anchorDeltaX;
        this.d = anchorDeltaY;
    }
}
