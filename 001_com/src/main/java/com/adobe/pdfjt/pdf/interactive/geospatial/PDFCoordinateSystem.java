/*
 * Wraps a coordinate-system dictionary stored in a PDF and gives typed access to its Type, EPSG
 * and WKT entries on top of PDFCosDictionary. PDFGeospatialMeasure.getGCS and getDCS read their
 * entries through getInstance here. PDFGeographicCoordinateSystem extends this class and sets Type
 * when it creates a dictionary. Every getter and setter reads or writes the underlying dictionary
 * directly, so the wrapper keeps no state of its own.
 */
package com.adobe.pdfjt.pdf.interactive.geospatial;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

public class PDFCoordinateSystem extends PDFCosDictionary
{
    /**
     * Protected so subclasses such as PDFGeographicCoordinateSystem can wrap their dictionaries
     * through this constructor.
     */
    protected PDFCoordinateSystem(CosObject cosObject)
    throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFCoordinateSystem getInstance(CosObject cosObject)
    throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // A null from checkNullCosObject means there is no dictionary to wrap, so the caller gets
        // null instead of an empty wrapper.
        if (null == PDFCosObject.checkNullCosObject(cosObject))
        {
            return null;
        }

        // A wrapper already cached for this CosObject is reused, so repeated lookups of one
        // dictionary can share an object.
        PDFCoordinateSystem csInstance =
                PDFCosObject.getCachedInstance(cosObject, PDFCoordinateSystem.class);
        if (csInstance != null)
        {
            return csInstance;
        }

        csInstance = new PDFCoordinateSystem(cosObject);

        return csInstance;
    }

    public ASName getType()
    throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Type);
    }

    public Integer getEPSG()
    throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        return getDictionaryIntValue(ASName.k_EPSG);
    }

    public void setEPSG(final Integer epsg)
    throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // A null EPSG removes the entry instead of writing a value, so null clears the code.
        if (null == epsg)
        {
            removeValue(ASName.k_EPSG);
        }
        else
        {
            setDictionaryIntValue(ASName.k_EPSG, epsg.intValue());
        }
    }

    public ASName getWKT()
    throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_WKT);
    }

    public void setWKT(final ASName wkt)
    throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        setDictionaryNameValue(ASName.k_WKT, wkt);
    }
}
