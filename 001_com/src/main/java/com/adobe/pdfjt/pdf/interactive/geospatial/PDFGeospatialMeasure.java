package com.adobe.pdfjt.pdf.interactive.geospatial;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.Arrays;
import java.util.List;

/**
 * Geospatial measure dictionary. It holds a required coordinate system (GCS), an optional device
 * system (DCS), the point arrays GPTS and LPTS, a Bounds array and a PDU entry.
 */
public class PDFGeospatialMeasure extends PDFCosDictionary
{
    private PDFGeospatialMeasure(CosObject cosObject)
    throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     *
     * @param pdfDoc PDF document
     * @param gcs
     *            The Geospatial coordinate system for the input geographical points (LPTS). Must not
     *            be null.
     * @param gpts
     *            The actual measurement points in the geographic coordinate space. Must not be null.
     * @return new instance of PDFGeospatialMeasure
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     *             If gcs or gpts is null.
     */
    public static PDFGeospatialMeasure newInstance(final PDFDocument pdfDoc,
            final PDFCoordinateSystem gcs,
            final double[] gpts)
    throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        // Both arguments are checked before any dictionary is created, so a rejected call adds
        // nothing to the document.
        if (null == gcs)
        {
            throw new PDFInvalidParameterException(
                    "projected or geographic coordinate system dictionary is required when creating newInstance of PDFGeospatialMeasure.");
        }

        if (null == gpts)
        {
            throw new PDFInvalidParameterException(
                    "GPTS is required when creating newInstance of PDFGeospatialMeasure.");
        }

        PDFGeospatialMeasure result =
                new PDFGeospatialMeasure(PDFCosObject.newCosDictionary(pdfDoc));
        // setGCS and setGPTS repeat the null checks, so a measure from newInstance always has both
        // GCS and GPTS entries.
        result.setGCS(gcs);
        result.setGPTS(gpts);

        return result;
    }

    /**
     * 
     * @param cosObject CosObject
     * @return PDFGeospatialMeasure or null
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static PDFGeospatialMeasure getInstance(CosObject cosObject)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        // A null result means there is nothing to wrap, so the caller gets null instead of an
        // exception.
        if (null == PDFCosObject.checkNullCosObject(cosObject))
        {
            return null;
        }

        PDFGeospatialMeasure gsMeasureInstance =
            PDFCosObject.getCachedInstance(cosObject, PDFGeospatialMeasure.class);
        if (gsMeasureInstance != null)
        {
            return gsMeasureInstance;
        }

        gsMeasureInstance = new PDFGeospatialMeasure(cosObject);

        return gsMeasureInstance;
    }

    /**
     * 
     * @return Bounds CosArray
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public CosArray getBounds()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        final CosArray result = getDictionaryArrayValue(ASName.k_Bounds);
        // A missing Bounds entry yields a default unit square: eight numbers forming the four x,y
        // corners (0,0), (0,1), (1,1), (1,0).
        if (null == result)
        {
            // create default Bounds array
            List<Number> rectPoints = Arrays.asList(0.0, 0.0, 0.0, 1.0, 1.0, 1.0, 1.0, 0.0);
            // The default array is built on every call and never stored. The dictionary still has
            // no Bounds entry, and changes to the returned array do not persist.
            return makeCosArray(getPDFDocument(), rectPoints);
        }

        return result;
    }

    /**
     * 
     * @param bounds Bounds CosArray
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setBounds(final CosArray bounds)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        setDictionaryArrayValue(ASName.k_Bounds, bounds);
    }

    /**
     * Return geospatial coordinate system (GCS) from PDFGeospatialMeasure dictionary.
     *
     * @return geospatial coordinate system (GCS) of PDFGeospatialMeasure
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public PDFCoordinateSystem getGCS()
    throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // GCS is always wrapped as the base PDFCoordinateSystem, even if a geographic subclass was
        // stored. The result is null when the entry is absent.
        return PDFCoordinateSystem.getInstance(getDictionaryValue(ASName.k_GCS));
    }

    /**
     *
     * @param gcs
     *            The Geospatial coordinate system for the input geographical points (LPTS). Must not
     *            be null.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     *             If gcs is null.
     */
    public void setGCS(final PDFCoordinateSystem gcs)
    throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        // Null is rejected so that a measure written through this setter always keeps a GCS entry.
        if (null == gcs)
        {
            throw new PDFInvalidParameterException(
                    "projected or geographic coordinate system dictionary is required when creating newInstance of PDFGeospatialMeasure.");
        }

        setDictionaryValue(ASName.k_GCS, gcs);
    }

    /**
     * Return geospatial device coordinate system (DCS) from PDFGeospatialMeasure dictionary.
     *
     * @return geospatial device coordinate system (DCS) of PDFGeospatialMeasure
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public PDFCoordinateSystem getDCS()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        // DCS is optional, so this returns null when the entry is absent.
        return PDFCoordinateSystem.getInstance(getDictionaryValue(ASName.k_DCS));
    }

    /**
     * The coordinate system is used by the device that created the data
     *
     * @param dcs coordinate system
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setDCS(final PDFCoordinateSystem dcs)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        setDictionaryValue(ASName.k_DCS, dcs);
    }

    /**
     * 
     * @return array of names or null
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public ASName[] getProcSetList()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        ASName[] result = null;
        // The PDU entry is read as an array of names. The result is null, not an empty array, when
        // the entry is absent.
        CosArray pduValue = getDictionaryArrayValue(ASName.k_PDU);
        if (pduValue != null)
        {
            result = pduValue.getArrayName();
        }

        return result;
    }

    /**
     * 
     * @param procSetList array of names
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setProcSetList(final ASName[] procSetList)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryArrayValue(ASName.k_PDU, 0, procSetList);
    }

    /**
     * Return GPTS array from PDFGeospatialMeasure dictionary.
     *
     * @return the GPTS array of the PDFGeospatialMeasure
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public double[] getGPTS()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        double[] result = null;
        // Null when GPTS is absent. This can only happen for dictionaries wrapped through
        // getInstance, because newInstance always writes GPTS.
        CosArray gpts = getDictionaryArrayValue(ASName.k_GPTS);
        if (gpts != null)
        {
            result = gpts.getArrayDouble();
        }

        return result;
    }

    /**
     *
     * @param gpts
     *            The actual measurement points in the geographic coordinate space. Must not be null.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     *             If gpts is null.
     */
    public void setGPTS(final double[] gpts)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFInvalidParameterException
    {
        if (null == gpts)
        {
            throw new PDFInvalidParameterException(
                    "GPTS is required when creating newInstance of PDFGeospatialMeasure.");
        }

        // Replaces the whole GPTS entry with the given values.
        setDictionaryArrayValue(ASName.k_GPTS, 0, gpts);
    }

    /**
     * Return LPTS array from PDFGeospatialMeasure dictionary.
     *
     * @return the LPTS array of the PDFGeospatialMeasure
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public double[] getLPTS()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        double[] result = null;
        // Null when LPTS is absent, not an empty array.
        CosArray lpts = getDictionaryArrayValue(ASName.k_LPTS);
        if (lpts != null)
        {
            result = lpts.getArrayDouble();
        }

        return result;
    }

    /**
     * Sets the LPTS array, which should contain pairs of numbers corresponding to x and y
     * offsets in the coordinate system, respectively.
     *
     * @param lpts the LPTS array of the PDFGeospatialMeasure
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setLPTS(final double[] lpts)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFInvalidParameterException
    {
        // The length is not checked, so an odd count is stored as given and does not form complete
        // x,y pairs.
        setDictionaryArrayValue(ASName.k_LPTS, 0, lpts);
    }

}
