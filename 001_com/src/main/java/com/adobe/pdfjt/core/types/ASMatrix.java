package com.adobe.pdfjt.core.types;

import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * This class represents a 2D transformation matrix, equivalent
 * to a PDF transformation matrix <code>[ a b c d x y ]</code>.
 * <p>
 * There are getters for each of the six matrix values, and constructors
 * that initialize the entire matrix from single values, an array of
 * values or another matrix.
 * </p>
 *
 * The manipulation methods (scaling, rotation, translation, concatenation,
 * inversion) return the resulting matrix rather than changing this one.
 */
public class ASMatrix extends com.adobe.pdfjt.core.types.ASObject
{
    /**
     * Every call to createIdentityMatrix returns this one shared instance, and its cached inverse
     * is itself.
     */
    private static ASMatrix identity = new ASMatrix();

    public static ASMatrix createIdentityMatrix()
    {
        return ASMatrix.identity;
    }

    /**
     * The six entries in PDF order [ a b c d x y ]; x and y are the translation.
     */
    protected double a;
    protected double b;
    protected double c;
    protected double d;
    protected double x;
    protected double y;
   	
    public double geta()
    {
        return this.a;
    }
    public double getb()
    {
        return this.b;
    }
    public double getc()
    {
        return this.c;
    }
    public double getd()
    {
        return this.d;
    }
    public double getx()
    {
        return this.x;
    }
    public double gety()
    {
        return this.y;
    }

    /**
     * Returns a new array in the same order the array constructor reads: a, b, c, d, x, y.
     */
    public double[] getValues()
    {
        final double[] retval= new double[6];
        retval[0]= a;
        retval[1]= b;
        retval[2]= c;
        retval[3]= d;
        retval[4]= x;
        retval[5]= y;
        return retval;
    }

    /**
     * Cached inverse: null until getInverse computes it. The identity matrix points to itself.
     */
    protected ASMatrix inverseTransform; 

    private ASMatrix()
    {
        this.d= 1.0;
        this.a= 1.0;
        this.y= 0.0;
        this.x= 0.0;
        this.c= 0.0;
        this.b= 0.0;
        // The identity matrix is its own inverse.
        this.inverseTransform= this;
    }

    /**
     * A definition of a 2D transformation matrix.
     * 
     * @param a the horizontal scaling
     * @param b the vertical shearing
     * @param c the horizontal shearing
     * @param d the vertical scaling
     * @param h the horizontal translation
     * @param v the vertical translation
     */
    public ASMatrix(
        double a, double b, double c, 
        double d, double h, double v)
    {
        this.a= a;
        this.b= b;
        this.c= c;
        this.d= d;
        this.x= h;
        this.y= v;
        // The inverse is computed and cached on the first getInverse call.
        this.inverseTransform= null;
    }

    /**
     * A definition of a 2D transformation matrix from an array.
     * 
     * @param vals an array containing the transform (a, b, c, d, h, v)
     */
    public ASMatrix(double[] vals)
    {
        // vals needs at least six elements; any elements past index 5 are ignored.
        this.a= vals[0]; // a
        this.b= vals[1]; // b
        this.c= vals[2]; // c
        this.d= vals[3]; // d
        this.x= vals[4]; // h
        this.y= vals[5]; // v
        this.inverseTransform= null; 
    }

    /**
     * A definition of a 2D transformation matrix from another.
     * 
     * @param vals the matrix to copy
     */
    public ASMatrix(ASMatrix vals)
    {
        this.a= vals.a;
        this.b= vals.b;
        this.c= vals.c;
        this.d= vals.d;
        this.x= vals.x;
        this.y= vals.y;
        // Shares the source's cached inverse, whose own cached inverse still refers to vals rather
        // than to this copy.
        this.inverseTransform= vals.inverseTransform;
    }

