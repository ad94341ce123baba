/*
 * Collects a font glyph outline as a java.awt GeneralPath in device space, for TextRedactor's
 * glyph intersection test. The font engine calls moveto, lineto and curveto with outline
 * coordinates. Each point passes through the current matrix before it is appended to the path, and
 * setMatrix lets the engine combine its own transform with the one given at construction.
 */
package com.adobe.pdfjt.services.redaction.impl;

import com.adobe.fontengine.font.Matrix;
import com.adobe.fontengine.font.OutlineConsumer;
import com.adobe.fontengine.font.Point;
import com.adobe.pdfjt.core.types.ASMatrix;

import java.awt.geom.GeneralPath;

class GlyphPathBuilder implements OutlineConsumer
{
    private GeneralPath path = new GeneralPath();
    /**
     * Starts as the font size, text matrix and CTM product built by TextRedactor; setMatrix can
     * replace it.
     */
    private Matrix matrix;

    /**
     * Copies the six ASMatrix coefficients into the font engine's Matrix type.
     */
    GlyphPathBuilder(ASMatrix m1)
    {
        this.matrix = new Matrix(m1.geta(), m1.getb(), m1.getc(), m1.getd(), m1.getx(), m1.gety());
    }

    GeneralPath getPath()
    {
        return this.path;
    }

    /**
     * Curves with two points are quadratic, so they map to quadTo; coordinates narrow to float
     * because GeneralPath stores floats.
     */
    @Override
    public void curveto(double x1, double y1, double x2, double y2)
    {
        Point pt1 = new Point(x1, y1);
        matrix.applyToPoint(pt1);

        Point pt2 = new Point(x2, y2);
        matrix.applyToPoint(pt2);

        path.quadTo((float) pt1.x, (float) pt1.y, (float) pt2.x, (float) pt2.y);
    }

    @Override
    public void curveto(double x1, double y1, double x2, double y2, double x3, double y3)
    {
        Point pt1 = new Point(x1, y1);
        matrix.applyToPoint(pt1);

        Point pt2 = new Point(x2, y2);
        matrix.applyToPoint(pt2);

        Point pt3 = new Point(x3, y3);
        matrix.applyToPoint(pt3);

        path.curveTo((float) pt1.x, (float) pt1.y, (float) pt2.x, (float) pt2.y, (float) pt3.x, (float) pt3.y);
    }

    @Override
    public void endchar()
    {
    }

    @Override
    public void lineto(double x, double y)
    {
        Point pt1 = new Point(x, y);
        matrix.applyToPoint(pt1);
        path.lineTo((float) pt1.x, (float) pt1.y);
    }

    @Override
    public void moveto(double x, double y)
    {
        Point pt1 = new Point(x, y);
        matrix.applyToPoint(pt1);
        path.moveTo((float) pt1.x, (float) pt1.y);
    }

    @Override
    public void setMatrix(Matrix transform)
    {
        // A transform that undoes the current matrix resets it to identity; otherwise
        // transform.multiply combines the two, so later points get both transforms.
        if (transform.isInverse(matrix))
        {
            matrix = Matrix.IDENTITY_MATRIX;
        }
        else
        {
            matrix = transform.multiply(matrix);
        }
    }
}
