/*
 * Generic annotation wrapper that adds no dictionary entries of its own. It can only wrap an
 * existing CosObject, since it offers no newInstance. transform still moves the Rect and
 * appearance streams by the given matrix.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

public class PDFAnnotationUnknown extends PDFAnnotation
{
    private PDFAnnotationUnknown( CosObject cosObject )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super( cosObject );
    }

    public static PDFAnnotationUnknown getInstance( CosObject cosObject )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFAnnotationUnknown annot;

        // When checkNullCosObject yields null, no wrapper is built and null is returned.
        if( PDFCosObject.checkNullCosObject( cosObject ) == null )
            return null;

        // A cached wrapper of this class is reused; a new one is constructed only when none is
        // found.
        annot = PDFCosObject.getCachedInstance( cosObject, PDFAnnotationUnknown.class );
        if( annot == null )
            annot = new PDFAnnotationUnknown( cosObject );

        return annot;
    }

    @Override
    public void transform( ASMatrix matrix, double flatness )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // Only the Rect and the appearance streams are moved; flatness applies to the appearances.
        transformRect( matrix );
        transformAppearances( matrix, flatness );
    }
}
