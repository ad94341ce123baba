// Stand-in for com.adobe.xfa.ut.Rect (the XFA forms engine of Adobe, not served by any registry):
// a rectangle given by its left, top, right and bottom edges.
package com.adobe.xfa.ut;

public class Rect {
    private final UnitSpan left;
    private final UnitSpan top;
    private final UnitSpan right;
    private final UnitSpan bottom;

    public Rect(UnitSpan left, UnitSpan top, UnitSpan right, UnitSpan bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public UnitSpan left() {
        return left;
    }

    public UnitSpan top() {
        return top;
    }

    public UnitSpan right() {
        return right;
    }

    public UnitSpan bottom() {
        return bottom;
    }
}
