package com.adobe.pdfjt.pdf.graphics.patterns;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShading;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShadingFactory;

/**
 *  The PDFPatternShading class is a representation for the PDF-defined Shading Pattern Dictionary type,
 *  and implements the PDFPattern interface.
 */
public class PDFPatternShading extends PDFCosDictionary implements PDFPattern {
    /**
     *  Private constructor for PDFPatternShading.
     *
     *  @param cosObject a CosObject that represents a ShadingPattern
     *
     *  @throws PDFInvalidDocumentException
     *  @throws PDFIOException
     *  @throws PDFSecurityException
     */
    private PDFPatternShading(final CosObject cosObject) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException  {
        super(cosObject);
    }

    /**
     * Private constructor for creating a new PDFPatternShading
     */
    private PDFPatternShading(final PDFDocument pdfDocument, final PDFShading shading) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // The new dictionary is created in the given document. Shading is written before
        // PatternType, so a null shading fails before any key is set. newInstance already rejects
        // null, so that check in setShading is not reached from here.
        super(PDFCosObject.newCosDictionary(pdfDocument));
        setShading(shading);
        // PatternType 2 denotes a shading pattern
        setDictionaryIntValue(ASName.k_PatternType, 2L);
    }

    /**
     * Creates a new instance of a PDFPatternShading
     *
     * @param pdfDocument the document the PDFPatternShading is related to
     *
     * @param shading Shading resource
     *
     * @return a new PDFPatternShading
     *
     * @throws PDFInvalidDocumentException, PDFIOException,
     *                                     PDFSecurityException, PDFInvalidParameterException
     */
    public static PDFPatternShading newInstance(final PDFDocument pdfDocument, final PDFShading shading) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // A null shading is reported here as PDFInvalidDocumentException. setShading reports the
        // same case as PDFInvalidParameterException, so callers must catch both types.
        if (shading == null) {
            throw new PDFInvalidDocumentException("Shading is required when creating newInstance of PDFPatternShading.");
        }

        return new PDFPatternShading(pdfDocument, shading);
    }

    /**
     * Gets static instance of PDFPatternShading based on passed in CosObject.
     *
     * @param cosObject a CosObject which represents a PDFPatternShading
     *
     * @return a PDFPatternShading
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static PDFPatternShading getInstance(final CosObject cosObject) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null CosObject returns null instead of throwing, so callers must check the result.
        if (PDFCosObject.checkNullCosObject(cosObject) == null) {
            return null;
        }

        // The same CosObject gives back its cached wrapper when there is one. A new wrapper is
        // built only when the cache has none.
        PDFPatternShading pdfPatternShading = PDFCosObject.getCachedInstance(cosObject, PDFPatternShading.class);
        if (pdfPatternShading == null) {
            pdfPatternShading = new PDFPatternShading(cosObject);
        }

        return pdfPatternShading;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.pdf.graphics.patterns.PDFPattern#getPatternType()
     */
    @Override
    public int getPatternType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // PatternType is read from the dictionary on each call. A loaded dictionary whose
        // PatternType is not 2 reports that stored value. PDFPatternTiling behaves differently and
        // always returns 1.
        return getDictionaryIntValue(ASName.k_PatternType);
    }

    /**
     *  Gets the "ExtGState" key from the ShadingPattern dictionary.
     *
     *  @return PDFExtGState representing the "ExtGState" key
     *
     *  @throws PDFInvalidDocumentException
     *  @throws PDFIOException
     *  @throws PDFSecurityException
     */
    public PDFExtGState getExtGState() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFExtGState.getInstance(getDictionaryCosObjectValue(ASName.k_ExtGState));
    }

    /**
     * Sets the ExtGState attribute of the PDFPatternShading object
     *
     * @param pdfExtGState the new ExtGState value
     */
    public void setExtGState(final PDFExtGState pdfExtGState) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_ExtGState, pdfExtGState);
    }

    /**
     *  Checks whether or not the "ExtGState" key is present in the ShadingPattern dictionary.
     *
     *  @return true if "ExtGState" is present, false otherwise.
     *
     *  @throws PDFInvalidDocumentException
     *  @throws PDFIOException
     *  @throws PDFSecurityException
     */
    public boolean hasExtGState()throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_ExtGState);
    }

    /**
     * Gets the Matrix attribute of the PDFPatternShading object
     *
     * @return the Matrix value
     */
    public CosArray getMatrix() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Only a missing key can yield null here. A Matrix entry that is not an array throws
        // ClassCastException rather than a PDF exception.
        return (CosArray)getDictionaryValue(ASName.k_Matrix);
    }


    /**
     * Sets the array to the Matrix key
     *
     * @param matrix the new Matrix value
     */
    public void setMatrix(final CosArray matrix) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_Matrix,matrix);
    }


    /**
     *  Check the existence of the "Matrix" key in the ShadingPattern dictionary.
     *
     *  @return true if "Matrix" exists, false otherwise
     *
     */
    public boolean hasMatrix() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
            return dictionaryContains(ASName.k_Matrix);
    }


    /**
     * PDFShading value type:
     * Required: Yes
     */

    /**
     * Gets the Shading attribute of the PDFPatternShading object
     *
     * @return the Shading value
     */
    public PDFShading getShading() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try {
            // The factory's PDFInvalidParameterException is rethrown as
            // PDFInvalidDocumentException. The bad value comes from the stored dictionary, not
            // from the caller, and the getter's signature stays free of the parameter exception.
            return PDFShadingFactory.getInstance(getDictionaryCosObjectValue(ASName.k_Shading));
        } catch (PDFInvalidParameterException e) {
            throw new PDFInvalidDocumentException(e);
        }
    }

    /**
     * Sets the Shading attribute of the PDFPatternShading object.
     *
     * @param shading the new Shading value
     */
    public void setShading(final PDFShading shading) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Null is refused because Shading is required, so this setter can never clear the key.
        if (shading == null) {
            throw(new PDFInvalidParameterException("Shading is a required key therefore cannot be removed."));
        }
        // The underlying Cos object is stored, not the PDFShading wrapper.
        setDictionaryValue(ASName.k_Shading,shading.getPDFCosObject());
    }

    /**
     * Sets the Shading attribute of the PDFPatternShading object
     *
     * @param shading the Shading
     */
    public void setShading(final CosStream shading) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // The stream is stored as given, with no check that it describes a shading. getShading's
        // factory is the first place its content is interpreted.
        if (shading == null) {
            throw(new PDFInvalidParameterException("Shading is a required key therefore cannot be removed."));
        }
        setDictionaryValue(ASName.k_Shading,shading);
    }

    /**
     *  Checks the existence of the value "Shading" key.
     *
     *  @return true if "Shading" key exists, false otherwise
     *
     */
    public boolean hasShading() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Shading);
    }

    @Override
    public PDFCosDictionary getPDFCosObject() {
        // The pattern is itself the dictionary, so it returns itself and no separate object.
        return this;
    }
}