    /**
     * Determines if this matrix is equivalent to another.
     * <p>
     * Any subclassing that may change the definition of
     * any of the six matrix doubles necessitates a redefinition
     * of this method.
     * </p>
     *
     * @param other the transform to be compared against this one
     * @return true if the transform is identically equal, false otherwise
     */
    public boolean equals(ASMatrix other)
    { 
        // This overloads Object.equals rather than overriding it, so it is chosen only when the
        // argument's static type is ASMatrix. The comparison is exact: 0.0 equals -0.0, and a NaN
        // entry never matches.
        boolean retval= other != null && 
                        this.a == other.a &&
                        this.b == other.b &&
                        this.c == other.c &&
                        this.d == other.d &&
                        this.x == other.x &&
                        this.y == other.y; 
        return retval; 
    }

    /**
     * Determines if this matrix represents an identity transform.
     * <p>
     * This method examines the four scaling and shearing elements
     * of the transformation matrix; the translation is ignored. As with
     * any exact equality test a loss of precision in any of the elements
     * being tested can affect the result.
     * </p>
     * 
     * @return true if identical to an identity matrix, false otherwise
     */
    public boolean isIdentity()
    {
        // The translation is ignored, so [ 1 0 0 1 5 5 ] counts as identity here but not in
        // isIdentity6x6.
        boolean retval= a==1.0 && d==1.0 && 
                        b==0.0 &&  c==0.0; 
        return retval;
    }
    
    /**
     * Determines if all six elements of this matrix exactly match
     * the identity matrix, including a zero translation.
     *
     * @return true if this matrix is equivalent to the identity matrix, 
     *         false otherwise
     */
    public boolean isIdentity6x6()
    {
        boolean retval= a==1.0 && d==1.0 &&
                        b==0.0 && c==0.0 && 
                        x==0.0 && y==0.0; 
        return retval;                        
    }    

    /**
     * Determines if this matrix is invertable.
     * <p>
     * This method will determine if this matrix is invertable without
     * trying to do the inversion. Strictly speaking it is the determinant
     * of the matrix that is tested against 0.0 for an exact equality. If
     * the determinant is 0.0 then this matrix is singular and cannot be
     * inverted.
     * </p>
     *
     * @return <code>true</code> if this matrix is invertable, or 
     *         <code>false</code> if it is singular.
     */
    public boolean isInvertable()
    {
        // This is the negated determinant (bc - ad), which is fine because only a zero test
        // matters. A NaN or infinite result also counts as singular. For example, [ 2 0 0 3 ]
        // gives -6, so it is invertible.
        double det= b*c - a*d;
        return 
        (Double.isNaN(det) || Double.isInfinite(det) || det == 0.0) ? false : true;
    }

    /**
     * The angle is in radians. The rotation is concatenated after this matrix, so with row vectors
     * it is applied after this transform.
     */
    public ASMatrix rotate(double ang)
    {
        double cosa= Math.cos( ang );
        double sina= Math.sin( ang );
        return concat( new ASMatrix(cosa,sina,-sina,cosa,0.0,0.0) );
    }

    public ASMatrix scale(double xScale, double yScale)
    {
        // Post-multiplies by diag(xScale, yScale), so the translation is scaled too. [ 1 0 0 1 10
        // 20 ].scale(2, 3) gives [ 2 0 0 3 20 60 ].
        ASMatrix other= new ASMatrix( 
            a*xScale,
            b*yScale,
            c*xScale,
            d*yScale,
            x*xScale,
            y*yScale );
        return other;
    }

    public ASMatrix scale(double scale)
    {
        return this.scale( scale, scale );
    }

    public ASMatrix preScale(double xScale, double yScale)
    {
        // Pre-multiplies by diag(xScale, yScale), so the translation is kept. [ 1 0 0 1 10 20
        // ].preScale(2, 3) gives [ 2 0 0 3 10 20 ].
        ASMatrix other= new ASMatrix( 
            a*xScale,
            b*xScale,
            c*yScale,
            d*yScale,
            x,
            y );
        return other;
    }

