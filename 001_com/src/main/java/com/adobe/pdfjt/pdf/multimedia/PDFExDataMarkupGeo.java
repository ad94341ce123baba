/*
 * Wraps a COS dictionary as a PDFExData whose Subtype is marked with the inherited k_MarkupGeo
 * name. newInstance creates the dictionary in the document and writes that Subtype straight away.
 * getInstance wraps an existing object, preferring a wrapper from getCachedInstance, and writes
 * nothing, so a wrapped dictionary keeps whatever Subtype it already had.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFExData;

public class PDFExDataMarkupGeo extends PDFExData
{

    private PDFExDataMarkupGeo(CosObject fBase)
        throws PDFInvalidDocumentException
    {
        super(fBase);
    }

    public static PDFExDataMarkupGeo newInstance(PDFDocument fDoc)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        CosDictionary dict = PDFCosObject.newCosDictionary(fDoc);
        PDFExDataMarkupGeo querier = new PDFExDataMarkupGeo(dict);

        querier.setMarkupGeoSubtype();

        return querier;
    }

    public static PDFExDataMarkupGeo getInstance(CosObject fBase)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(fBase) == null)
        {
            return null;
        }

        PDFExDataMarkupGeo querier =
            PDFCosObject.getCachedInstance(fBase, PDFExDataMarkupGeo.class);

        if (querier == null)
        {
            querier = new PDFExDataMarkupGeo(fBase);
        }

        return querier;
    }

    /**
     * Being private, it runs only from newInstance; the write replaces any Subtype already in the
     * dictionary.
     */
    private void setMarkupGeoSubtype()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        setDictionaryNameValue(ASName.k_Subtype, k_MarkupGeo);
    }

}
