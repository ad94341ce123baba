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
 * The PDFShadingAxial Class encapsulates a PDF Shading Dictionary of type 2
 * (Axial). Axial shading renders a color that changes along a single axis in a
 * matching gradient fill for an object rendered on the page. The shading type 2
 * colors along a line perpendicular to the axis.
 * <p><b>CosObject Type:</b> CosDictionary - (see also PDFShadingNoMeshes).</p>
 */
public class PDFShadingAxial extends PDFShadingNoMeshes
{

    /**
     * The private class constructor used for constructing a PDFShadingAxial
     * instance from an underlying CosObject.
     *
     *
     * @param cosObj a CosObject instance containing an underlying CosDictionary
     * that is used to create a PDFShadingAxial instance
     *
     * @throws PDFInvalidDocumentException if <code>cosObj</code> is of
     * an invalid type (i.e. not a CosDictionary)
     */
    private PDFShadingAxial(CosObject cosObj) throws PDFInvalidDocumentException
    {
        // Reached only from getInstance after a cache miss. Unlike the creating constructor, this
        // one sets no keys, so an existing dictionary is wrapped as it stands, whatever its
        // ShadingType or Coords hold.
        super(cosObj);
    }

    /**
     * Creates a new PDFShadingAxial within a PDFDocument.
     *
     *
     *
     * @param pdfDoc instance of PDFDocument to contain the new
     * PDFShadingAxial
     *
     * @param shadingFunction Function(s) (required) The key or keys in the
     * function array containing the 1-to-n-in, 1-to-n-out functions used to
     * calculate colors at a given point x,y within the parametric space of the
     * shading.
     * @param coordsArray Coords (required) An array of 4 numbers specifying the
     * end points of the axis: x0 y0 x1 y1. x0 and y0 is first point and x1 and
     * y1 is second point.
     *
     *
     * @return a new PDFShadingAxial instance with a shading type value of 2
     *
     * @throws PDFInvalidDocumentException if <code>pdfDoc</code> is null.
     * @throws PDFIOException if <code>pdfDoc</code> is invalid
     * @throws PDFSecurityException if <code>pdfDoc</code> cannot be
     * manipulated due to an encryption error.
     * @throws PDFInvalidParameterException if
     * <code>FunctionOrFunctionsArray</code> or <code>Coords</code> are null.
     */
    private PDFShadingAxial(PDFDocument pdfDoc, PDFFunction shadingFunction, CosArray coordsArray) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // The dictionary is created in pdfDoc before any key is set. If a later setter throws, the
        // new dictionary has already been made. newInstance runs its null checks first so those
        // failures happen before this point.
        super(PDFCosObject.newCosDictionary(pdfDoc));
        // This calls the override below, which passes true to the two-argument form. Of the
        // constructors in these files, only this one sets a Function key.
        setFunctionArray(shadingFunction);
        // The type number comes from PDFShadingType, so SHADING_TYPE_AXIAL writes 2 here.
        setShadingType(PDFShadingType.SHADING_TYPE_AXIAL.getValue());
        // Coords is written last. Only non-null is checked, not that the array holds the four
        // numbers x0 y0 x1 y1.
        setCoords(coordsArray);
    }

    /**
     * Creates a new PDFShadingAxial within a PDFDocument.
     *
     *
     *
     * @param pdfDoc instance of PDFDocument to contain the new
     * PDFShadingAxial
     *
     * @param shadingFunction Function(s) (required) The key or keys in the
     * function array containing the 1-to-n-in, 1-to-n-out functions used to
     * calculate colors at a given point x,y within the parametric space of the
     * shading.
     * @param coordsArray Coords (required) An array of 4 numbers specifying the
     * end points of the axis: x0 y0 x1 y1. x0 and y0 is first point and x1 and
     * y1 is second point.
     *
     *
     * @return a new PDFShadingAxial instance with a shading type value of 2
     *
     * @throws PDFInvalidDocumentException if <code>pdfDoc</code> is null.
     * @throws PDFInvalidParameterException if
     * <code>FunctionOrFunctionsArray</code> or <code>Coords</code> are null.
     */
    public static PDFShadingAxial newInstance(PDFDocument pdfDoc, PDFFunction shadingFunction, CosArray coordsArray)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Both checks run before the constructor, so a null function or coords is rejected before
        // any dictionary is created in pdfDoc. pdfDoc itself is not checked here; a null document
        // is left to newCosDictionary.
        if (shadingFunction == null)
            throw new PDFInvalidParameterException
                ("FunctionOrFunctionsArray is required when creating newInstance of PDFShadingAxial.");
        if (coordsArray == null)
            throw new PDFInvalidParameterException("Coords is required when creating newInstance of PDFShadingAxial.");
        return new PDFShadingAxial(pdfDoc, shadingFunction, coordsArray);
    }

    /**
     * A factory method to create a PDFShadingAxial instance from an underlying
     * CosDictionary.
     *
     *
     *
     * @param cosObj a CosObject instance a containing a CosDictionary
     *
     * @return an instance of PDFShadingAxial representing the CosObject. If the
     * <code>cosObj</code> is null returns null otherwise returns new
     * PDFShadingAxial instance.
     *
     * @throws PDFIOException if <code>cosObj</code> is invalid
     * @throws PDFSecurityException if <code>cosObj</code> cannot be manipulated
     * due to an encryption error.
     */
    public static PDFShadingAxial getInstance(CosObject cosObj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null cosObj, as judged by checkNullCosObject, gives null rather than an exception.
        if (PDFCosObject.checkNullCosObject(cosObj) == null)
            return null;
        // A wrapper returned by the cache for this CosObject is handed back as is, and a new one
        // is built only on a miss. The ShadingType inside is never checked, so any dictionary can
        // be wrapped as axial.
        PDFShadingAxial ret = PDFCosObject.getCachedInstance(cosObj, PDFShadingAxial.class);
        if (ret == null)
            ret = new PDFShadingAxial(cosObj);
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
        // The array is returned as stored. Its length and element types are not checked here.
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
        // Unlike setCoords, no null check is made here, and there is no check that two booleans
        // are given. What a null does is left to setDictionaryValue.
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
        // As with Extend, the count and order of the two numbers are not checked here.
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
     * Coords (Required) An array of 4 numbers specifying the end points of the
     * axis: x0 y0 x1 y1. x0 and y0 is first point and x1 and y1 is second
     * point.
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
     * Sets the value of Coords. Coords (Required) An array of 4 numbers
     * specifying the end points of the axis: x0 y0 x1 y1. x0 and y0 is first
     * point and x1 and y1 is second point.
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
        // Null is refused here, so this setter can never leave the dictionary without Coords. Any
        // non-null array is stored, whatever its length.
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
        // Among the shading classes shown, the axial type alone passes true here. The radial,
        // lattice and Coons types pass false for the same call.
        setFunctionArray(function, true);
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
        // Uses the same flag as the single-function form, so both setters treat the axial Function
        // key alike.
        setFunctionArray(functionsArray, true);
    }
}
