/*
 * Wraps a PDF action dictionary whose subtype is the name no-op. getInstance adopts an existing
 * object, preferring a cached wrapper, while newInstance creates a new action in the document and
 * writes the subtype; no other entries are read or written.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFActionNoOp extends PDFAction
{
    private PDFActionNoOp(final CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    private PDFActionNoOp(final PDFDocument document) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(document);
        // The subtype name is created from a literal string rather than taken from a predefined
        // ASName constant as the other actions here do.
        setSubtype(ASName.create("no-op"));
    }

       /** Get (possibly cached) instance. */
     public static PDFActionNoOp getInstance(final CosObject cosObject) throws PDFInvalidDocumentException
    {
        // A null object yields null rather than an exception.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
            return null;

        PDFActionNoOp j = PDFCosObject.getCachedInstance(cosObject,
                                                         PDFActionNoOp.class);

        return (j != null) ? j : new PDFActionNoOp(cosObject);
    }


    public static PDFActionNoOp newInstance(final PDFDocument document) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        return new PDFActionNoOp(document);
    }
}
