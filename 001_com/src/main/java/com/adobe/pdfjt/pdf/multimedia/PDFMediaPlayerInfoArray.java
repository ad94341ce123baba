/*
 * Wraps a PDF array as a typed list of PDFMediaPlayerInfo entries. getInstance gives the cached
 * wrapper for an existing array, or makes one, and newInstance creates a new array in a document.
 * The base list turns each stored element into a player info through itemInstantiator, and the
 * private constructor keeps the two factories as the only ways in.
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
 * An array of media player info dictionaries.
 */
public class PDFMediaPlayerInfoArray extends PDFCosArrayList<PDFMediaPlayerInfo>
{
    private PDFMediaPlayerInfoArray(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFMediaPlayerInfoArray getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        // Missing input is filtered out before the cache is asked.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // Looks for an earlier wrapper of this class over the same array.
        PDFMediaPlayerInfoArray instance = PDFCosObject.getCachedInstance(cosObject, PDFMediaPlayerInfoArray.class);
        if (instance == null)
        {
            instance = new PDFMediaPlayerInfoArray(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty array in the document.
     */
    public static PDFMediaPlayerInfoArray newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFMediaPlayerInfoArray(PDFCosObject.newCosArray(pdfDocument));
    }

    @Override
    protected PDFMediaPlayerInfo itemInstantiator(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Each element is wrapped through PDFMediaPlayerInfo.getInstance, so its null handling and
        // reuse rules apply to every item.
        return PDFMediaPlayerInfo.getInstance(cosObject);
    }
}
