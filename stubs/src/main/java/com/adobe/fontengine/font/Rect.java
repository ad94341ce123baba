// Stand-in for com.adobe.fontengine.font.Rect (Adobe's font engine AFE, not served by any registry):
// an axis-aligned rectangle given by its minimum and maximum coordinates.
package com.adobe.fontengine.font;

public class Rect {
    public double xmin;
    public double ymin;
    public double xmax;
    public double ymax;

    public Rect() {
    }

    public Rect(double xmin, double ymin, double xmax, double ymax) {
        this.xmin = xmin;
        this.ymin = ymin;
        this.xmax = xmax;
        this.ymax = ymax;
    }

    public double left() {
        return xmin;
    }

    public double bottom() {
        return ymin;
    }

    public double right() {
        return xmax;
    }

    public double top() {
        return ymax;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Rect)) {
            return false;
        }
        Rect r = (Rect) o;
        return xmin == r.xmin && ymin == r.ymin && xmax == r.xmax && ymax == r.ymax;
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new double[] {xmin, ymin, xmax, ymax});
    }

    @Override
    public String toString() {
        return "[" + xmin + " " + ymin + " " + xmax + " " + ymax + "]";
    }
}
