/*
 * Models the geographic kind of coordinate system. newInstance creates a fresh dictionary in the
 * given document and sets its Type to GEOGCS. getInstance wraps an existing dictionary and reuses
 * a cached wrapper when one exists. EPSG and WKT access are inherited from PDFCoordinateSystem.
 */
package com.adobe.pdfjt.pdf.interactive.geospatial;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFGeographicCoordinateSystem extends PDFCoordinateSystem
{
    /**
     * Private, so instances come only from newInstance or getInstance.
     */
    private PDFGeographicCoordinateSystem(CosObject cosObject)
    throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFGeographicCoordinateSystem newInstance(final PDFDocument pdfDoc)
    throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        PDFGeographicCoordinateSystem result =
                new PDFGeographicCoordinateSystem(PDFCosObject.newCosDictionary(pdfDoc));
        // Type is written at once, so getType on a new instance returns GEOGCS before any other
        // entry is set.
        result.setDictionaryNameValue(ASName.k_Type, ASName.k_GEOGCS);

        return result;
    }

    public static PDFGeographicCoordinateSystem getInstance(CosObject cosObject)
    throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // With no dictionary to wrap, null is returned, as in PDFCoordinateSystem.getInstance.
        if (null == PDFCosObject.checkNullCosObject(cosObject))
        {
            return null;
        }

        PDFGeographicCoordinateSystem csInstance =
                PDFCosObject.getCachedInstance(cosObject, PDFGeographicCoordinateSystem.class);
        if (csInstance != null)
        {
            return csInstance;
        }

        // No cached wrapper was found, so a new one is built around the given dictionary.
        csInstance = new PDFGeographicCoordinateSystem(cosObject);

        return csInstance;
    }

}
