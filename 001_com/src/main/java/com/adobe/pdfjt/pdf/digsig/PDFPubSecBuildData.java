package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Like PDFFilterBuildData, this adds nothing to PDFBuildData beyond the lookup and factory, and
 * its constructor is private.
 */
public class PDFPubSecBuildData extends PDFBuildData
{

    /**
     * @param cosObject The cosObject for this entry
     */
    private PDFPubSecBuildData(CosObject cosObject) throws
             PDFInvalidDocumentException
    {
        super(cosObject);
    }


    /**
     * Loads and instance of the PDFPubSecBuildData interface based on the given PDFDocument and CosObject,
     * loading the instance from the PDFRuntime cache if necessary
     *
     * @param cosObject a CosObject representing a PDFDocument
     *
     * @return a PDFPubSecBuildData instance represented by the specified CosObject
     */
    public static PDFPubSecBuildData getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        // When checkNullCosObject reports no object, this returns null rather than throwing.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }

        // Prefer the cached wrapper so repeated lookups share an instance when one is cached.
        PDFPubSecBuildData buildData = PDFCosObject.getCachedInstance(cosObject, PDFPubSecBuildData.class);
        if (buildData == null)
        {
            buildData = new PDFPubSecBuildData(cosObject);
        }

        return buildData;
    }

    /**
     * Creates a new PDFPubSecBuildData backed by a direct dictionary of the given document.
     *
     * @param document The PDFDocument
     *
     * @throws PDFInvalidDocumentException  For an invalid document
     * @throws PDFIOException               For errors reading the document
     * @throws PDFSecurityException         For security infringements
     */
    /*package private*/ static PDFPubSecBuildData newInstance(PDFDocument document)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // newInstance is package-private, so only classes in this package can create a fresh one.
        // It is backed by a direct dictionary.
        CosDictionary cDict = PDFCosObject.newCosDirectDictionary(document);
        PDFPubSecBuildData ret = new PDFPubSecBuildData(cDict);
        return ret;
    }

}
