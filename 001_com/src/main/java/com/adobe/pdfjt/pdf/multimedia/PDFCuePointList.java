/*
 * Wraps a PDF array as a typed list of PDFCuePoint elements. getInstance reuses a cached wrapper
 * for an existing array, and newInstance makes a new array in a document. Whenever the base list
 * needs an element, it calls itemInstantiator, which hands the raw object to
 * PDFCuePoint.getInstance.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * An array of cue points of a movie or rendition.
 */
public class PDFCuePointList extends PDFCosArrayList<PDFCuePoint>
{
    private PDFCuePointList(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFCuePointList getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        // A missing array stops here, before the cache is consulted.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // Looks for a wrapper of this class already bound to the array.
        PDFCuePointList instance = PDFCosObject.getCachedInstance(cosObject, PDFCuePointList.class);
        if (instance == null)
        {
            instance = new PDFCuePointList(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty array in the document.
     */
    public static PDFCuePointList newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFCuePointList(PDFCosObject.newCosArray(pdfDocument));
    }

    @Override
    protected PDFCuePoint itemInstantiator(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Element wrapping, including null handling and reuse, is left entirely to
        // PDFCuePoint.getInstance.
        return PDFCuePoint.getInstance(cosObject);
    }
}
