package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Adds no entries to PDFBuildData. It only supplies the cached getInstance lookup and a
 * newInstance factory, and its private constructor makes those the only ways to get one.
 */
public class PDFFilterBuildData extends PDFBuildData
{

    /**
     * @param cosObject The cosObject for this entry
     */
    private PDFFilterBuildData(CosObject cosObject) throws
             PDFInvalidDocumentException
    {
        super(cosObject);
    }


    /**
     * Loads and instance of the PDFFilterBuildData interface based on the given PDFDocument and CosObject,
     * loading the instance from the PDFRuntime cache if necessary
     *
     * @param cosObject a CosObject representing a PDFDocument
     *
     * @return a PDFFilterBuildData instance represented by the specified CosObject
     */
    public static PDFFilterBuildData getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        // When checkNullCosObject reports no object, the result is null, not an exception.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }

        // Prefer the cached wrapper so repeated lookups share an instance when one exists.
        PDFFilterBuildData filterBuildData = PDFCosObject.getCachedInstance(cosObject, PDFFilterBuildData.class);
        if (filterBuildData == null)
        {
            filterBuildData = new PDFFilterBuildData(cosObject);
        }

        return filterBuildData;
    }

    /**
     * Creates a new PDFFilterBuildData backed by a direct dictionary of the given document.
     *
     * @param document The PDFDocument
     *
     * @throws PDFInvalidDocumentException  For an invalid document
     * @throws PDFIOException               For errors reading the document
     * @throws PDFSecurityException         For security infringements
     */
    public static PDFFilterBuildData newInstance(PDFDocument document)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // This makes a direct dictionary, unlike the one PDFLegalAttestation.newInstance creates.
        CosDictionary cDict = PDFCosObject.newCosDirectDictionary(document);
        PDFFilterBuildData ret = new PDFFilterBuildData(cDict);
        return ret;
    }

}
