/*
 * Turns glyph outline callbacks into one GeneralPath in absolute coordinates. Each point passes
 * first through the inherited matrix and then, if textMatrix is set, through textMatrix. It is
 * narrowed to float and appended to absolutePath, which the constructor creates empty. Because
 * GeneralPath rejects a segment before its first moveTo, a moveto callback must come before any
 * lineto or curveto.
 */
package com.adobe.pdfjt.graphicsDOM.utils;

import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.graphicsDOM.GlyphOutlineGenerator;

import java.awt.geom.GeneralPath;

public class GlyphAbsoluteOutlineGenerator extends GlyphOutlineGenerator {
    public GlyphAbsoluteOutlineGenerator(ASMatrix matrixTextPlaceMent) {
        super(matrixTextPlaceMent);
        absolutePath = new GeneralPath();
    }

    /**
     * Returns a new two-element {x, y} array; for example, if matrix doubles both axes and
     * textMatrix is null, (3, 4) comes back as {6, 8}.
     */
    private double [] toAbsoluteCoords(double x, double y) {
        final double x1 = matrix.applyToXYGetX(x,y);
        final double y1 = matrix.applyToXYGetY(x,y);
        if (textMatrix == null) return new double []{x1, y1};
        ASCoordinate absVector = new ASCoordinate(x1, y1).transform(textMatrix);
        return new double []{absVector.x(), absVector.y()};
    }

    /**
     * The four-argument form adds a quadratic segment, with (x1, y1) as its single control point
     * and (x2, y2) as its end.
     */
    public void
    curveto(double x1, double y1, double x2, double y2)
    {
        final double [] absCoords1 = toAbsoluteCoords(x1, y1);
        final double [] absCoords2 = toAbsoluteCoords(x2, y2);
        absolutePath.quadTo((float) absCoords1[0], (float) absCoords1[1], (float) absCoords2 [0], (float) absCoords2 [1]);
    }

    public void
    curveto( final double x1, final double y1, final double x2, final double y2, final double x3, final double y3)
    {
        final double [] absCoords1 = toAbsoluteCoords(x1, y1);
        final double [] absCoords2 = toAbsoluteCoords(x2, y2);
        final double [] absCoords3 = toAbsoluteCoords(x3, y3);
        absolutePath.curveTo((float) absCoords1[0], (float) absCoords1[1], (float) absCoords2 [0],
                (float) absCoords2 [1], (float) absCoords3 [0], (float) absCoords3 [1]);
    }

    public void
    lineto( final double x, final double y)
    {
        final double [] absCoords = toAbsoluteCoords(x, y);
        absolutePath.lineTo((float) absCoords[0], (float) absCoords[1]);
    }

    public void
    moveto( final double x, final double y)
    {
        final double [] absCoords = toAbsoluteCoords(x, y);
        absolutePath.moveTo((float) absCoords[0], (float) absCoords[1]);
    }

}
