package com.adobe.pdfjt.pdf.graphics.patterns;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosStream;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;

import java.io.IOException;

/**
 * The PDFPatternTiling class represents a PDF Tiling Pattern object,
 * and implements the PDFPattern interface.
 */
public class PDFPatternTiling extends PDFCosStream implements PDFPattern {
    /**
     *  PDFPatternTiling's private constructor.
     *
     *  @param cosObject a CosObject representing the Tiling Pattern Stream Dictionary.
     *
     *  @throws PDFInvalidDocumentException
     *  @throws PDFIOException
     *  @throws PDFSecurityException
     *
     */
    private PDFPatternTiling(final CosObject cosObject) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        super(cosObject);
    }

    /**
     * PDFPatternTiling constructor for creating a new PDFPatternTiling object
     *
     * @param pdfDocument The document the PDFPatternTiling is related to
     * @param bBox the new BBox value
     * @param resources the new Resources value, resources used with the pattern
     * @param paintType the paintType for the PDFPatternTiling object
     * @param tilingType the tilingType for the pattern
     * @param xStep the xStep of the pattern
     * @param yStep the yStep of the pattern
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     *
     */
    private PDFPatternTiling(final PDFDocument pdfDocument,
                            final PDFRectangle bBox,
                            final PDFResources resources,
                            final int paintType,
                            final int tilingType,
                            final double xStep,
                            final double yStep)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // The stream is created in the document before any key is written. BBox and Resources go
        // first because their setters throw on null, and newInstance has already ruled that out.
        // PaintType, TilingType, XStep and YStep are then stored with no range check. Any int or
        // double, including 0 or a negative value, is written as given.
        super(PDFCosObject.newCosStream(pdfDocument));
        setBBox(bBox);
        setResources(resources);
        // PatternType 1 denotes a tiling pattern
        setDictionaryIntValue(ASName.k_PatternType, 1L);
        setPaintType(paintType);
        setTilingType(tilingType);
        setXStep(xStep);
        setYStep(yStep);
    }

    /**
     * Creates a new instance of a PDFPatternTiling
     *
     * @param pdfDocument The document the PDFPatternTiling is related to
     * @param bBox the new BBox value
     * @param resources the new Resources value, resources used with the pattern
     * @param paintType the paintType for the PDFPatternTiling object
     * @param tilingType the tilingType for the pattern
     * @param xStep the xStep of the pattern
     * @param yStep the yStep of the pattern
     *
     * @return a new PDFPatternTiling
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     *
     */
    public static PDFPatternTiling newInstance(final PDFDocument pdfDocument,
                                        final PDFRectangle bBox,
                                        final PDFResources resources,
                                        final int paintType,
                                        final int tilingType,
                                        final double xStep,
                                        final double yStep)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // BBox and Resources are checked before the constructor calls PDFCosObject.newCosStream,
        // so a missing one fails before any stream is made. pdfDocument itself is not checked
        // here.
        if (bBox == null) {
            throw new PDFInvalidParameterException("BBox is required when creating newInstance of PDFPatternTiling.");
        }

        if (resources == null) {
            throw new PDFInvalidParameterException("Resources is required when creating newInstance of PDFPatternTiling.");
        }

        return new PDFPatternTiling(pdfDocument, bBox, resources, paintType, tilingType, xStep, yStep);
    }

    /**
     * Gets static instance of PDFPatternTiling based on passed in CosObject.
     *
     * @param cosObject a CosObject which represents a PDFPatternTiling
     *
     * @return a PDFPatternTiling
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     *
     */
    public static PDFPatternTiling getInstance(final CosObject cosObject) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null CosObject returns null instead of throwing, so callers must check the result.
        if (PDFCosObject.checkNullCosObject(cosObject) == null) {
            return null;
        }

        // The same CosObject gives back its cached wrapper when there is one. A new wrapper is
        // built only when the cache has none.
        PDFPatternTiling pdfPatternTiling = PDFCosObject.getCachedInstance(cosObject, PDFPatternTiling.class);
        if (pdfPatternTiling == null) {
            pdfPatternTiling = new PDFPatternTiling(cosObject);
        }

        return pdfPatternTiling;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.pdf.graphics.patterns.PDFPattern#getPatternType()
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    @Override
    public int getPatternType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Always 1, without reading the dictionary. A loaded stream whose stored PatternType
        // differs still reports 1 here.
        return 1;
    }


    /**
     * Gets YStep unconditionally
     *
     * @return yStep
     */
    public double getYStep() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
       return getDictionaryDoubleValue(ASName.k_YStep);
    }

    /**
     * Sets YStep unconditionally
     *
     *@param yStep the new YStep value
     */
    public void setYStep(final double yStep) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryDoubleValue(ASName.k_YStep, yStep);
    }


    /**
     * Gets YStep conditionally
     *
     * @return yStep
     *
     * @throws PDFInvalidDocumentException is thrown when a required value has not been set
     */
    public double requireYStep() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Unlike getYStep, this throws PDFInvalidDocumentException when the key is absent. Use it
        // where a missing YStep must count as an error.
        CosObject val = getDictionaryCosObjectValue(ASName.k_YStep);
        if (val == null) {
            throw new PDFInvalidDocumentException("Unable to get YStep.");
        }
        // The cast assumes a numeric entry. A non-numeric YStep throws ClassCastException rather
        // than a PDF exception.
        double YStep = ((CosNumeric) val).doubleValue();
        return YStep;
    }

    /**
     *  Checks the existence of the "YStep" key.
     *
     *  @return true if "YStep" key exists, false otherwise
     *
     */
    public boolean hasYStep() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_YStep);
    }

    /* Matrix items */

    /**
     * Gets the Matrix attribute of the PDFPatternTiling object
     *
     * @return the Matrix value
     */
    public CosArray getMatrix() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Only a missing key can yield null here. A Matrix entry that is not an array throws
        // ClassCastException.
        return (CosArray)getDictionaryValue(ASName.k_Matrix);
    }

    /**
     * Sets the array to the Matrix key
     *
     * @param matrix the new Matrix value
     *
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
     */
    public void setMatrix(final CosArray matrix) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_Matrix,matrix);
    }

    /**
     *  Check the existence of the "Matrix" key in the dictionary.
     *
     *  @return true if "Matrix" exists, false otherwise
     *
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public boolean hasMatrix() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Matrix);
    }

    /* TilingType items */

    /**
     * Gets TilingType unconditionally
     *
     * @return tilingType
     *
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public int getTilingType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryIntValue(ASName.k_TilingType);
    }

    /**
     * Sets TilingType unconditionally
     *
     *@param tilingType the new TilingType value
     *
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public void setTilingType(final int tilingType) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryIntValue(ASName.k_TilingType, tilingType);
    }

    /**
     * Gets TilingType conditionally
     *
     * @return tilingType
     *
     * @throws PDFInvalidDocumentException is thrown when a required value has not been set
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public int requireTilingType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // An absent key throws PDFInvalidDocumentException. A present but non-numeric entry throws
        // ClassCastException at the cast below.
        CosObject val = getDictionaryCosObjectValue(ASName.k_TilingType);
        if (val == null) {
            throw new PDFInvalidDocumentException("Unable to get TilingType.");
        }
        int tilingType = ((CosNumeric)val).intValue();
        return tilingType;
    }

    /**
     *  Checks the existence of the "TilingType" key.
     *
     *  @return true if "TilingType" key exists, false otherwise
     *
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public boolean hasTilingType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_TilingType);
    }

    /* BBox items */

    /**
     * Gets the BBox attribute of the PDFPatternTiling object
     *
     * @return the BBox value
     *
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public PDFRectangle getBBox() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFRectangle.getInstance(getDictionaryCosObjectValue(ASName.k_BBox));
    }

    /**
     * Sets the BBox attribute of the PDFPatternTiling object
     *
     * @param bbox the new BBox value
     *
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
     */
    public void setBBox(final PDFRectangle bbox) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Null is refused because BBox is required, so this setter can never clear the key.
        if (bbox == null) {
            throw(new PDFInvalidParameterException("BBox is a required key therefore cannot be removed."));
        }
        // The rectangle's CosArray is stored, not the PDFRectangle wrapper.
        setDictionaryArrayValue(ASName.k_BBox,bbox.getCosArray());
    }

    /**
     *  Checks the existence of the value "BBox" key
     *
     *  @return true if "BBox" key exists, false otherwise
     *
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public boolean hasBBox() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_BBox);
    }

    /* PaintType items */

    /**
     * Gets PaintType unconditionally
     *
     * @return paintType
     *
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public int getPaintType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryIntValue(ASName.k_PaintType);
    }

    /**
     * Sets PaintType unconditionally
     *
     *@param paintType the new PaintType value
     *
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public void setPaintType(final int paintType) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryIntValue(ASName.k_PaintType, paintType);
    }

    /**
     * Gets PaintType conditionally
     *
     * @return paintType
     *
     * @throws PDFInvalidDocumentException is thrown when a required value has not been set
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public int requirePaintType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // An absent key throws PDFInvalidDocumentException. A present but non-numeric entry throws
        // ClassCastException at the cast below.
        CosObject val = getDictionaryCosObjectValue(ASName.k_PaintType);
        if (val == null) {
            throw new PDFInvalidDocumentException("Unable to get PaintType.");
        }
        int paintType = ((CosNumeric)val).intValue();
        return paintType;
    }

    /**
     *  Checks the existence of the "PaintType" key.
     *
     *  @return true if "PaintType" key exists, false otherwise
     *
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public boolean hasPaintType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_PaintType);
    }

    /**
     * PDFResources value type:
     * Required: Yes
     */

    /**
     * Gets the Resources attribute of the PDFPatternTiling object
     *
     * @return the Resources value
     *
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public PDFResources getResources() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFResources.getInstance(getDictionaryCosObjectValue(ASName.k_Resources));
    }

    /**
     * Sets the Resources attribute of the PDFPatternTiling object.
     *
     * @param resources the new Resources value
     *
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
     */
    public void setResources(final PDFResources resources) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Null is refused because Resources is required, so this setter can never clear the key.
        if (resources == null) {
            throw(new PDFInvalidParameterException("Resources is a required key therefore cannot be removed."));
        }
        setDictionaryValue(ASName.k_Resources,resources);
    }

    /**
     *  Checks the existence of the "Resources" key
     *
     *  @return true if "Resources" key exists, false otherwise
     *
     *
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public boolean hasResources() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Resources);
    }

    public PDFResources requireResources() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Any null from PDFResources.getInstance becomes PDFInvalidDocumentException. getResources
        // passes that null straight back to the caller instead.
        CosObject cos = getDictionaryCosObjectValue(ASName.k_Resources);
        PDFResources pdfResources = PDFResources.getInstance(cos);
        if (pdfResources == null) {
            throw new PDFInvalidDocumentException("Could not get Resources");
        }

        return pdfResources;
    }

    /* XStep items */

    /**
     * Gets XStep unconditionally
     *
     * @return xStep
     *
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public double getXStep() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryDoubleValue(ASName.k_XStep);
    }

    /**
     * Sets XStep unconditionally
     *
     *@param xStep the new XStep value
     *
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public void setXStep(final double xStep) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryDoubleValue(ASName.k_XStep, xStep);
    }

    /**
     * Gets XStep conditionally
     *
     * @return xStep
     *
     * @throws PDFInvalidDocumentException is thrown when a required value has not been set
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public double requireXStep() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Unlike getXStep, this throws PDFInvalidDocumentException when the key is absent. A
        // non-numeric entry throws ClassCastException at the cast.
        CosObject val = getDictionaryCosObjectValue(ASName.k_XStep);
        if (val == null) {
            throw new PDFInvalidDocumentException("Unable to get XStep.");
        }
        double XStep = ((CosNumeric) val).doubleValue();
        return XStep;
    }

    /**
     *  Checks the existence of the "XStep" key.
     *
     *  @return true if "XStep" key exists, false otherwise
     *
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public boolean hasXStep() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_XStep);
    }

    /* PDFContents getter/setter */

    /**
     * Return PDFContents object for this pattern
     *
     * @return A PDFContents object
     *
     * @throws PDFInvalidDocumentException
     */
    public PDFContents getContents() throws PDFInvalidDocumentException
    {
        // The contents wrap this pattern's own stream, since a tiling pattern's stream data is its
        // content stream.
        return PDFContents.getInstance(this.getCosObject());
    }

    /**
     * Sets the Contents to the PDFContents object
     *
     * @param pdfContents the new PDFContents value
     *
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public void setContents(final PDFContents pdfContents) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null argument is reported as PDFInvalidDocumentException, not as a parameter error.
        if (pdfContents == null) {
            throw new PDFInvalidDocumentException("Invalid Parameter: pdfContents is null");
        }

        // When getContents returns null, the stream data is left unchanged and no error is raised.
        InputByteStream content = pdfContents.getContents();

        try {
            if(content!=null) {
                this.setStreamData(content.toInputStream());
            }
        } catch (IOException e) {
            // The IOException is wrapped as PDFIOException so that it fits the method's declared
            // exceptions.
            throw new PDFIOException(e);
        } finally {
            // The source stream is closed whether or not setStreamData succeeded. Any IOException
            // from close is dropped, so it cannot replace an earlier exception or fail a completed
            // write.
            try
            {
                if (content != null) {
                    content.close();
                }
            }
            catch (IOException e)
            {
                //do nothing
            }
        }
    }

    @Override
    public PDFCosDictionary getPDFCosObject() {
        // The pattern is itself the stream dictionary, so it returns itself and no separate
        // object.
        return this;
    }
}
