// Stand-in for com.adobe.internal.afml.AFMLRectangle (the AFML text layout engine of Adobe, not served by any
// registry): an area of the result tree (x1, y1 to x2, y2 in points).
package com.adobe.internal.afml;

public class AFMLRectangle {
    private final double x1;
    private final double y1;
    private final double x2;
    private final double y2;

    public AFMLRectangle(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public double getX1() {
        return x1;
    }

    public double getY1() {
        return y1;
    }

    public double getX2() {
        return x2;
    }

    public double getY2() {
        return y2;
    }

    public double getW() {
        return x2 - x1;
    }

    public double getH() {
        return y2 - y1;
    }
}
