/*
 * Shared base for the stream-based halftones: it only passes the wrapped object up to PDFHalftone.
 * Its protected constructor lets only subclasses create instances, since the class is abstract.
 */
package com.adobe.pdfjt.pdf.rendering;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

/**
 * The halftones defined by a threshold array in a stream (types 6, 10 and 16), which may also
 * carry a transfer function.
 */
public abstract class PDFHalftoneWithFunction extends PDFHalftone
{
    protected PDFHalftoneWithFunction(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(cosObject);
    }
}
