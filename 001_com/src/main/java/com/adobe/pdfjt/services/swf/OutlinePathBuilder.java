/*
 * Records glyph outline drawing calls as a text path of M, L, Q and C commands with the y axis
 * negated, and passes every call on to the superclass so its own outline handling still runs. The
 * string only grows: getPath returns everything appended since construction, so one builder
 * collects every glyph drawn through it.
 */
package com.adobe.pdfjt.services.swf;

import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.graphicsDOM.utils.GlyphAbsoluteOutlineGenerator;

class OutlinePathBuilder extends GlyphAbsoluteOutlineGenerator {

    private StringBuilder path = new StringBuilder("");

    /**
     * Maps (x, y) to (x, -y), so (3, 5) becomes (3, -5).
     */
    private static final ASMatrix flipMatrix = new ASMatrix(1, 0, 0, -1, 0, 0);

    public OutlinePathBuilder(ASMatrix relativeTm) {
        super(relativeTm);

    }

    /**
     * Only the flip is applied here; relativeTm goes to the superclass and is not used for the
     * recorded text.
     */
    private double[] toAbsoluteCoords(double x, double y) {
        ASCoordinate coordinate = new ASCoordinate(x, y).transform(flipMatrix);
        return new double[] { coordinate.x(), coordinate.y() };
    }

    /**
     * Quadratic segment: the control point, then the end point, each flipped.
     */
    @Override
    public void curveto(double x1, double y1, double x2, double y2) {
        double[] absC1 = toAbsoluteCoords(x1, y1);
        double[] absC2 = toAbsoluteCoords(x2, y2);

        path.append(" Q ").append(absC1[0]).append(" ").append(absC1[1])
                .append(" ").append(absC2[0]).append(" ").append(absC2[1]);

        // The superclass receives the unflipped coordinates.
        super.curveto(x1, y1, x2, y2);
    }

    @Override
    public void curveto(double x1, double y1, double x2, double y2, double x3,
            double y3) {
        double[] absC1 = toAbsoluteCoords(x1, y1);
        double[] absC2 = toAbsoluteCoords(x2, y2);
        double[] absC3 = toAbsoluteCoords(x3, y3);

        path.append(" C ").append(absC1[0]).append(" ").append(absC1[1])
                .append(" ").append(absC2[0]).append(" ").append(absC2[1])
                .append(" ").append(absC3[0]).append(" ").append(absC3[1]);

        super.curveto(x1, y1, x2, y2, x3, y3);
    }

    @Override
    public void lineto(double x, double y) {
        double[] absCoords = toAbsoluteCoords(x, y);
        path.append(" L ").append(absCoords[0]).append(" ").append(absCoords[1]);
        super.lineto(x, y);
    }

    @Override
    public void moveto(double x, double y) {
        double[] absCoords = toAbsoluteCoords(x, y);
        path.append(" M ").append(absCoords[0]).append(" ").append(absCoords[1]);
        super.moveto(x, y);
    }

    public String getPath() {
        return path.toString();
    }

}
