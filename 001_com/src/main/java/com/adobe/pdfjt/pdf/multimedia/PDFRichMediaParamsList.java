/*
 * Wraps a PDF array of rich media params dictionaries and turns each element into a
 * PDFRichMediaParams through itemInstantiator. getInstance reuses a cached wrapper for an existing
 * array, while newInstance allocates a new array in a document, optionally filled from another
 * list.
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

public class PDFRichMediaParamsList extends PDFCosArrayList<PDFRichMediaParams> 
{
    private PDFRichMediaParamsList(CosObject cosobj) throws PDFInvalidDocumentException
    {
        super(cosobj);
    }

    /**
     * A null input, as judged by checkNullCosObject, yields null rather than an empty list.
     * Otherwise the cached wrapper is used in preference to building a new one.
     */
    public static PDFRichMediaParamsList getInstance(CosObject cosobj)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosobj) == null)
        {
            return null;
        }
        PDFRichMediaParamsList list = PDFCosObject.getCachedInstance(cosobj, PDFRichMediaParamsList.class);
        if (list == null)
        {
            list = new PDFRichMediaParamsList(cosobj);
        }
        return list;
    }

    @Override
    protected PDFRichMediaParams itemInstantiator(CosObject cosobj)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFRichMediaParams.getInstance(cosobj);
    }

    public static PDFRichMediaParamsList newInstance(PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray array = PDFCosObject.newCosArray(doc);
        return new PDFRichMediaParamsList(array);
    }
    
    public static PDFRichMediaParamsList newInstance(
            PDFDocument doc,
            PDFRichMediaParamsList list
    )
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // list must be non-null. With two entries, for example, makeCosArray builds a new array in
        // doc holding them and getInstance wraps it, while zero entries yield a fresh empty array
        // instead.
        if (list.size() > 0)
        {
            CosObject obj = PDFCosObject.makeCosArray(doc, list);
            return PDFRichMediaParamsList.getInstance(obj);
        }
        else
        {
            return PDFRichMediaParamsList.newInstance(doc);
        }
    }    
}
