package com.adobe.pdfjt.core.types;

import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 * An <code>ASRectangle.java</code> Class that represents the
 * rectangle PDF data type as a lower-level representation
 * of its left, bottom, right and top values.
 *
 * This class does not extend <code>java.awt.geom.Rectangle2D</code>.
 */
public class ASRectangle extends com.adobe.pdfjt.core.types.ASObject
{    
    /**
     * Corners are stored as given, and llx may exceed urx; normalized() orders them.
     */
    private double llx;
    private double lly;
    private double urx;
    private double ury;

    /**
     * Units are points at 72 per inch; 8.5 x 11 in gives 612 x 792. Math.round returns a long,
     * which is widened back to double.
     */
    public static final ASRectangle US_LETTER   =  new ASRectangle(0, 0, Math.round(612), Math.round(792));
    public static final ASRectangle US_LEGAL    =  new ASRectangle(0, 0, Math.round(612), Math.round(1008));
    public static final ASRectangle US_TABLOID  =  new ASRectangle(0, 0, Math.round(790.8661417322835), Math.round(1224.5669291338584));

    /**
     ISO standard Metric sizes (All units are points)
     */
    public static final ASRectangle A1 = new ASRectangle(0, 0, Math.round(23.39 * 72), Math.round(33.11 * 72));
    public static final ASRectangle A2 = new ASRectangle(0, 0, Math.round(16.54 * 72), Math.round(23.39 * 72));
    public static final ASRectangle A3 = new ASRectangle(0, 0, Math.round(11.69 * 72), Math.round(16.54 * 72));
    /**
     * 8.27 x 72 = 595.44 rounds to 595, and 11.69 x 72 = 841.68 rounds to 842.
     */
    public static final ASRectangle A4 = new ASRectangle(0, 0, Math.round(8.27 * 72), Math.round(11.69 * 72));
    public static final ASRectangle A5 = new ASRectangle(0, 0, Math.round(5.83 * 72), Math.round(8.27 * 72));

    /**
     * point1 becomes lower-left and point2 upper-right exactly as passed, with no reordering.
     */
    public ASRectangle(ASCoordinate point1, ASCoordinate point2)
    {
        this.llx= point1.x();
        this.lly= point1.y();
        this.urx= point2.x();
        this.ury= point2.y();
    }

    /**
     * An <code>ASRectangle</code> constructor that accepts four
     * double values to define its left/bottom and right/top.
     *
     * @param left the left position
     * @param bottom the bottom position
     * @param right the right position
     * @param top the top position
     */
    public ASRectangle(
        double left,
        double bottom,
        double right,
        double top)
    {
        this.llx= left;
        this.lly= bottom;
        this.urx= right;
        this.ury= top;
    }

    /**
     * An <code>ASRectangle</code> constructor that accepts an
     * array of double values to define its left/bottom and right/top.
     *
     * @param values the array of doubles first element left, 
     *        second bottom, third right, top.
     */
    public ASRectangle(double[] values)
        throws PDFInvalidParameterException
    {
        // Exactly four values are required: left, bottom, right, top.
        if ( values.length != 4 )
        {
            throw new PDFInvalidParameterException(
                "attempt to construct ASRectangle with invalid parameters");
        }

        this.llx= values[0]; // left
        this.lly= values[1]; // bottom
        this.urx= values[2]; // right
        this.ury= values[3]; // top       
    }

    public ASRectangle(ASRectangle mediaBox)
    {       
        this.llx= mediaBox.llx;
        this.lly= mediaBox.lly;
        this.urx= mediaBox.urx;
        this.ury= mediaBox.ury;
    }

    /**
     * Returns a new, normalized rectangle whose horizontal and
     * vertical values are swapped.
     * <p>
     * E.g., return 460 x 612 given a 612 x 460 rectangle.
     * </p>
     * 
     * @return a new normalized rectangle with width and height swapped
     * @throws PDFInvalidDocumentException declared by this method
     * @throws PDFIOException declared by this method
     * @throws PDFSecurityException declared by this method
     */
    public ASRectangle swapDimensions()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Swaps x and y of each corner and then normalizes. [ 0 0 612 460 ] becomes [ 0 0 460 612
        // ], but [ 10 20 100 200 ] becomes [ 20 10 200 100 ], so the origin moves as well.
        final ASRectangle swap= 
            new ASRectangle(
                this.lly,
                this.llx,
                this.ury,
                this.urx ).normalized();
        return swap;
    }

