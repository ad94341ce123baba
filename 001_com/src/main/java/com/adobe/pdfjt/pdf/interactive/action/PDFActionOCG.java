/*
 * Wraps a PDF action dictionary of subtype OCG. getInstance adopts an existing object, returning
 * the cached wrapper when one is found and otherwise a new one. newInstance creates a fresh action
 * in the document with only its subtype set, and the class offers no accessors for other entries.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFActionOCG extends PDFAction
{
    private PDFActionOCG(final CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    private PDFActionOCG(final PDFDocument document) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(document);
        setSubtype(ASName.k_OCG);
    }

       /** Get (possibly cached) instance. */
     public static PDFActionOCG getInstance(final CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
            return null;

        PDFActionOCG j = PDFCosObject.getCachedInstance(cosObject,
                                                         PDFActionOCG.class);

        // Without a cached wrapper, the constructor wraps the object as it is, without checking
        // its subtype.
        return (j != null) ? j : new PDFActionOCG(cosObject);
    }


    public static PDFActionOCG newInstance(final PDFDocument document) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        return new PDFActionOCG(document);
    }
}
