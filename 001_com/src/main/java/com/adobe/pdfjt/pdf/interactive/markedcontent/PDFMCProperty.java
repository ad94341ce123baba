package com.adobe.pdfjt.pdf.interactive.markedcontent;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * PDFMCProperty wraps the "MCProperty" object type in a PDF file.
 * 
 */
public class PDFMCProperty extends PDFCosDictionary
{
    private PDFMCProperty(CosObject obj)
            throws PDFInvalidDocumentException
    {
        super(obj);
    }

    /**
     * getInstance is a static factory method to acquire a PDFMCProperty object
     * from a CosObject.
     * 
     * @return the PDFMCProperty wrapper for the CosObject
     */
    public static PDFMCProperty getInstance(CosObject cosObj)
            throws PDFInvalidDocumentException
    {
        // When checkNullCosObject reports no object, null is returned instead of a wrapper, so
        // callers must check the result.
        if (PDFCosObject.checkNullCosObject(cosObj) == null) {
            return null;
        }

        // A wrapper already cached for this object under this class is reused. A new one is built
        // only when the cache has none.
        PDFMCProperty wrapper = PDFCosObject.getCachedInstance(
                cosObj, PDFMCProperty.class);
        if (wrapper == null) {
            wrapper = new PDFMCProperty(cosObj);
        }
        return wrapper;
    }

    /**
     * newInstance is a static factory method to acquire a PDFMCProperty object
     */
    public static PDFMCProperty newInstance(PDFDocument doc)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // No keys are set here, not even Type; the dictionary starts empty.
        return new PDFMCProperty(PDFCosObject.newCosDictionary(doc));
    }
}
