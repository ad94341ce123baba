// Stand-in for flash.swf.types.StyleChangeRecord (a SWF style change record of Adobe's Flex swfutils, not
// served by any registry): a move and/or a change of line and fill styles (1-based indexes, 0 none).
package flash.swf.types;

public class StyleChangeRecord extends ShapeRecord
{
    /** Whether the record moves the pen. */
    public boolean a;
    /** moveDeltaX, moveDeltaY, in twips (absolute within the shape). */
    public int b, c;
    /** Whether fillStyle1 is set. */
    public boolean d;
    /** Whether fillStyle0 is set. */
    public boolean e;
    /** fillStyle0. */
    public int f;
    /** Whether the line style is set. */
    public boolean g;
    /** fillStyle1. */
    public int h;
    /** lineStyle. */
    public int i;

    public StyleChangeRecord()
    {
    }

    /** Sets the line style and both fill styles. */
    public StyleChangeRecord(int lineStyle, int fillStyle0, int fillStyle1)
    {
        this.g = true;
        this.i = lineStyle;
        this.e = true;
        this.f = fillStyle0;
        this.d = true;
        this.h = fillStyle1;
    }

    /** Moves the pen and sets the line style and both fill styles. */
    public StyleChangeRecord(int moveX, int moveY, int lineStyle, int fillStyle0, int fillStyle1)
    {
        this(lineStyle, fillStyle0, fillStyle1);
        this.a = true;
        this.b = moveX;
        this.c = moveY;
    }
}
