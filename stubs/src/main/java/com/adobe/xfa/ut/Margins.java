// Stand-in for com.adobe.xfa.ut.Margins (the XFA forms engine of Adobe, not served by any registry):
// the four margins of a box.
package com.adobe.xfa.ut;

public class Margins {
    private final UnitSpan left;
    private final UnitSpan top;
    private final UnitSpan right;
    private final UnitSpan bottom;

    public Margins(UnitSpan left, UnitSpan top, UnitSpan right, UnitSpan bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public UnitSpan marginLeft() {
        return left;
    }

    public UnitSpan marginTop() {
        return top;
    }

    public UnitSpan marginRight() {
        return right;
    }

    public UnitSpan marginBottom() {
        return bottom;
    }
}
