// Stand-in for com.adobe.fontengine.font.OutlineConsumer (Adobe's font engine (AFE, not served by any
// registry)): receives a glyph outline, segment by segment.
package com.adobe.fontengine.font;

public interface OutlineConsumer {
    void setMatrix(Matrix matrix);

    void moveto(double x, double y);

    void lineto(double x, double y);

    /** Quadratic segment: control point, end point. */
    void curveto(double x1, double y1, double x2, double y2);

    /** Cubic segment: two control points, end point. */
    void curveto(double x1, double y1, double x2, double y2, double x3, double y3);

    void endchar();
}
