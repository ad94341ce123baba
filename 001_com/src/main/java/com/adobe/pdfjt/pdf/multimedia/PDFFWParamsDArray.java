/*
 * Wraps the D array of floating window parameters as a typed list whose elements are read as
 * PDFFWParams. getInstance gives a cached or new wrapper for an existing array, and newInstance
 * makes a new array in a document. The base list calls itemInstantiator for each element it hands
 * out.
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
 * The D array of a floating window parameters dictionary: the window width and height.
 */
public class PDFFWParamsDArray extends PDFCosArrayList<PDFFWParams>
{
    private PDFFWParamsDArray(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFFWParamsDArray getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        // checkNullCosObject decides first whether there is anything to wrap.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // A wrapper already bound to this array is reused if the cache holds one.
        PDFFWParamsDArray instance = PDFCosObject.getCachedInstance(cosObject, PDFFWParamsDArray.class);
        if (instance == null)
        {
            instance = new PDFFWParamsDArray(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty array in the document.
     */
    public static PDFFWParamsDArray newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFFWParamsDArray(PDFCosObject.newCosArray(pdfDocument));
    }

    @Override
    protected PDFFWParams itemInstantiator(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Each element is handed to PDFFWParams.getInstance, so the items come back as PDFFWParams
        // whatever the array stores.
        return PDFFWParams.getInstance(cosObject);
    }
}
