// Stand-in for com.adobe.fontengine.font.Point (Adobe's font engine AFE, not served by any registry):
// a mutable point in font or device space.
package com.adobe.fontengine.font;

public class Point {
    public double x;
    public double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + y + "]";
    }
}
