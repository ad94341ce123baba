package com.adobe.pdfjt.core.types;

import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;

import java.io.IOException;

/**
 * This class represents a 2D quadrilateral defined by four, 2D points.
 * No restrictions whatsoever are placed on the relationship between the
 * points.
 *
 */
public class ASQuad extends com.adobe.pdfjt.core.types.ASObject
{
    /**
     * The four-point constructor stores the given references; the copy constructor makes new
     * coordinates.
     */
    private ASCoordinate point1;
    private ASCoordinate point2;
    private ASCoordinate point3;
    private ASCoordinate point4;

    /**
     * An <code>ASQuad</code> constructor that accepts four
     * ASCoordinate values to define the quad by values.
     *
     * @param val1 coordinate 1
     * @param val2 coordinate 2
     * @param val3 coordinate 3
     * @param val4 coordinate 4
     */
    public ASQuad(
        ASCoordinate val1,
        ASCoordinate val2,
        ASCoordinate val3,
        ASCoordinate val4)
    {
        // No null check is made here, and the points are not copied.
        this.point1= val1;
        this.point2= val2;
        this.point3= val3;
        this.point4= val4;
    }

    /**
     * An <code>ASQuad</code> constructor that accepts an
     * ASRectangle and transforms it into a quad. Note, quads are
     * not necessarily rectilinear shapes in PDF. The points are taken
     * from the rectangle's lower left, lower right, upper right
     * and upper left corners, in that order.
     *
     * @param rect the rectangle to be transformed into
     *             a rectangular shaped quad
     */
    public ASQuad(ASRectangle rect)
    {
        // Order is ll, lr, ur, ul, which runs counterclockwise when the rectangle is normalized.
        this.point1= new ASCoordinate(rect.ll());
        this.point2= new ASCoordinate(rect.lr());
        this.point3= new ASCoordinate(rect.ur());
        this.point4= new ASCoordinate(rect.ul());
    }

    public ASQuad(ASQuad rhs)
    {
        this.point1= new ASCoordinate(rhs.point1);
        this.point2= new ASCoordinate(rhs.point2);
        this.point3= new ASCoordinate(rhs.point3);
        this.point4= new ASCoordinate(rhs.point4);
    }

    /**
     * These accessors return the stored coordinates themselves, not copies.
     */
    public ASCoordinate p1()
    {
        return this.point1;
    }

    public ASCoordinate p2()
    {
        return this.point2;
    }

    public ASCoordinate p3()
    {
        return this.point3;
    }

    public ASCoordinate p4()
    {
        return this.point4;
    }

    /**
     * An <code>ASQuad</code> transform function
     * that delivers a new quad whose four points have each
     * been transformed by a matrix.
     *
     * @param matrix the transformation matrix relevant to
     *               the object being processed.
     * @return a transformed ASQuad
     */
    public ASQuad transform(ASMatrix matrix)
    {
        // All four corners are mapped independently. A rotated rectangle therefore stays a true
        // quadrilateral, whereas ASRectangle.transform keeps only two corners.
        ASCoordinate trans1= this.point1.transform(matrix);
        ASCoordinate trans2= this.point2.transform(matrix);
        ASCoordinate trans3= this.point3.transform(matrix);
        ASCoordinate trans4= this.point4.transform(matrix);

        return new ASQuad(
            trans1,
            trans2,
            trans3,
            trans4);
    }

    /**
     * Does what it says: gets the point values
     * for the quad..
     *
     * @return the four point values in an 8 element array
     */
    public double[] getValues()
    {
        // Layout is x1 y1 x2 y2 x3 y3 x4 y4.
        double[] retval= new double[8];
        retval[0]= this.point1.x();
        retval[1]= this.point1.y();
        retval[2]= this.point2.x();
        retval[3]= this.point2.y();
        retval[4]= this.point3.x();
        retval[5]= this.point3.y();
        retval[6]= this.point4.x();
        retval[7]= this.point4.y();

        return retval;
    }

    /**
     * Generates a <code>String</code> representation of the
     * quad.
     *
     * @return "[ point1 point2 point3 point4 ]"
     */
    @Override
    public String toString()
    {
        StringBuffer sb= new StringBuffer();
        sb.append("[ ");
        sb.append(this.point1.toString());
        sb.append(" ");
        sb.append(this.point2.toString());
        sb.append(" ");
        sb.append(this.point3.toString());
        sb.append(" ");
        sb.append(this.point4.toString());
        sb.append(" ]");

        return sb.toString();
    }

    /* Method: write
    ** Description: Writes the string form of this quad
    **              to an OutputByteStream.
    ** Exceptions: PDFIOException only
    */
    @Override
    public void write(final OutputByteStream os)
        throws PDFIOException
    {
        try
        {
            os.write( this.toString().getBytes() );
        }
        catch (IOException e)
        {
            // Callers only ever see PDFIOException from write.
            throw new PDFIOException(e);
        }
    }    
}
