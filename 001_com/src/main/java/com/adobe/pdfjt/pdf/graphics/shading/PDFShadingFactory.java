/*
 * Turns a stored shading object into the matching typed wrapper by reading its ShadingType integer
 * and dispatching to the class for that type. Null input yields null. A non-dictionary or a
 * missing type throws PDFInvalidDocumentException. An unsupported type throws a different
 * exception, which lets callers such as PDFShadingMap translate it.
 */
package com.adobe.pdfjt.pdf.graphics.shading;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

/**
 * Picks the shading class from the ShadingType entry.
 */
public final class PDFShadingFactory
{
    /**
     * Key read from the raw dictionary before any wrapper exists.
     */
    private static final ASName k_ShadingType = ASName.create("ShadingType");

    private PDFShadingFactory()
    {
    }

    /**
     * Null or a null object gives null. Types 4 and 7 (free-form and tensor-product meshes),
     * which have no class of their own here, and unknown types throw
     * PDFInvalidParameterException.
     */
    public static PDFShading getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        if (cosObject == null || cosObject.getType() == CosObject.t_Null)
        {
            return null;
        }
        // Only a dictionary can carry ShadingType, so other objects fail before the lookup.
        if (!(cosObject instanceof CosDictionary))
        {
            throw new PDFInvalidDocumentException("CosDictionary expected for a shading");
        }
        // A null result is reported below as a missing ShadingType rather than being unboxed.
        Integer type = ((CosDictionary)cosObject).getInt(k_ShadingType);
        if (type == null)
        {
            throw new PDFInvalidDocumentException("ShadingType missing");
        }
        // Each test unboxes type against the enum's number and the first match wins; for example,
        // a dictionary whose ShadingType equals the axial value comes back as a PDFShadingAxial.
        if (type == PDFShadingType.SHADING_TYPE_FUNCTION.getValue())
        {
            return PDFShadingFunction.getInstance(cosObject);
        }
        if (type == PDFShadingType.SHADING_TYPE_AXIAL.getValue())
        {
            return PDFShadingAxial.getInstance(cosObject);
        }
        if (type == PDFShadingType.SHADING_TYPE_RADIAL.getValue())
        {
            return PDFShadingRadial.getInstance(cosObject);
        }
        if (type == PDFShadingType.SHADING_TYPE_LATTICE.getValue())
        {
            return PDFShadingLattice.getInstance(cosObject);
        }
        if (type == PDFShadingType.SHADING_TYPE_COONS.getValue())
        {
            return PDFShadingCoons.getInstance(cosObject);
        }
        // Reached for any number not matched above, including negative or out-of-range values.
        throw new PDFInvalidParameterException("Unsupported shading type " + type);
    }
}
