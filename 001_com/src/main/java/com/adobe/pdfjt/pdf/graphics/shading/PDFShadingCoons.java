package com.adobe.pdfjt.pdf.graphics.shading;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFFunction;
import com.adobe.pdfjt.pdf.graphics.PDFFunctionsArray;

/**
 * The PDFShadingCoons Class encapsulates a PDF Shading Stream of type 6 (Coons
 * Patch Mesh). Coons patch mesh shadings render a color for all pixels that
 * fall inside a patch.
 * <p><b>CosObject Type:</b> CosStream - (see also PDFShadingMeshes).</p>
 */
public class PDFShadingCoons extends PDFShadingMeshes
{

    /**
     * The private class constructor used for constructing a PDFShadingCoons
     * instance from an underlying CosObject.
     *
     *
     * @param cosObj a CosObject instance containing an underlying CosDictionary
     * that is used to create a PDFShadingCoons instance
     *
     * @throws PDFInvalidDocumentException if <code>cosObj</code> is null or of
     * an invalid type (i.e. not a CosDictionary)
     * @throws PDFIOException if <code>cosObj</code> is invalid
     * @throws PDFSecurityException if <code>cosObj</code> cannot be manipulated
     * due to an encryption error.
     *
     */
    private PDFShadingCoons(CosObject cosObj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Used only by getInstance after a cache miss. It sets no keys, so the existing stream is
        // wrapped as it stands.
        super(cosObj);
    }

