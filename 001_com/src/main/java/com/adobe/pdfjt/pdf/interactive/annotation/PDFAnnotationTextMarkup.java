/*
 * Provides the shared base for text markup annotations such as strike-out and underline, holding
 * the QuadPoints array that marks the covered text. Quad points are read as a flat double array of
 * x,y pairs, written from such an array or from two number strings, and moved by a matrix point by
 * point. transform updates quad points, Rect and appearances in turn. applyRotation rotates the
 * Rect, the QuadPoints and any popup's Rect using the media box size, and writes the results back
 * only after all of them are computed.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.utils.PDFUtil;
import java.util.List;

public abstract class PDFAnnotationTextMarkup extends PDFAnnotationMarkup
    implements PDFAnnotationWithQuadPoints
{
    protected PDFAnnotationTextMarkup( CosObject cosObject )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super( cosObject );
    }

    protected PDFAnnotationTextMarkup( PDFDocument pdfDoc )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super( pdfDoc );
    }

    /**
     * @return true iff the annotation has a quad points array
     *         false otherwise
     */
    @Override
    public boolean hasQuadPoints()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains( ASName.k_QuadPoints );
    }

    /**
     * @return the quad points array
     */
    @Override
    public double[] getQuadPoints()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        CosArray array;

        array = getDictionaryArrayValue( ASName.k_QuadPoints );

        // The values come back as doubles in the order they are stored, alternating x and y.
        return array.getArrayDouble();
    }

    @Override
    public void setQuadPoints( String xNumbers, String yNumbers )
        throws PDFInvalidDocumentException, PDFInvalidParameterException,
               PDFIOException, PDFSecurityException
    {
        List array;

        // PDFUtil.parseNumbers combines the x and y strings into the one list that is stored as
        // QuadPoints.
        array = PDFUtil.parseNumbers( xNumbers, yNumbers );
        setDictionaryArrayValue( ASName.k_QuadPoints, array );
    }

    /**
     * @param array - the value of the quad points
     */
    @Override
    public void setQuadPoints( double[] array )
            throws PDFInvalidDocumentException, PDFIOException,
                PDFSecurityException
   {
       // A null array removes the entry entirely; an empty non-null array still stores an empty
       // QuadPoints array.
       if (array == null)
       {
           removeValue(ASName.k_QuadPoints);
       }
       else
       {
           // A new array is created in this annotation's document and filled in order, so later
           // changes to the caller's double array do not reach the stored entry.
           CosArray cosArray = PDFCosObject.newCosArray(getPDFDocument());
           for (int i = 0; i < array.length; i++)
           {
               cosArray.addDouble(array[i]);
           }
           setDictionaryArrayValue(ASName.k_QuadPoints, cosArray);
       }
   }

    /**
     * @param matrix - transformation matrix
     */
    @Override
    public void transformQuadPoints( ASMatrix matrix)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        // Without a QuadPoints entry the method changes nothing.
        if( hasQuadPoints() )
        {
            double[] points;
            double[] newPoints;
            ASCoordinate coord;

            points = getQuadPoints();
            newPoints = new double[points.length];
            // Steps two entries at a time, treating each pair as (x, y); with a matrix that
            // translates by (10, 0), the points [0,0, 5,5] become [10,0, 15,5].
            for( int i=0 ; i<points.length ; i+=2 )
            {
                coord = (new ASCoordinate( points[i], points[i+1] ))
                            .transform( matrix );
                newPoints[i] = coord.x();
                newPoints[i+1] = coord.y();
            }

            // The transformed points replace the entry through setQuadPoints, which builds a fresh
            // array.
            setQuadPoints( newPoints );
        }
    }

    @Override
    public void transform( ASMatrix matrix, double flatness )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Quad points, Rect and appearances are moved in that order, all with the same matrix.
        transformQuadPoints( matrix );
        transformRect( matrix );
        transformAppearances( matrix, flatness );
    }

    /**
     * Rotate the Annotation.Rect, QuadPoints, and Popup.Rect (if
     * it exists) coordinates by the rotation amount. A rotation of 0
     * means the annotation's own rotation is used.
     */
    @Override
    public void applyRotation(PDFRectangle mediaBox, int rotation)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // Zero means "use the annotation's own rotation", so a caller cannot request a rotation of
        // 0 explicitly here.
        if (rotation == 0)
        {
            rotation = getRotation();
        }

        // Only the media box width and height feed the rotation; its origin is not used.
        double mbHeight = mediaBox.height();
        double mbWidth = mediaBox.width();

        double[] rectValue = null;
        double[] quadPointsValue = null;
        double[] popupRectValue = null;

        // The popup is looked up once here and only tested for null; the rotate and set steps
        // below call getPopup again.
        PDFAnnotationPopup popupAnnot = getPopup();

        // Rotate the Annotation.Rect
        rectValue = PDFAnnotationUtils.rotatePoints(getRect().getValues(),
                                                    mbWidth, mbHeight, rotation);

        // Rotate the Annotation.QuadPoints
        quadPointsValue = PDFAnnotationUtils.rotatePoints(getQuadPoints(),
                                                          mbWidth, mbHeight, rotation);

        // Rotate the Annotation.Popup.Rect if it exists.
        if (popupAnnot != null)
        {
            popupRectValue =
                PDFAnnotationUtils.rotatePoints(getPopup().getRect().getValues(),
                                                mbWidth, mbHeight, rotation);
        }

        // Set new values
        setRect(PDFRectangle.newInstance(getPDFDocument(), rectValue[0],
                                         rectValue[1], rectValue[2], rectValue[3]));


        // The rotated quad points replace the old entry through setQuadPoints.
        setQuadPoints(quadPointsValue);

        if (popupAnnot != null)
        {
            // The popup's Rect is updated last, only when a popup was found above.
            getPopup().setRect(PDFRectangle.newInstance(getPDFDocument(), popupRectValue[0],
                                                        popupRectValue[1], popupRectValue[2],
                                                        popupRectValue[3]));
        }
    }
}
