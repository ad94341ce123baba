/*
 * Models the projected kind of coordinate system. newInstance creates a dictionary in the given
 * document with Type set to PROJCS. getInstance wraps an existing dictionary and reuses a cached
 * wrapper when one exists. The class extends PDFCosDictionary directly rather than
 * PDFCoordinateSystem, so it has no EPSG or WKT accessors and is not a PDFCoordinateSystem.
 */
package com.adobe.pdfjt.pdf.interactive.geospatial;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFProjectedCoordinateSystem extends PDFCosDictionary
{

    /**
     * Private, so creation goes only through the two static factories.
     */
    private PDFProjectedCoordinateSystem(CosObject cosObject)
    throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFProjectedCoordinateSystem newInstance(final PDFDocument pdfDoc)
    throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        PDFProjectedCoordinateSystem result =
                new PDFProjectedCoordinateSystem(PDFCosObject.newCosDictionary(pdfDoc));
        // Type is the only entry written here, so a fresh instance holds just Type set to PROJCS.
        result.setDictionaryNameValue(ASName.k_Type, ASName.k_PROJCS);

        return result;
    }

    public static PDFProjectedCoordinateSystem getInstance(CosObject cosObject)
    throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // When checkNullCosObject yields null there is no dictionary to wrap, and null is
        // returned.
        if (null == PDFCosObject.checkNullCosObject(cosObject))
        {
            return null;
        }

        PDFProjectedCoordinateSystem csInstance =
                PDFCosObject.getCachedInstance(cosObject, PDFProjectedCoordinateSystem.class);
        if (csInstance != null)
        {
            return csInstance;
        }

        // No cached wrapper was found, so a new one wraps the given dictionary.
        csInstance = new PDFProjectedCoordinateSystem(cosObject);

        return csInstance;
    }

}
