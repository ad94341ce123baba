package com.adobe.pdfjt.pdf.graphics.shading;

import com.adobe.pdfjt.core.cos.CosArray;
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
 * The PDFShadingRadial Class encapsulates a PDF Shading Dictionary of type 3
 * (Radial). radial shading renders a color that changes along a cone-shaped
 * axis in a matching gradient fill for an object rendered on the page.
 * <p><b>CosObject Type:</b> CosDictionary - (see also PDFShadingNoMeshes).</p>
 */
public class PDFShadingRadial extends PDFShadingNoMeshes
{

    /**
     * The private class constructor used for constructing a PDFShadingRadial
     * instance from an underlying CosObject.
     *
     *
     * @param cosObj a CosObject instance containing an underlying CosDictionary
     * that is used to create a PDFShadingRadial instance
     *
     * @throws PDFInvalidDocumentException if <code>cosObj</code> is of
     * an invalid type (i.e. not a CosDictionary)
     */
    private PDFShadingRadial(CosObject cosObj) throws PDFInvalidDocumentException
    {
        // Used only by getInstance after a cache miss. It sets no keys, so an existing dictionary
        // is wrapped as it stands.
        super(cosObj);
    }

    /**
     * Creates a new PDFShadingRadial within a PDFDocument.
     *
     *
     *
     * @param pdfDoc instance of PDFDocument to contain the new
     * PDFShadingRadial
     *
     * @param coords Coords (Required) An array of 6 numbers specifying the
     * centers and radii of the starting and ending circles. [x0 y0 r0 x1 y1 r1]
     *
     * @return a new PDFShadingRadial instance with a shading type value of 3
     *
     * @throws PDFInvalidDocumentException if <code>pdfDoc</code> is null.
     * @throws PDFIOException if <code>pdfDoc</code> is invalid
     * @throws PDFSecurityException if <code>pdfDoc</code> cannot be
     * manipulated due to an encryption error.
     * @throws PDFInvalidParameterException if <code>coords</code> is null.
     */
    public static PDFShadingRadial newInstance(PDFDocument pdfDoc, CosArray coords) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // The check runs before the constructor, so a null coords is refused before any dictionary
        // is created in pdfDoc. pdfDoc itself is not checked here.
        if (coords == null)
            throw new PDFInvalidParameterException("Coords is required when creating newInstance of PDFShadingRadial.");
        return new PDFShadingRadial(pdfDoc, coords);
    }

    /**
     * Creates a new PDFShadingRadial within a PDFDocument.
     *
     *
     *
     *
     * @param pdfDoc instance of PDFDocument to contain the new
     * PDFShadingRadial
     * @param coords Coords (Required) An array of 6 numbers specifying the
     * centers and radii of the starting and ending circles. [x0 y0 r0 x1 y1 r1]
     *
     * @throws PDFInvalidDocumentException if <code>pdfDoc</code> is null.
     * @throws PDFIOException if <code>pdfDoc</code> is invalid
     * @throws PDFSecurityException if <code>pdfDoc</code> cannot be
     * manipulated due to an encryption error.
     * @throws PDFInvalidParameterException if <code>coords</code> is null.
     */
    private PDFShadingRadial(PDFDocument pdfDoc, CosArray coords) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // The dictionary is created in pdfDoc before any key is set, so a failure in a setter
        // below leaves it already made.
        super(PDFCosObject.newCosDictionary(pdfDoc));
        // SHADING_TYPE_RADIAL writes 3. Unlike the axial constructor, no Function key is set, so a
        // new instance has none until setFunctionArray is called.
        setShadingType(PDFShadingType.SHADING_TYPE_RADIAL.getValue());
        // Only non-null is checked. The six numbers x0 y0 r0 x1 y1 r1 are not counted, and a
        // negative radius is not refused here.
        setCoords(coords);
    }

    /**
     * A factory method to create a PDFShadingRadial instance from an underlying
     * CosDictionary.
     *
     *
     *
     * @param cosObj a CosObject instance a containing a CosDictionary
     *
     * @return an instance of PDFShadingRadial representing the CosObject. If the
     * <code>cosObj</code> is null returns null otherwise returns new
     * PDFShadingRadial instance.
     *
     * @throws PDFIOException if <code>cosObj</code> is invalid
     * @throws PDFSecurityException if <code>cosObj</code> cannot be manipulated
     * due to an encryption error.
     */
    public static PDFShadingRadial getInstance(CosObject cosObj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null cosObj, as judged by checkNullCosObject, gives null.
        if (PDFCosObject.checkNullCosObject(cosObj) == null)
            return null;
        // A wrapper returned by the cache is reused as is, and only a miss builds a new one. The
        // ShadingType inside is not checked, so any dictionary can be wrapped as radial.
        PDFShadingRadial ret = PDFCosObject.getCachedInstance(cosObj, PDFShadingRadial.class);
        if (ret == null)
            ret = new PDFShadingRadial(cosObj);
        return ret;
    }

    /**
     * Extend (Optional) An array of two boolean values specifying whether to
     * extend the shading beyond the respective endpoints of the axis. Default
     * is [false, false].
     *
     *
     * @return an array of 2 boolean values as described above.
     *
     * @throws PDFIOException if <code>this</code> is invalid
     * @throws PDFSecurityException if <code>this</code> cannot be manipulated
     * due to an encryption error.
     */
    public CosArray getExtend() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Returned as stored. The length and element types are not checked here.
        return getDictionaryArrayValue(ASName.k_Extend);
    }

    /**
     * Sets the value of Extend. Extend (Optional) An array of two boolean
     * values specifying whether to extend the shading beyond the respective
     * endpoints of the axis. Default is [false, false].
     *
     *
     * @param extend a CosArray instance containing the key Extend
     *
     * @throws PDFIOException if <code>this</code> is invalid
     * @throws PDFSecurityException if <code>this</code> cannot be manipulated
     * due to an encryption error.
     * @throws PDFInvalidParameterException if <code>extend</code> is null.
     */
    public void setExtend(CosArray extend) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // No null or length check is made here, unlike setCoords. What a null does is left to
        // setDictionaryValue.
        setDictionaryValue(ASName.k_Extend, extend);
    }

    /**
     * Returns true is this contains a value for Extend.
     *
     *
     * @return true if <code>this</code> contains a value for Extend
     *
     * @throws PDFIOException if <code>this</code> is invalid
     * @throws PDFSecurityException if <code>this</code> cannot be manipulated
     * due to an encryption error.
     */
    public boolean hasExtend() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Extend);
    }

    /**
     * Domain (Optional) An array of two numbers specifying the domain of the
     * shading's input parameter defined by the Function. Default is [0.0,
     * 1.0].
     *
     *
     * @return a CosArray containing Domain
     *
     * @throws PDFIOException if <code>this</code> is invalid
     * @throws PDFSecurityException if <code>this</code> cannot be manipulated
     * due to an encryption error.
     */
    public CosArray getDomain() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The count and order of the two numbers are not checked here.
        return getDictionaryArrayValue(ASName.k_Domain);
    }

    /**
     * Sets the value of Domain. Domain (Optional) An array of two numbers
     * specifying the domain of the shading's input parameter defined by the
     * Function. Default is [0.0, 1.0].
     *
     *
     * @param domain a CosArray instance containing the key Domain
     *
     * @throws PDFIOException if <code>this</code> is invalid
     * @throws PDFSecurityException if <code>this</code> cannot be manipulated
     * due to an encryption error.
     * @throws PDFInvalidParameterException if <code>domain</code> is null.
     */
    public void setDomain(CosArray domain) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Same as setExtend: there is no null or length check in this method.
        setDictionaryValue(ASName.k_Domain, domain);
    }

    /**
     * Returns true if <code>this</code> contains a value for Domain.
     *
     *
     * @return true if <code>this</code> contains a value for Domain
     *
     * @throws PDFIOException if <code>this</code> is invalid
     * @throws PDFSecurityException if <code>this</code> cannot be manipulated
     * due to an encryption error.
     */
    public boolean hasDomain() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Domain);
    }

    /**
     * Coords (Required) An array of 6 numbers specifying the centers and radii
     * of the starting and ending circles. [x0 y0 r0 x1 y1 r1]
     *
     *
     * @return a CosArray containing Coords
     *
     * @throws PDFIOException if <code>this</code> is invalid
     * @throws PDFSecurityException if <code>this</code> cannot be manipulated
     * due to an encryption error.
     */
    public CosArray getCoords() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryArrayValue(ASName.k_Coords);
    }

    /**
     * Sets the value of Coords. Coords (Required) An array of 6 numbers
     * specifying the centers and radii of the starting and ending circles. [x0
     * y0 r0 x1 y1 r1]
     *
     *
     * @param coords a CosArray instance containing the key Coords
     *
     * @throws PDFIOException if <code>this</code> is invalid
     * @throws PDFSecurityException if <code>this</code> cannot be manipulated
     * due to an encryption error.
     * @throws PDFInvalidParameterException if <code>coords</code> is null.
     */
    public void setCoords(CosArray coords) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Null is refused, so this setter can never leave the dictionary without Coords. Any
        // non-null array is stored whatever its length; for example, a four-number axial array is
        // accepted.
        if (coords == null)
            throw new PDFInvalidParameterException("Coords is a required key therefore cannot be removed.");
        setDictionaryValue(ASName.k_Coords, coords);
    }

    /**
     * Returns true if <code>this</code> contains a value for Coords.
     *
     *
     * @return true if <code>this</code> contains a value for Coords.
     *
     * @throws PDFIOException if <code>this</code> is invalid
     * @throws PDFSecurityException if <code>this</code> cannot be manipulated
     * due to an encryption error.
     */
    public boolean hasCoords() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Coords);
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
        // Passes false, like the lattice and Coons types. The axial type passes true for the same
        // call.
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
        // Uses the same flag as the single-function form, so both setters treat the radial
        // Function key alike.
        setFunctionArray(functionsArray, false);
    }
}
