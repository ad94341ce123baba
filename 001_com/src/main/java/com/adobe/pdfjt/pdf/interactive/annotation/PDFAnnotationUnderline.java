package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Underline text markup annotation. It inherits quad point, rect and rotation handling from the
 * text markup base class.
 */
public class PDFAnnotationUnderline extends PDFAnnotationTextMarkup
{
    private PDFAnnotationUnderline( CosObject cosObject )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super( cosObject );
    }

    /**
     * A null object yields null. A cached wrapper is reused, so repeated lookups of one dictionary
     * give the same instance.
     */
    public static PDFAnnotationUnderline getInstance( CosObject cosObject )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFAnnotationUnderline annot;

        if( PDFCosObject.checkNullCosObject( cosObject ) == null )
            return null;

        annot = PDFCosObject.getCachedInstance( cosObject, PDFAnnotationUnderline.class );
        if( annot == null )
            annot = new PDFAnnotationUnderline( cosObject );

        return annot;
    }

    /**
     * Creates a new annotation in the document and writes the Underline subtype, which the
     * wrapping constructor does not.
     */
    private PDFAnnotationUnderline( PDFDocument pdfDoc )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super( pdfDoc );

        setSubtype( ASName.k_Underline );
    }

    public static PDFAnnotationUnderline newInstance( PDFDocument pdfDoc )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFAnnotationUnderline( pdfDoc );
    }
}
