// Stand-in for com.adobe.pdfjt.agm.AGMPathSegment (Adobe's AGM renderer interface, not served by any registry; kept in the toolkit's module because AGMText hands out the toolkit's ASMatrix):
// one segment of a path: its type and its operands (x y for move and line, six values for a curve).
package com.adobe.pdfjt.agm;

import java.util.ArrayList;

/**
 * Segments are built only through the static factories, since the constructor is private.
 */
public class AGMPathSegment {
    private final AGMPathSegmentType type;
    private final ArrayList<Double> operands;

    /**
     * Operands are boxed into the list in order, so moveTo(3, 4) gives a MoveTo segment with [3.0,
     * 4.0].
     */
    private AGMPathSegment(AGMPathSegmentType type, double... operands) {
        this.type = type;
        this.operands = new ArrayList<Double>();
        for (double d : operands) {
            this.operands.add(d);
        }
    }

    public static AGMPathSegment moveTo(double x, double y) {
        return new AGMPathSegment(AGMPathSegmentType.MoveTo, x, y);
    }

    public static AGMPathSegment lineTo(double x, double y) {
        return new AGMPathSegment(AGMPathSegmentType.LineTo, x, y);
    }

    public AGMPathSegmentType getSegmentType() {
        return type;
    }

    /**
     * The live list is returned, so a caller's change alters the segment itself.
     */
    public ArrayList<Double> getSegmentOperands() {
        return operands;
    }
}
