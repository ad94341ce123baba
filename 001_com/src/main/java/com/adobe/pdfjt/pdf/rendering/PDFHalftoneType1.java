/*
 * Typed wrapper for a type 1 halftone dictionary. getInstance is the only way in, because the
 * constructor is private. It returns null for a null object, a cached wrapper when one exists, or
 * a new one. Construction can also fail with IO and security exceptions, unlike the plain
 * dictionary wrappers.
 */
package com.adobe.pdfjt.pdf.rendering;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

/**
 * A type 1 halftone dictionary: a screen given by its frequency, angle and spot function.
 */
public class PDFHalftoneType1 extends PDFHalftone
{
    private PDFHalftoneType1(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(cosObject);
    }

    /**
     * Null gives null; a wrapper made before for the same object is reused.
     */
    public static PDFHalftoneType1 getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // A new wrapper is built only when the cache holds none of this class for the object.
        PDFHalftoneType1 halftone = PDFCosObject.getCachedInstance(cosObject, PDFHalftoneType1.class);
        if (halftone == null)
        {
            halftone = new PDFHalftoneType1(cosObject);
        }
        return halftone;
    }
}