    public ASMatrix preScale(double scale)
    {
        return this.preScale( scale, scale );
    }

    public ASMatrix translate(double h, double v)
    {
        // The offset is added directly to the translation without passing through a..d, unlike
        // preMultiply.
        ASMatrix other= new ASMatrix( 
            a,
            b,
            c,
            d,
            x+h,
            y+v );
        return other;
    }

    /**
     * This combines a translation with an affine transform as a premultiply.
     * <pre>
     *                  ( a b 0 )
     *        ( h v 1 ) ( c d 0 )
     *                  ( x y 1 )
     * </pre>
     * @param hTrans translate x
     * @param vTrans translate y
     * @return <code>ASMatrix</code> containing result
     */		
    public ASMatrix preMultiply(double hTrans, double vTrans)
    {
        // The offset is mapped through the linear part first. [ 2 0 0 2 0 0 ].preMultiply(1, 1)
        // gives a translation of (2, 2).
        ASMatrix other= new ASMatrix( 
            a,
            b,
            c,
            d,
            x + (hTrans*a) + (vTrans*c),
            y + (hTrans*b) + (vTrans*d) );
        return other;
    }

    public ASMatrix setTranslate(double h, double v)
    {
        // Replaces the translation outright, keeping a..d.
        ASMatrix other= new ASMatrix( 
            a,
            b,
            c,
            d,
            h,
            v );
        return other;
    }
    
    /**
     * Adds a horizontal skew by the given angle, as used to simulate an
     * italic face of a font.
     * @param italicDegrees the skew angle in degrees; 0 leaves the matrix unchanged
     * @return The computed matrix, or this matrix if the angle is 0
     */
    public ASMatrix setItalicDegrees(double italicDegrees)
    {
        // A zero angle returns this same instance, and any other angle returns a new matrix. c
        // grows by a*sin(angle), so a = 1 at 30 degrees adds 0.5.
        if (italicDegrees==0) return this;
        double degToRadians=Math.PI/180;
        ASMatrix other= new ASMatrix( 
            a,
            b,
            c + a * Math.sin( italicDegrees*degToRadians ),
            d,
            x,
            y );
        return other;
    }   


    /**
     * Multiplies the transform by a vector v= (x,y).
     * 
     * <pre>
     *        [ x y 1 ] * M = [ a*x+c*y+h , b*x+d*y+v ]
     * </pre>			
     * @param x the x component of the vector
     * @param y the y component of the vector
     * @param retval the transformed vector
     */   
    public void mult(double x, double y, double[] retval)
    {        
        // retval must have room for two values. The parameters x and y shadow the fields, so
        // this.x and this.y are the translation.
        retval[0]= this.a*x + this.c*y + this.x;
        retval[1]= this.b*x + this.d*y + this.y;
    }

    /**
     * Multiplies the transform by a vector (x,y) to calculate 
     * the transform of x.
     * 
     * <pre>
     *        [ x y 1 ] * M = [ a*x+c*y+h , b*x+d*y+v ]
     * </pre>			
     * @param x the x component of the vector
     * @param y the y component of the vector
     * @return the transformed x value
     */   
    public double multGetX(double x, double y)
    {        
        // Here bare x and y are the point, and this.x and this.y are the translation.
        return ( this.a*x + this.c*y + this.x );
    }

    /**
     * Multiplies the transform by a vector (x,y) to calculate 
     * the transform of y.
     * 
     * <pre>
     *        [ x y 1 ] * M = [ a*x+c*y+h , b*x+d*y+v ]
     * </pre>			
     * @param x the x component of the vector
     * @param y the y component of the vector
     * @return the transformed y value
     */  
    public double multGetY(double x, double y)
    {
        return ( this.b*x + this.d*y + this.y );
    }