    /**
     * Generates a <code>String</code> representation of the
     * rectangle.
     * <p>
     * The output is: "[ llx lly urx ury ]", e.g.
     * "[ 0.0 0.0 8.5 11.0 ]"
     *
     * @return "[ llx lly urx ury ]"
     */
    @Override
    public String toString()
    {
        // Plain decimal notation as in ASMatrix, for example "[ 0.0 0.0 612.0 792.0 ]".
        StringBuffer sb= new StringBuffer();
        sb.append("[ ");
        sb.append(ASMatrix.plain(this.llx));
        sb.append(" ");
        sb.append(ASMatrix.plain(this.lly));
        sb.append(" ");
        sb.append(ASMatrix.plain(this.urx));
        sb.append(" ");
        sb.append(ASMatrix.plain(this.ury));
        sb.append(" ]");

        return sb.toString();
    }

    @Override
    public int hashCode()
    {
        // Hashes the same bit patterns that equals compares, so the two stay consistent.
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(lly);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(llx);
        result = prime * result + (int) (temp ^ (temp >>> 32));        
        temp = Double.doubleToLongBits(urx);
        result = prime * result + (int) (temp ^ (temp >>> 32));        
        temp = Double.doubleToLongBits(ury);
        result = prime * result + (int) (temp ^ (temp >>> 32));

        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        // instanceof lets a subclass instance compare equal.
        if (!(obj instanceof ASRectangle))
            return false;

        final ASRectangle other= (ASRectangle)obj;
        
        // Comparing bits makes 0.0 differ from -0.0 and NaN equal itself. An unnormalized
        // rectangle does not equal its normalized form.
        if (Double.doubleToLongBits(this.lly)!= Double.doubleToLongBits(other.lly))
            return false;

        if (Double.doubleToLongBits(this.llx)!= Double.doubleToLongBits(other.llx))
            return false;

        if (Double.doubleToLongBits(this.urx)!= Double.doubleToLongBits(other.urx))
            return false;

        if (Double.doubleToLongBits(this.ury)!= Double.doubleToLongBits(other.ury))
            return false;

        return true;
    }

    /* Method: write
    ** Description: Writes the string form of this rectangle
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
            throw new PDFIOException(e);
        }
    }
    
    /**
     * An <code>ASRectangle</code> accessor.
     *
     * @return the four values of the rectangle in order:
     *         left, bottom, right, top
     */
    public double[] getValues()
    {
        double[] retval= new double[4];
        retval[0]= this.llx; // left
        retval[1]= this.lly; // bottom
        retval[2]= this.urx; // right
        retval[3]= this.ury; // top
        return retval;
    }

    /**
     * Each corner accessor builds a new coordinate on every call.
     */
    public ASCoordinate ll()
    {
        return new ASCoordinate( this.llx, this.lly );
    }

    public ASCoordinate lr()
    {
        return new ASCoordinate( this.urx, this.lly );
    }

    public ASCoordinate ur()
    {
        return new ASCoordinate( this.urx, this.ury );
    }

    public ASCoordinate ul()
    {
        return new ASCoordinate( this.llx, this.ury );
    }

    public double left()
    {
        return this.llx;
    }

    public double bottom()
    {
        return this.lly;
    }

    public double right()
    {
        return this.urx;
    }

    public double top()
    {
        return this.ury;
    }
    /**
     * An <code>ASRectangle</code> width determination.
     *
     * Although it is sometimes a convenience, and the name implies 
     * a width value from left to right, there is nothing in the
     * PDF specification that guarantees the input left value is 
     * any particular value. The method returns the absolute value.
     *
     * @return the horizontal dimension of the rectangle as per PDF 
     *         specification.
     */
    public double width()
    {
        // The absolute value keeps the width positive when left exceeds right.
        return Math.abs( this.urx-this.llx );
    }

