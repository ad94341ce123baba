package com.adobe.pdfjt.pdf.interchange.prepress;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;

/**
* Represents a PDF OPI 1.3 dictionary.
*/
public class PDFOPI1_3 extends PDFCosDictionary
{
    /**
     * Private, so instances come only from newInstance, which builds a fresh dictionary, or
     * getInstance, which wraps an existing one. Both paths set Version to 1.3.
     */
    private PDFOPI1_3(final CosObject object) throws PDFInvalidDocumentException
    {
        super(object);
    }

    /**
    * Returns a new <code>PDFOPI1_3</code> for the given
    * <code>PDFDocument</code>, <code>CosArray</code>,
    * <code>PDFFileSpecification</code>, <code>double</code>,
    * <code>CosArray</code>, and <code>CosArray</code> .
    * All required keys must have
    * non-null values passed. These required keys are for this dictionary object Size, F, CropRect, Position.
    * The Version key is always set to 1.3.
    * @param document The document to apply changes to.
    * @param inSize (Required)The size of the image in points in default user space (PDF user space).
    * @param inF (Required)The <code>PDFFileSpecification</code> for the F entry.
    * @param inVersion number Not used; the version is always set to 1.3.
    * @param inCropRect (Required)The bounding box of the high-resolution image (lowerLeftX, lowerLeftY, upperRightX, upperRightY).
    * @param inPosition (Required)A quadrilateral (clockwise from lower left) defining corners of the cropped image as part of the page.
    * @return A newly created and configured <code>PDFOPI1_3</code> instance.
    * @throws PDFInvalidParameterException if a required parameter is <code>null</code>.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    static public PDFOPI1_3 newInstance(final PDFDocument document, final CosArray inSize,
                                        final PDFFileSpecification inF,
                                        final double inVersion, final CosArray inCropRect, final CosArray inPosition)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        if (inSize == null)

        {
            throw new PDFInvalidParameterException("Size is required when creating newInstance of PDFOPI1_3.");
        }

        if (inF == null)

        {
            throw new PDFInvalidParameterException("F is required when creating newInstance of PDFOPI1_3.");
        }

        if (inCropRect == null)

        {
            throw new PDFInvalidParameterException("CropRect is required when creating newInstance of PDFOPI1_3.");
        }

        if (inPosition == null)

        {
            throw new PDFInvalidParameterException(
                "Position is required when creating newInstance of PDFOPI1_3.");
        }
        // The dictionary is created only after all four required arguments have passed their null
        // checks. A rejected call therefore adds nothing new to the document.
        final CosDictionary cosDict = PDFCosObject.newCosDictionary(document);

        final PDFOPI1_3 e = new PDFOPI1_3(cosDict);

        // Size and F are stored before Version, and CropRect and Position after it. Each setter
        // repeats its own null check, which cannot fire here because the arguments were checked
        // above. If a setter throws for another reason, the keys stored before it stay in the new
        // dictionary.
        e.setSize(inSize);
        e.setFileSpecification(inF);

        // The inVersion argument is never read. Version is fixed at 1.3 here and reapplied by
        // getInstance, so passing any other number has no effect on the dictionary.
        e.applyVersion13();

        e.setCropRect(inCropRect);
        e.setPosition(inPosition);

        return e;
    }

    /**
     * Get an instance of this object for a given CosObject.
     * This method returns null if the CosObject is null. The Version key of
     * the returned instance is set to 1.3.
     * @param object A possibly nulled cos object.
     * @return A PDFOPI1_3 instance.
     * @throws PDFInvalidDocumentException if the document ownership is incorrect
     * @throws PDFIOException if an I/O error occurs
     * @throws PDFSecurityException if security exception occurs while accessing document security Data
     */
    static public PDFOPI1_3 getInstance(final CosObject object)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null object, or anything checkNullCosObject maps to null, yields null instead of a
        // wrapper, so callers must check the result before use.
        if (checkNullCosObject(object) == null)
        {
            return null;
        }
        // A cached wrapper for this object is reused when one is found; otherwise a new one is
        // built around the same CosObject. Either way, Version is then forced to 1.3 below.
        final Object resource = getCachedInstance(object, PDFOPI1_3.class);
        PDFOPI1_3 dict = (PDFOPI1_3) resource;
        if (dict == null)
        {
            dict = new PDFOPI1_3(object);
        }
        // getInstance writes Version 1.3 into the wrapped dictionary on every call, for both a
        // cached and a newly built wrapper. Reading a dictionary through this class therefore
        // replaces whatever Version it held; a stored 2.0, for example, becomes 1.3. Code that
        // must see the stored Version has to read it from the CosObject before calling this.
        dict.applyVersion13();
        return dict;
    }

    /**
    * Returns the value of the Type key which is required to be "OPI" in this dictionary.
    * @return The name value for the Type key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public ASName getType()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Returns whatever name is stored, even if it is not OPI. Only setType enforces the value,
        // so a dictionary read from a file may hold something else.
        return getDictionaryNameValue(ASName.k_Type);
    }

    /**
    * Sets the value for the Type key which is required to be "OPI" in this dictionary.
    * A null value removes the key.
    * @param inType - The name value for the Type key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    * @throws PDFInvalidParameterException if the parameter is invalid
    */
    public void setType(final ASName inType)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // A null Type removes the key rather than being rejected, unlike the required keys Size,
        // F, CropRect and Position, whose setters throw on null.
        if (inType == null)

        {
            removeValue(ASName.k_Type);
        }
        else
        {
            // Type is checked against the single name OPI. Any other name is rejected before the
            // dictionary is touched, so an invalid call leaves the previous Type in place.
            final ASName valueOfType = ASName.create("OPI");
            if (!inType.equals(valueOfType))

            {
                throw new PDFInvalidParameterException("Value " + inType + " is outside of bound for Type.");
            }

            setDictionaryNameValue(ASName.k_Type, inType);
        }
    }

    /**
    * Whether the Type key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasType()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Type);
    }

    /**
    * Returns the value of the Tint key in this dictionary.
    * @return The double value for the Tint key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public double getTint()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryDoubleValue(ASName.k_Tint);
    }

    /**
    * Sets the value for the Tint key in this dictionary.
    * @param inTint - The value for the Tint key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public void setTint(final double inTint)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Stored as given. No range is checked here, so any double reaches the dictionary.
        setDictionaryDoubleValue(ASName.k_Tint, inTint);
    }

    /**
    * Whether the Tint key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasTint()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Tint);
    }

    /**
    * Gets an OPIColorArray instance representing the value of the  Color key in this dictionary
    * @return The OPIColorArray value for the Color key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public PDFOPIColorArray getColor()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFOPIColorArray.getInstance(getDictionaryCosObjectValue(ASName.k_Color));
    }

    /**
    * Sets the value for the Color key in this dictionary. A null value removes the key.
    * @param inColor - The OPIColorArray for Color.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    * @throws PDFInvalidParameterException if the parameter is invalid
    */
    public void setColor(final PDFOPIColorArray inColor)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // Null removes Color, the same rule as setType and setColorType. The plain array setters
        // below have no such branch.
        if (inColor == null)

        {
            removeValue(ASName.k_Color);
        }
        else
        {
            // Only the underlying CosArray is stored, not the PDFOPIColorArray wrapper. getColor
            // rewraps it through PDFOPIColorArray.getInstance on each call.
            setDictionaryArrayValue(ASName.k_Color, inColor.getCosArray());
        }
    }

    /**
    * Whether the Color key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasColor()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Color);
    }

    /**
    * Returns the value of the ColorType key in this dictionary.
    * @return The name value for the ColorType key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public ASName getColorType()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Returns the stored name as is. The Process, Spot and Separation rule is applied only in
        // setColorType, not when reading.
        return getDictionaryNameValue(ASName.k_ColorType);
    }

    /**
    * Sets the value for the ColorType key in this dictionary. A null value removes the key.
    * @param inColorType - The name value for the ColorType key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    * @throws PDFInvalidParameterException if the parameter is invalid
    */
    public void setColorType(final ASName inColorType)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        if (inColorType == null)

        {
            removeValue(ASName.k_ColorType);
        }
        else
        {
            // Only Process, Spot and Separation are accepted
            if ((!inColorType.equals(ASName.create("Process"))) &&
                (!inColorType.equals(ASName.create("Spot"))) &&
                (!inColorType.equals(ASName.create("Separation"))))
            {
                // Names are compared by equals against freshly created names, so the test is by
                // value. A rejected name throws before anything is written, leaving any existing
                // ColorType unchanged.
                throw new PDFInvalidParameterException("Value " + inColorType +
                                                       " is outside of bound for ColorType.");
            }

            setDictionaryNameValue(ASName.k_ColorType, inColorType);
        }
    }

    /**
    * Whether the ColorType key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasColorType()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_ColorType);
    }

    /**
    * Returns the value of the GrayMap key in this dictionary.
    * @return The array value for the GrayMap key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public CosArray getGrayMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryArrayValue(ASName.k_GrayMap);
    }

    /**
    * Sets the value for the GrayMap key in this dictionary.
    * @param inGrayMap - the value for the GrayMap key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    * @throws PDFInvalidParameterException if the parameter is invalid
    */
    public void setGrayMap(final CosArray inGrayMap)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // The argument goes straight to setDictionaryValue with no null branch, unlike setColor
        // and setType, so what a null argument does is left to that method. The array is stored as
        // given, with no check of its length or entries. The same holds for Tags, CropFixed,
        // ImageType and Resolution.
        setDictionaryValue(ASName.k_GrayMap, inGrayMap);
    }

    /**
    * Whether the GrayMap key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasGrayMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_GrayMap);
    }

    /**
    * Returns the value of the Tags key in this dictionary.
    * @return The array value for the Tags key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public CosArray getTags()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryArrayValue(ASName.k_Tags);
    }

    /**
    * Sets the value for the Tags key in this dictionary.
    * @param inTags - the value for the Tags key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    * @throws PDFInvalidParameterException if the parameter is invalid
    */
    public void setTags(final CosArray inTags)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_Tags, inTags);
    }

    /**
    * Whether the Tags key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasTags()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Tags);
    }

    /**
    * Returns the key value of the CropFixed key in this dictionary.
    * @return The array value for the CropFixed key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public CosArray getCropFixed()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryArrayValue(ASName.k_CropFixed);
    }

    /**
    * Sets the value for the CropFixed key in this dictionary.
    * @param inCropFixed - the value for the CropFixed key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    * @throws PDFInvalidParameterException if the parameter is invalid
    */
    public void setCropFixed(final CosArray inCropFixed)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_CropFixed, inCropFixed);
    }

    /**
    * Whether the CropFixed key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasCropFixed()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_CropFixed);
    }

    /**
    * Returns the value for the Transparency key in this dictionary.
    * @return The boolean value for the Transparency key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean getTransparency()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryBooleanValue(ASName.k_Transparency);
    }

    /**
    * Sets the value for the Transparency key in this dictionary.
    * @param inTransparency - the value for the Transparency key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public void setTransparency(final boolean inTransparency)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The primitive is boxed for setDictionaryBooleanValue. This setter can only write true or
        // false and offers no way to remove Transparency.
        setDictionaryBooleanValue(ASName.k_Transparency, Boolean.valueOf(inTransparency));
    }

    /**
    * Whether the Transparency key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasTransparency()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Transparency);
    }

    /**
    * Returns the value for the ImageType key in this dictionary.
    * @return The array value for the ImageType key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public CosArray getImageType()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryArrayValue(ASName.k_ImageType);
    }

    /**
    * Sets the value for the ImageType key in this dictionary.
    * @param inImageType - The array value for the ImageType key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    * @throws PDFInvalidParameterException if the parameter is invalid
    */
    public void setImageType(final CosArray inImageType)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_ImageType, inImageType);
    }

    /**
    * Whether the ImageType key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasImageType()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_ImageType);
    }

    /**
    * Returns the value for the Overprint key in this dictionary.
    * @return The boolean value for the Overprint key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean getOverprint()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryBooleanValue(ASName.k_Overprint);
    }

    /**
    * Sets the value for the Overprint key in this dictionary.
    * @param inOverprint - the value for the Overprint key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public void setOverprint(final boolean inOverprint)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Same rule as Transparency: only true or false can be written, and there is no removal
        // path.
        setDictionaryBooleanValue(ASName.k_Overprint, Boolean.valueOf(inOverprint));
    }

    /**
    * Whether the Overprint key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasOverprint()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Overprint);
    }

    /**
    * Returns the value for the Version key in this dictionary.
    * @return The double value for the Version key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public double getVersion()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryDoubleValue(ASName.k_Version);
    }

    /**
    * Sets the value for the Version key in this dictionary to 1.3.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    private void applyVersion13()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Called by both newInstance and getInstance. The value is the double 1.3, so Version is
        // always written as a number.
        setDictionaryDoubleValue(ASName.k_Version, 1.3);
    }

    /**
     * Requires that the Version key exist in this dictionary.
     * @return The double value for the Version key.
     * @throws PDFInvalidDocumentException if the document ownership is incorrect
     * @throws PDFIOException if an I/O error occurs
     * @throws PDFSecurityException if security exception occurs while accessing document security Data
     * @throws PDFInvalidDocumentException if the Version key does not hold a number.
     */
    public double requireVersion()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final CosObject cosObj = getDictionaryCosObjectValue(ASName.k_Version);
        CosNumeric cosNum = null;
        // instanceof is false for null, so a missing Version and a Version of any non-numeric type
        // both end in the exception below. Use this instead of getVersion when such an entry must
        // be reported as an error rather than read.
        if (cosObj instanceof CosNumeric)
        {
            cosNum = (CosNumeric) cosObj;
        }
        else
        {
            throw new PDFInvalidDocumentException("Unable to get Version.");
        }

        return cosNum.doubleValue();
    }

    /**
    * Whether the Version key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasVersion()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Version);
    }

    /**
    * Returns the value of the Size key in this dictionary.
    * @return The array value for the Size key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public CosArray getSize()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryArrayValue(ASName.k_Size);
    }

    /**
     * Sets the value for the Size key in this dictionary. Size is a required key,
     * so a null value is rejected.
     *
     * @param size The value for the Size key.
     *
     * @throws PDFInvalidDocumentException if the document ownership is incorrect.
     * @throws PDFIOException if an I/O error occurs.
     * @throws PDFSecurityException if security exception occurs while accessing document
     *                              security Data.
     * @throws PDFInvalidParameterException if the parameter is null.
     */
    public void setSize(final CosArray size)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        if (size == null)
        {
            // This setter offers no way to remove Size: null throws instead of clearing the key,
            // so once set, Size can only be replaced.
            throw new PDFInvalidParameterException("Size is a required key therefore cannot be removed.");
        }
        else
        {
            // The array is stored as given; neither its length nor its values are checked here.
            setDictionaryValue(ASName.k_Size, size);
        }
    }

    /**
    * Whether the Size key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasSize()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Size);
    }

    /**
     * Get a PDFFileSpecification instance for the required value for the F key in this dictionary.
     * @return A PDFFileSpecification instance for the F key.
     * @throws PDFInvalidDocumentException if the document ownership is incorrect
     * @throws PDFIOException if an I/O error occurs
     * @throws PDFSecurityException if security exception occurs while accessing document security Data
     */
    public PDFFileSpecification getFileSpecificationAsDict()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // F may hold a file specification dictionary, a string or bytes, depending on which
        // setFileSpecification overload ran last. This getter and getFileSpecificationAsString
        // each read one of those forms.
        return PDFFileSpecification.getInstance(getDictionaryCosObjectValue(ASName.k_F));
    }

    /**
     * Sets the value for the F key in this dictionary. F is a required key,
     * so a null value is rejected.
     *
     * @param number The value for the F key.
     *
     * @throws PDFInvalidDocumentException if the document ownership is incorrect.
     * @throws PDFIOException if an I/O error occurs.
     * @throws PDFSecurityException if security exception occurs while accessing document
     *                              security Data.
     * @throws PDFInvalidParameterException if the parameter is null.
     */
    public void setFileSpecification(final PDFFileSpecification number)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        if (number == null)
        {
            throw new PDFInvalidParameterException("F is a required key therefore cannot be removed.");
        }
        else
        {
            // The three setFileSpecification overloads all write the same F key, so each call
            // replaces whatever form an earlier call stored. All three reject null because F is
            // required.
            setDictionaryValue(ASName.k_F, number);
        }
    }

    /**
    * Returns the value of the F key in this dictionary.
    * @return The string value of the F key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public ASString getFileSpecificationAsString()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Reads F in string form, the form written by the ASString and byte[] overloads of
        // setFileSpecification. getFileSpecificationAsDict reads the dictionary form.
        return getDictionaryStringValue(ASName.k_F);
    }

    /**
    * Sets the value of the F key in this dictionary.
    * @param string - The key value of the F key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    * @throws PDFInvalidParameterException if the parameter is null
    */
    public void setFileSpecification(final ASString string)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        if (string == null)

        {
            throw new PDFInvalidParameterException("F is a required key therefore cannot be removed.");
        }
        else
        {
            // Stores F as a string, replacing a file specification dictionary stored earlier.
            setDictionaryASStringValue(ASName.k_F, string);
        }
    }

    /**
    * Sets the value of the F key in this dictionary.
    * @param bytes - The byte value of the entry
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    * @throws PDFInvalidParameterException if the parameter is null
    */
    public void setFileSpecification(final byte[] bytes)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        if (bytes == null)

        {
            throw new PDFInvalidParameterException("F is a required key therefore cannot be removed.");
        }
        else
        {
            // Stores the raw bytes as the F string, with no check of their content or length.
            setDictionaryByteArrayValue(ASName.k_F, bytes);
        }
    }

    /**
    * Whether the F key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasFileSpecification()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_F);
    }

    /**
    * Returns the value of the Position key in this dictionary.
    * @return The Position value.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public CosArray getPosition()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryArrayValue(ASName.k_Position);
    }

    /**
     * Sets the value for the Position key in this dictionary. Position is a required key,
     * so a null value is rejected.
     *
     * @param position The value for the Position key.
     *
     * @throws PDFInvalidDocumentException if the document ownership is incorrect.
     * @throws PDFIOException if an I/O error occurs.
     * @throws PDFSecurityException if security exception occurs while accessing document
     *                              security Data.
     * @throws PDFInvalidParameterException if the parameter is null.
     */
    public void setPosition(final CosArray position)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        if (position == null)
        {
            // Position is required, so null throws instead of removing the key.
            throw new PDFInvalidParameterException("Position is a required key therefore cannot be removed.");
        }
        else
        {
            // The quadrilateral is stored as given, with no check of its length or point order.
            setDictionaryValue(ASName.k_Position, position);
        }
    }

    /**
    * Whether the Position key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasPosition()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Position);
    }

    /**
    * Returns the value of the Comments key in this dictionary.
    * @return The string value of the Comments key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public ASString getComments()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryStringValue(ASName.k_Comments);
    }

    /**
    * Sets the value of the Comments key in this dictionary.
    * @param string - The value for the Comments key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    * @throws PDFInvalidParameterException if the parameter is invalid
    */
    public void setComments(final ASString string)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // No null check here, unlike the F setters, because Comments is optional. What null does
        // is left to setDictionaryASStringValue.
        setDictionaryASStringValue(ASName.k_Comments, string);
    }

    /**
    * Sets the value of the Comments key in this dictionary.
    * @param bytes - The value for the Comments key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    * @throws PDFInvalidParameterException if the parameter is invalid
    */
    public void setComments(final byte[] bytes)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // No null check here either; the bytes are handed to setDictionaryByteArrayValue as given.
        setDictionaryByteArrayValue(ASName.k_Comments, bytes);
    }

    /**
    * Whether the Comments key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasComments()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Comments);
    }

    /**
    * Returns the value of the CropRect key in this dictionary.
    * @return The array value of the CropRect key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public CosArray getCropRect()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryArrayValue(ASName.k_CropRect);
    }

    /**
     * Sets the value for the CropRect key in this dictionary. CropRect is a required key,
     * so a null value is rejected.
     *
     * @param cropRect The value for the CropRect key.
     *
     * @throws PDFInvalidDocumentException if the document ownership is incorrect.
     * @throws PDFIOException if an I/O error occurs.
     * @throws PDFSecurityException if security exception occurs while accessing document
     *                              security Data.
     * @throws PDFInvalidParameterException if the parameter is null.
     */
    public void setCropRect(final CosArray cropRect)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        if (cropRect == null)
        {
            // CropRect is required here, so null throws. PDFOPI2_0.setCropRect has no such check.
            throw new PDFInvalidParameterException("CropRect is a required key therefore cannot be removed.");
        }
        else
        {
            // The rectangle is stored as given; there is no check that it has four entries or that
            // lower left lies below upper right.
            setDictionaryValue(ASName.k_CropRect, cropRect);
        }
    }

    /**
    * Whether the CropRect key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasCropRect()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_CropRect);
    }

    /**
    * Returns the value for the Resolution key in this dictionary.
    * @return The Resolution value.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public CosArray getResolution()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryArrayValue(ASName.k_Resolution);
    }

    /**
    * Sets the value for the Resolution key in this dictionary.
    * @param inResolution - The value for the Resolution key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    * @throws PDFInvalidParameterException if the parameter is invalid
    */
    public void setResolution(final CosArray inResolution)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_Resolution, inResolution);
    }

    /**
    * Whether the Resolution key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasResolution()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Resolution);
    }

    /**
    * Returns the value of the ID key in this dictionary.
    * @return The string value of the ID key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public ASString getID()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryStringValue(ASName.k_ID);
    }

    /**
    * Sets the value of the ID key in this dictionary.
    * @param string - The value for the ID key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    * @throws PDFInvalidParameterException if the parameter is invalid
    */
    public void setID(final ASString string)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // ID is optional, so there is no null check. What null does is left to
        // setDictionaryASStringValue.
        setDictionaryASStringValue(ASName.k_ID, string);
    }

    /**
    * Sets the value of the ID key in this dictionary.
    * @param bytes - The value for the ID key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    * @throws PDFInvalidParameterException if the parameter is invalid
    */
    public void setID(final byte[] bytes)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // Bytes are stored as given, with no null check and no length rule.
        setDictionaryByteArrayValue(ASName.k_ID, bytes);
    }

    /**
    * Whether the ID key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasID()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_ID);
    }
}