    /**
     * Concatenates this transform with the other.
     * <p>
     * This method multiplies this matrix by the other one
     * (this * other) and returns the result as a new matrix.
     * </p>
     * 
     * @param other the transform to be concatenated
     * @return new <code>ASMatrix</code> containing result
     *            of the concatenated transformations
     */
    public ASMatrix concat(ASMatrix other)
    {
        // Computes this * other. b2 holds the product's c entry and c2 holds its b entry.
        double a2= ( this.a*other.a ) + ( this.b*other.c );
        double b2= ( this.c*other.a ) + ( this.d*other.c );
        // This matrix's translation is mapped through other's linear part, then other's
        // translation is added.
        double h2= (this.x*other.a) + 
          (this.y*other.c) +
          other.x;
        double c2= ( this.a*other.b ) + ( this.b*other.d );
        double d2= ( this.c*other.b ) + ( this.d*other.d );

        double v2= (this.x*other.b) +
          (this.y*other.d) +
          other.y;

        // Argument order (a2, c2, b2, ...) puts the swapped locals back into their b and c slots.
        return new ASMatrix(a2,c2,b2,d2,h2,v2);
    }

    public ASMatrix getInverse()
        throws PDFInvalidParameterException
    {
        // The inverse is computed once. Because the inverse links back to this,
        // getInverse().getInverse() returns this same object.
        if (this.inverseTransform == null)
        {
            // Invert the 2x2 part, then map the translation through it.
            // A singular matrix yields non-finite values and is rejected.
            double detinv= 1.0 / ((b*c)-(a*d));

            // For [ 2 0 0 4 6 8 ]: detinv = -0.125, inva = 0.5, invd = 0.25, invb = invc = 0, invh
            // = -3, invv = -2.
            double inva= -1.0*(d*detinv);
            double invb=     (b*detinv);
            double invc=     (c*detinv);
            double invd= -1.0*(a*detinv);

            double invh= -1.0*(x*inva + y*invc);
            double invv= -1.0*(x*invb + y*invd);

            // A zero determinant makes detinv infinite, and a zero times infinity product becomes
            // NaN. Either way the matrix is rejected here before anything is cached.
            if ( Double.isNaN( inva ) || Double.isInfinite( inva ) || 
                Double.isNaN( invb ) || Double.isInfinite( invb ) ||
                Double.isNaN( invc ) || Double.isInfinite( invc ) ||
                Double.isNaN( invd ) || Double.isInfinite( invd ) ||
                Double.isNaN( invh ) || Double.isInfinite( invh ) ||
                Double.isNaN( invv ) || Double.isInfinite( invv ) )
            {
                throw new com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException( 
                    "Singular matrix passed to invert: " + 
                    a + " " + 
                    b + " " +
                    c + " " + 
                    d + " " +
                    x + " " +
                    y );
            }

            this.inverseTransform= new ASMatrix(
                inva,
                invb,
                invc,
                invd,
                invh,
                invv );
            // Links the pair both ways, so the inverse's inverse needs no computation.
            this.inverseTransform.inverseTransform= this;
        }

        return this.inverseTransform;
    }

    static String plain(double v)
    {
        if (Double.isNaN(v) || Double.isInfinite(v)) return String.valueOf(v);
        return BigDecimal.valueOf(v).toPlainString();
    }

    @Override
    public String toString()
    {
        // Output looks like "[ 1.0 0.0 0.0 1.0 0.0 0.0 ]", with a space before the closing
        // bracket.
        StringBuffer buff= new StringBuffer();
        buff.append("[ ");
        buff.append(plain(a));
        buff.append(" ");
        buff.append(plain(b));
        buff.append(" ");
        buff.append(plain(c));
        buff.append(" ");
        buff.append(plain(d));
        buff.append(" ");
        buff.append(plain(x));
        buff.append(" ");
        buff.append(plain(y));
        buff.append(" ");
        buff.append("]");

        return buff.toString();
    }

    /* Method: write
    ** Description: Writes the string form of this matrix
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