    /**
     * An <code>ASRectangle</code> height determination.
     *
     * @return the vertical dimension of the rectangle as per PDF specification
     */
    public double height()
    {
        return Math.abs(  this.ury-this.lly );
    }

    /**
     * An <code>ASRectangle</code> transform function
     * that delivers a new rect whose lower left and upper right
     * corners have been transformed by a matrix.
     *
     * @param matrix the transformation matrix relevant to
     *               the object being processed.
     * @return a transformed ASRectangle
     */
    public ASRectangle transform(ASMatrix matrix)
    {
        // Only these two corners are mapped. Under rotation or shear the result need not be
        // normalized or cover the other two mapped corners.
        ASCoordinate llCoord= this.ll().transform(matrix);
        ASCoordinate urCoord= this.ur().transform(matrix);
        return new ASRectangle(llCoord,urCoord);
    }

    /**
     * An <code>ASRectangle</code> utility extracting whether
     * the rectangle is degenerate. 
     * <p>
     * This method determines if the rectangle is specified as all zeros,
     * or with one or both dimensions being zero. 
     *
     * @return false if Rect value is all zeros or the width or height is 0
     */
    public boolean hasNonZeroDimensions()
    {
        // The comparison is exact, so a tiny nonzero width passes; the tolerance overload handles
        // that case.
        if (this.llx == 0.0 && this.lly == 0.0 && this.urx == 0.0 && this.ury == 0.0)
            return false;
        
        if ( this.height() == 0.0 || this.width() == 0.0 )
            return false;
        
        return true;
    }

    /**
     * An <code>ASRectangle</code> utility extracting whether
     * the rectangle has a usable size within a tolerance. 
     *
     * @param tolerance the precision indicating that the rectangle is not
     *        degenerate
     * @return false if all values are smaller in magnitude than the tolerance,
     *         or the width or height is smaller than the tolerance
     */
    public boolean hasNonZeroDimensions( double tolerance )
    {
        // The comparisons are strict. With tolerance 0.01, a width of exactly 0.01 counts as
        // usable.
        if (Math.abs( this.llx )<tolerance && Math.abs( this.lly )<tolerance && Math.abs( this.urx )<tolerance && Math.abs( this.ury )<tolerance )
        {
           return false;
        }
        
        if ( this.height() < tolerance || this.width() < tolerance )
        {
           return false;
        }
        
        return true;
    }

    /**
     * Determines whether this rectangle contains the
     * Rectangle other.
     * 
     * @param other Rectangle which determines if this 
     *        rectangle's coordinates fully contain the other 
     *        rectangle's coordinates
     * @return true if this rectangle contains the coordinate         
     *         space of the other rectangle
     * @throws PDFInvalidDocumentException declared by this method
     * @throws PDFIOException declared by this method
     * @throws PDFSecurityException declared by this method
     */
    public boolean contains( ASRectangle other )
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
       boolean result= false;
       // Width and height are right minus left and top minus bottom, so an unnormalized rectangle
       // gives negative sizes. Rectangle2D.contains then returns false. Edges are inclusive, so a
       // rectangle contains an identical one.
       Rectangle2D me= 
           new Rectangle2D.Double( 
            this.ll().x(), this.ll().y(), 
            this.ur().x()-this.ll().x(), this.ur().y()-this.ll().y() );

       Rectangle2D itContains= 
           new Rectangle2D.Double( 
            other.ll().x(), other.ll().y(), 
            other.ur().x()-other.ll().x(), other.ur().y()-other.ll().y() );
       return me.contains( itContains );
    }

    public ASRectangle normalized()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Orders each axis by min and max. [ 612 792 0 0 ] becomes [ 0 0 612 792 ]. A new
        // rectangle is always returned.
        final double[] values=
        {
          Math.min( this.left(), this.right() ),
          Math.min( this.bottom(), this.top() ),
          Math.max( this.left(), this.right() ),
          Math.max( this.bottom(), this.top() )
        };
        return new ASRectangle( values[0], values[1], values[2], values[3] );
    }
}
