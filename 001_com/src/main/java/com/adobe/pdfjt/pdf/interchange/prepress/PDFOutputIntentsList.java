/*
 * Presents a PDF array as a typed list of output intents. List behaviour comes from
 * PDFCosArrayList, which calls itemInstantiator to turn each raw element into a PDFOutputIntent.
 * getInstance wraps an existing array and reuses a cached wrapper where one exists. newInstance
 * creates an empty array in a document.
 */
package com.adobe.pdfjt.pdf.interchange.prepress;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFOutputIntentsList extends PDFCosArrayList<PDFOutputIntent>
{
    //--------------------------------------------------------------------------------
    //	Constructor(s)
    //--------------------------------------------------------------------------------
    private PDFOutputIntentsList(CosObject inCosObject) throws PDFInvalidDocumentException
    {
        super(inCosObject);
    }

    //--------------------------------------------------------------------------------
    //	Factory methods
    //--------------------------------------------------------------------------------
    public static PDFOutputIntentsList getInstance(CosObject inCosObject) throws PDFInvalidDocumentException
    {
        // Rejected input yields null, and a fresh wrapper is built only when the cache has none
        // for this object.
        if (null == checkNullCosObject(inCosObject))
            return null;

        PDFOutputIntentsList result = getCachedInstance(inCosObject, PDFOutputIntentsList.class);
        if (null == result)
            result = new PDFOutputIntentsList(inCosObject);

        return result;
    }
    public static PDFOutputIntentsList newInstance(PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The array starts empty and is wrapped directly, since no cached wrapper can exist for it
        // yet.
        CosArray cosArray = newCosArray(doc);
        return new PDFOutputIntentsList(cosArray);
    }

    //--------------------------------------------------------------------------------
    //	overriding of factory of abstract methods
    //--------------------------------------------------------------------------------
    @Override
    protected PDFOutputIntent itemInstantiator(CosObject item) throws PDFCosParseException, PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
        // Each element goes through PDFOutputIntent.getInstance. An element that
        // checkNullCosObject rejects therefore comes back as null, and a dictionary that is
        // already wrapped returns its cached wrapper. The element's type is not checked before
        // wrapping.
        return PDFOutputIntent.getInstance(item);
    }
}
