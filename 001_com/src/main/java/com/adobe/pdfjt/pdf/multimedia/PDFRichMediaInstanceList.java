/*
 * Wraps a PDF array whose elements are exposed as PDFRichMediaInstance objects, which the
 * PDFCosArrayList base builds through itemInstantiator. getInstance reuses a wrapper cached for an
 * existing array, while newInstance allocates a new array in a document, either empty or filled
 * from another list.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFRichMediaInstanceList extends PDFCosArrayList<PDFRichMediaInstance>
{
    private PDFRichMediaInstanceList(CosObject cosobj) throws PDFInvalidDocumentException
    {
        super(cosobj);
    }

    /**
     * Returns null when checkNullCosObject yields null for the argument. Otherwise it prefers the
     * wrapper cached for this cos object, so repeated lookups share one object, and constructs a
     * new wrapper only on a cache miss.
     */
    public static PDFRichMediaInstanceList getInstance(CosObject cosobj) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosobj) == null)
        {
            return null;
        }

        PDFRichMediaInstanceList wrapper = PDFCosObject.getCachedInstance(cosobj, PDFRichMediaInstanceList.class);
        if (wrapper == null)
        {
            wrapper = new PDFRichMediaInstanceList(cosobj);
        }
        return wrapper;
    }


    @Override
    protected PDFRichMediaInstance itemInstantiator(CosObject cosobj) throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFRichMediaInstance.getInstance(cosobj);
    }


    public static PDFRichMediaInstanceList newInstance(PDFDocument doc)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray array = PDFCosObject.newCosArray(doc);
        return new PDFRichMediaInstanceList(array);
    }

    public static PDFRichMediaInstanceList newInstance(
            PDFDocument doc,
            PDFRichMediaInstanceList list
    )
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // list must be non-null, since size() is called on it. A non-empty list is copied into a
        // new array of doc by makeCosArray and then wrapped, while an empty list falls back to a
        // plain empty array, so makeCosArray never sees size 0.
        if (list.size() > 0)
        {
            CosObject obj = PDFCosObject.makeCosArray(doc, list);
            return PDFRichMediaInstanceList.getInstance(obj);
        }
        else
        {
            return PDFRichMediaInstanceList.newInstance(doc);
        }
    }
}
