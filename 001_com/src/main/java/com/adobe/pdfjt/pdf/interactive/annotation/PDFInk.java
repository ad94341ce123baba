package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosNumeric;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * <p>
 * A Ink of a ink list.
 * </p>
 * 
 * @see PDFInkList a list of pdf ink.
 */
public class PDFInk extends PDFCosArrayList<PDFCosNumeric> 
{
    /**
     * Private; instances come only from getInstance or newInstance.
     */
    private PDFInk(CosObject cos) throws PDFInvalidDocumentException
    {
        super(cos);
    }
    
    /**
     * Get a pdf ink.
     * @param cos A CosArray. 
     * @return A PDFInk or null if inputting a null cos object. 
     * @throws PDFInvalidDocumentException If inputting a non-cos array object.
     */
    public static PDFInk getInstance(CosObject cos) throws PDFInvalidDocumentException
    {
        // A null cos gives null. A wrapper already cached for the same array is reused.
        if (checkNullCosObject(cos) == null) { return null; }
        PDFInk instance = getCachedInstance(cos, PDFInk.class);
        if (instance == null) {
            instance  = new PDFInk(cos);
        }
        return instance;
    }
    
    /**
     * Create a new PDF ink object.
     * @param doc A PDF doc for which the new PDF InK belongs to.
     * @return A new PDF ink object.
     * @throws PDFInvalidDocumentException 
     * @throws PDFIOException 
     * @throws PDFSecurityException
     */
    static PDFInk newInstance(PDFDocument doc) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        CosArray cos = newCosArray(doc);
        PDFInk instance  = new PDFInk(cos);
        return instance;
    }

    /**
     * Every element of the ink array is read as a number through PDFCosNumeric.
     */
    @Override
    protected PDFCosNumeric itemInstantiator(CosObject cos) 
            throws PDFInvalidDocumentException 
    {
        return PDFCosNumeric.getInstance(cos);
    }
}
