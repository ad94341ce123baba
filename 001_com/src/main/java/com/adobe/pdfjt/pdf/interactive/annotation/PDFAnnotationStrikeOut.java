/*
 * Wraps a strike-out text markup annotation, either around an existing CosObject or as a new
 * annotation in a document. Both paths go through private constructors. getInstance reuses a
 * cached wrapper when one exists, and newInstance builds a new annotation whose Subtype is set to
 * StrikeOut. Quad points, rotation and transformation come from PDFAnnotationTextMarkup.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFAnnotationStrikeOut extends PDFAnnotationTextMarkup
{
    private PDFAnnotationStrikeOut( CosObject cosObject )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super( cosObject );
    }

    public static PDFAnnotationStrikeOut getInstance( CosObject cosObject )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFAnnotationStrikeOut annot;

        // When checkNullCosObject yields null, no wrapper is built and the caller gets null.
        if( PDFCosObject.checkNullCosObject( cosObject ) == null )
            return null;

        // A cached wrapper of this class for the same CosObject is returned as is; a new one is
        // constructed only when none is found.
        annot = PDFCosObject.getCachedInstance( cosObject, PDFAnnotationStrikeOut.class );
        if( annot == null )
            annot = new PDFAnnotationStrikeOut( cosObject );

        return annot;
    }

    private PDFAnnotationStrikeOut( PDFDocument pdfDoc )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super( pdfDoc );

        // Only the new-document path sets Subtype; the CosObject constructor above does not set
        // it.
        setSubtype( ASName.k_StrikeOut );
    }

    public static PDFAnnotationStrikeOut newInstance( PDFDocument pdfDoc )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFAnnotationStrikeOut( pdfDoc );
    }
}