    /**
     * Creates a new PDFShadingCoons.
     *
     *
     * @param pdfDoc instance of PDFDocument to contain the new
     * PDFShadingCoons
     *
     * @param bitsPerComponent BitsPerComponent (required) see
     * PDFShadingStream
     * @param decodeArray Decode (required) see PDFShadingStream
     * @param bitsPerCoordinate BitsPerCoordinate (required) see
     * PDFShadingMeshes
     * @param bitsPerFlag BitsPerFlag (required) The number of bits used to
     * represent the edge flag for each vertex.
     *
     * @return a new PDFShadingCoons instance with shading type value of 6
     *
     * @throws PDFInvalidDocumentException if <code>pdfDoc</code> is null.
     * @throws PDFIOException if <code>pdfDoc</code> is invalid
     * @throws PDFSecurityException if <code>pdfDoc</code> cannot be
     * manipulated due to an encryption error.
     * @throws PDFInvalidParameterException if <code>decodeArray</code> is null.
     */
    private PDFShadingCoons(PDFDocument pdfDoc, int bitsPerComponent, CosArray decodeArray, int bitsPerCoordinate, int bitsPerFlag)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Mesh shadings are built on a new CosStream rather than a dictionary. The stream is
        // created in pdfDoc before any key is set, so a setter that fails later leaves it already
        // made.
        super(PDFCosObject.newCosStream(pdfDoc));
        // None of the three int values is range-checked here. BitsPerComponent, BitsPerCoordinate
        // and BitsPerFlag are stored as given.
        setBitsPerComponent(bitsPerComponent);
        // No Function key is set by this constructor, so a new instance has none until
        // setFunctionArray is called.
        setDecode(decodeArray);
        // The type number comes from PDFShadingType, so SHADING_TYPE_COONS writes 6.
        setShadingType(PDFShadingType.SHADING_TYPE_COONS.getValue());
        setBitsPerCoordinate(bitsPerCoordinate);
        setBitsPerFlag(bitsPerFlag);
    }

    /**
     * Creates a new PDFShadingCoons.
     *
     *
     * @param pdfDoc instance of PDFDocument to contain the new
     * PDFShadingCoons
     *
     * @param bitsPerComponent BitsPerComponent (required) see ShadingStream
     * @param decodeArray Decode (required) see ShadingStream
     * @param bitsPerCoordinate BitsPerCoordinate (required) see
     * PDFShadingMeshes
     * @param bitsPerFlag BitsPerFlag (required) The number of bits used to
     * represent the edge flag for each vertex.
     *
     * @return a new PDFShadingCoons instance with shading type value of 6
     *
     * @throws PDFInvalidDocumentException if <code>pdfDoc</code> is invalid
     * or <code>decodeArray</code> is null.
     * @throws PDFIOException if <code>pdfDoc</code> is invalid
     * @throws PDFSecurityException if <code>pdfDoc</code> cannot be
     * manipulated due to an encryption error.
     * @throws PDFInvalidParameterException if a value cannot be set.
     */
    public static PDFShadingCoons newInstance(PDFDocument pdfDoc, int bitsPerComponent, CosArray decodeArray, int bitsPerCoordinate, int bitsPerFlag)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // A null Decode is rejected as PDFInvalidDocumentException, whereas the lattice type uses
        // PDFInvalidParameterException. The check runs before any stream is created in pdfDoc.
        if (decodeArray == null)
            throw new PDFInvalidDocumentException("Decode is required when creating newInstance of PDFShadingCoons.");
        return new PDFShadingCoons(pdfDoc, bitsPerComponent, decodeArray, bitsPerCoordinate, bitsPerFlag);
    }

    /**
     * A factory method to create a PDFShadingCoons instance from an underlying
     * CosObject.
     *
     *
     * @param cosObj a CosObject instance a containing a CosDictionary
     *
     * @return an instance of PDFShadingCoons representing the CosObject. If the
     * <code>cosObj</code> is null returns null otherwise returns new
     * PDFShadingCoons instance.
     *
     * @throws PDFIOException if <code>cosObj</code> is invalid
     * @throws PDFSecurityException if <code>cosObj</code> cannot be manipulated
     * due to an encryption error.
     */
    public static PDFShadingCoons getInstance(CosObject cosObj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null cosObj, as judged by checkNullCosObject, gives null. A cached wrapper is reused,
        // and the ShadingType inside is never checked, so any stream can be wrapped as Coons.
        if (PDFCosObject.checkNullCosObject(cosObj) == null)
            return null;
        PDFShadingCoons ret = PDFCosObject.getCachedInstance(cosObj, PDFShadingCoons.class);
        if (ret == null)
            ret = new PDFShadingCoons(cosObj);
        return ret;
    }

    /**
     * Sets a single function in the Function(s) key of
     * <code>this</code>.
     *
     *
     * @param function the function to be set (must be associated with the same
     * PDFDocument as <code>this</code> if an indirect object is to be created).
     *
     * @throws PDFIOException if <code>this</code> is invalid
     * @throws PDFSecurityException if <code>this</code> cannot be manipulated
     * due to an encryption error.
     * @throws PDFInvalidParameterException if <code>function</code> is null.
     */
    @Override
    public void setFunctionArray(PDFFunction function) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Passes false, as the radial and lattice types do. Only the axial type passes true.
        setFunctionArray(function, false);
    }

    /**
     * Sets the Function(s) key of <code>this</code>.
     *
     *
     * @param functionsArray the array of functions (must be associated with the
     * same PDFDocument as <code>this</code> if an indirect object is to be
     * created).
     *
     * @throws PDFIOException if <code>this</code> is invalid
     * @throws PDFSecurityException if <code>this</code> cannot be manipulated
     * due to an encryption error.
     * @throws PDFInvalidParameterException if <code>functionsArray</code> is
     * null.
     */
    @Override
    public void setFunctionArray(PDFFunctionsArray functionsArray) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        setFunctionArray(functionsArray, false);
    }

    /**
     * BitsPerFlag (Required) The number of bits used to represent the edge flag
     * for each vertex.
     *
     *
     * @return an int representing the value of BitsPerFlag
     *
     * @throws PDFIOException if <code>this</code> is invalid
     * @throws PDFSecurityException if <code>this</code> cannot be manipulated
     * due to an encryption error.
     */
    public int getBitsPerFlag() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // To tell an absent key from a stored value, use hasBitsPerFlag or requireBitsPerFlag.
        return getDictionaryIntValue(ASName.k_BitsPerFlag);
    }

    /**
     * Sets the value of BitsPerFlag. BitsPerFlag (Required) The number of bits
     * used to represent the edge flag for each vertex.
     *
     *
     * @param bitsPerFlag an int representing the value of BitsPerFlag
     *
     * @throws PDFIOException if <code>this</code> is invalid
     * @throws PDFSecurityException if <code>this</code> cannot be manipulated
     * due to an encryption error.
     */
    public void setBitsPerFlag(int bitsPerFlag) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Stored as given. Zero or negative values are not refused here.
        setDictionaryIntValue(ASName.k_BitsPerFlag, bitsPerFlag);
    }

    /**
     * Like <code>getBitsPerFlag()</code>, but throws a
     * PDFInvalidDocumentException if no value exists for BitsPerFlag. BitsPerFlag (Required) The number of bits used to represent the
     * edge flag for each vertex.
     *
     *
     * @return an int representing the value of BitsPerFlag
     *
     * @throws PDFInvalidDocumentException if BitsPerFlag does not exist
     *
     * @throws PDFIOException if <code>this</code> is invalid
     * @throws PDFSecurityException if <code>this</code> cannot be manipulated
     * due to an encryption error.
     */
    public int requireBitsPerFlag() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A missing key is the only case turned into PDFInvalidDocumentException.
        CosObject cosValue = getDictionaryCosObjectValue(ASName.k_BitsPerFlag);
        if (cosValue == null)
            throw new PDFInvalidDocumentException("Unable to get BitsPerFlag.");
        // A value that is present but not a CosNumeric fails this cast with ClassCastException,
        // not PDFInvalidDocumentException.
        CosNumeric cosNumeric = (CosNumeric)cosValue;
        return cosNumeric.intValue();
    }

    /**
     * Returns true is <code>this</code> contains a key-value pair for
     * BitsPerFlag.
     *
     *
     * @return true if <code>this</code> contains a key-value pair for
     * BitsPerFlag.
     *
     * @throws PDFIOException if <code>this</code> is invalid
     * @throws PDFSecurityException if <code>this</code> cannot be manipulated
     * due to an encryption error.
     */
    public boolean hasBitsPerFlag() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_BitsPerFlag);
    }
}
