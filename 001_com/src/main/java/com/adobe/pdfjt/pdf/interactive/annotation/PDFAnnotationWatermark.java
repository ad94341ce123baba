/*
 * Wraps a watermark annotation and its FixedPrint dictionary, which holds a transformation matrix
 * and horizontal and vertical offsets. transform concatenates the given matrix onto the FixedPrint
 * matrix. It then moves the offsets as a point in page units and stores them back as fractions of
 * the page's media box, writes the FixedPrint back, and finally moves the Rect and appearances.
 * When a FixedPrint exists, the annotation needs a page with a media box for this to run.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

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

public class PDFAnnotationWatermark extends PDFAnnotation
{
    private PDFAnnotationWatermark( CosObject cosObject )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super( cosObject );
    }

    private PDFAnnotationWatermark( PDFDocument pdfDoc )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super( pdfDoc );

        // Subtype is set to Watermark only when a new annotation is built for a document.
        setSubtype( ASName.k_Watermark );
    }

    public static PDFAnnotationWatermark getInstance( CosObject cosObject )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFAnnotationWatermark annot;

        if( PDFCosObject.checkNullCosObject( cosObject ) == null )
            return null;

        annot = PDFCosObject.getCachedInstance( cosObject, PDFAnnotationWatermark.class );
        if( annot == null )
            annot = new PDFAnnotationWatermark( cosObject );

        return annot;
    }

    public static PDFAnnotationWatermark newInstance( PDFDocument pdfDoc )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFAnnotationWatermark( pdfDoc );
    }

    /**
     * Determines whether or not this annotation has a <code>FixedPrint</code>
     * object.
     *
     * @return true if the watermark has a fixed print entry, false otherwise.
     */
    public boolean hasFixedPrint() throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        return dictionaryContains( ASName.k_FixedPrint );
    }

    public PDFFixedPrint getFixedPrint() throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        // The FixedPrint dictionary entry is wrapped through PDFFixedPrint.getInstance.
        return PDFFixedPrint.getInstance( getDictionaryDictionaryValue( ASName.k_FixedPrint ) );
    }

    /**
     * Associate a new FixedPrint object with this annotation.
     *
     * @param fixedPrint - a new FixedPrint object
     */
    public void setFixedPrint( PDFFixedPrint fixedPrint )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The FixedPrint object itself is stored as the entry's value.
        setDictionaryValue( ASName.k_FixedPrint, fixedPrint );
    }

    @Override
    public void transform( ASMatrix matrix, double flatness )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        PDFFixedPrint fixedPrint;

        fixedPrint = getFixedPrint();
        // Without a FixedPrint, only the Rect and appearances are transformed below.
        if( fixedPrint != null )
        {
            // The existing transformation is concatenated with the new matrix, and the result
            // replaces the stored one.
            fixedPrint.setTransformation( fixedPrint.getTransformation().concat( matrix ) );

            // The offsets are fractions scaled by the page size. For example, a horizontal offset
            // of 0.25 with a width of 800 gives 200, and a transformed x of 300 is stored back as
            // 0.375.
            double hPos = fixedPrint.getHorizontalTransformation();
            double vPos = fixedPrint.getVerticalTransformation();
            // The media box of the annotation's page supplies the scale; only its width and height
            // are used.
            PDFRectangle mediaBox = getPage().getMediaBox();
            double height = mediaBox.height();
            double width = mediaBox.width();
            ASCoordinate coord;

            // A vertical offset of 0.5 with a height of 600 gives y = 300; a matrix that
            // translates y by 60 gives 360, which is stored as 0.6.
            coord = (new ASCoordinate( hPos*width, vPos*height))
                         .transform( matrix );
            fixedPrint.setHorizontalTransformation( coord.x() / width );
            fixedPrint.setVerticalTransformation( coord.y() / height );

            // The updated FixedPrint is written back into the annotation's FixedPrint entry.
            setFixedPrint( fixedPrint );
        }

        // The Rect and appearances are moved after the FixedPrint, using the same matrix.
        transformRect( matrix );
        transformAppearances( matrix, flatness );
    }
}
