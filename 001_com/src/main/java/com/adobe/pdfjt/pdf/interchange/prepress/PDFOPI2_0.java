package com.adobe.pdfjt.pdf.interchange.prepress;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;

/**
* Represents the OPI 2.0 dictionary, built on the <code>PDFOPI</code> base class.
* New instances get a Version of 2.0.
*
*/
public class PDFOPI2_0 extends PDFOPI
{
    /**
     * Package-private, so code outside this package gets instances only through newInstance or
     * getInstance. This form wraps an existing CosObject.
     */
    PDFOPI2_0(final CosObject object) throws PDFInvalidDocumentException
    {
        super(object);
    }

    /**
     * This form is the one newInstance uses to start a new dictionary for the given document.
     */
    PDFOPI2_0(final PDFDocument document)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(document);
    }

    /**
    * Returns a newly created instance of the <code>PDFOPI2_0</code> class.
    *
    * @param document The PDFDocument where the PDFOPI2_0 is to be used.
    *
    * @param inF (Required) The file specification for the F key.
    *
    * @return A newly created PDFOPI2_0 instance associated with the given PDFDocument
    *
    * @throws PDFSecurityException Thrown in the event of a security issue.
    *
    * @throws PDFIOException Thrown in the event of a CosObject access issue.
    *
    * @throws PDFInvalidDocumentException Thrown in the event of a document access issue.
    *
    * @throws PDFInvalidParameterException Thrown as a result of a required parameter value that is null.
    *
    */
    static public PDFOPI2_0 newInstance(final PDFDocument document, final PDFFileSpecification inF)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        if (inF == null)

        {
            throw new PDFInvalidParameterException("F is required when creating newInstance of PDFOPI2_0.");
        }
        // The null check on inF runs before the constructor, so a missing F means no new object is
        // built. F is the only required argument; Size, CropRect and the other keys are left for
        // the caller to set.
        final PDFOPI2_0 e = new PDFOPI2_0(document);

        e.setFileSpecification(inF);

        // Version 2.0 is written only on this creation path, after F. getInstance never sets it.
        e.applyVersion20();

        return e;
    }

    /**
     * Get an instance of this object for a given CosObject.
     * This method returns null if the CosObject is null.
     * @param object A possibly nulled cos object.
     * @return A PDFOPI2_0 instance.
     * @throws PDFInvalidDocumentException if the document ownership is incorrect
     * @throws PDFIOException if an I/O error occurs
     * @throws PDFSecurityException if security exception occurs while accessing document security Data
     */
    static public PDFOPI2_0 getInstance(final CosObject object)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Calls the static helpers on PDFCosObject by name. A null object yields null, so callers
        // must check the result.
        if (PDFCosObject.checkNullCosObject(object) == null)
        {
            return null;
        }
        final Object resource = PDFCosObject.getCachedInstance(object, PDFOPI2_0.class);
        PDFOPI2_0 dict = (PDFOPI2_0) resource;
        if (dict == null)
        {
            dict = new PDFOPI2_0(object);
        }
        // Unlike PDFOPI1_3.getInstance, this method writes nothing to the dictionary and does not
        // touch Version. Wrapping an existing OPI 2.0 dictionary keeps its stored Version as
        // found.
        return dict;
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
        // Only true or false can be written; this setter offers no way to remove Overprint.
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
    * Returns the value for the IncludedImageQuality key in this dictionary.
    * @return The value for the IncludedImageQuality key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public double getIncludedImageQuality()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryDoubleValue(ASName.k_IncludedImageQuality);
    }

    /**
    * Sets the value for the IncludedImageQuality key in this dictionary.
    * @param inIncludedImageQuality - the value for the IncludedImageQuality key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public void setIncludedImageQuality(final double inIncludedImageQuality)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Stored as given; no range is checked here.
        setDictionaryDoubleValue(ASName.k_IncludedImageQuality, inIncludedImageQuality);
    }

    /**
    * Whether the IncludedImageQuality key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasIncludedImageQuality()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_IncludedImageQuality);
    }

    /**
    * Sets the value for the Version key in this dictionary to 2.0.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    private void applyVersion20()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryDoubleValue(ASName.k_Version, 2.0);
    }

    /**
     * Sets the value for the Size key in this dictionary by calling the two-argument
     * setSize with false.
     *
     * @param size The value for the Size key.
     *
     * @throws PDFInvalidDocumentException if the document ownership is incorrect.
     * @throws PDFIOException if an I/O error occurs.
     * @throws PDFSecurityException if security exception occurs while accessing document
     *                              security Data.
     * @throws PDFInvalidParameterException if a required or bounded parameter value is invalid.
     */
    public void setSize(final CosArray size)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // Delegates to the two-argument setSize inherited from PDFOPI, passing false. Any check
        // Size receives is made there, not here.
        setSize(size, false);
    }

    /**
    * Returns the value for the IncludedImageDimensions key in this dictionary.
    * @return The value for the IncludedImageDimensions key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public CosArray getIncludedImageDimensions()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryArrayValue(ASName.k_IncludedImageDimensions);
    }

    /**
    * Sets the value for the IncludedImageDimensions key in this dictionary.
    * @param inIncludedImageDimensions - the value for the IncludedImageDimensions key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    * @throws PDFInvalidParameterException if the parameter is invalid
    */
    public void setIncludedImageDimensions(final CosArray inIncludedImageDimensions)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // Stored as given, with no null check and no check of the array length or entries.
        setDictionaryValue(ASName.k_IncludedImageDimensions, inIncludedImageDimensions);
    }

    /**
    * Whether the IncludedImageDimensions key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasIncludedImageDimensions()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_IncludedImageDimensions);
    }

    /**
    * Returns the value of the MainImage key in this dictionary.
    * @return The string value for the MainImage key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public ASString getMainImage()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryStringValue(ASName.k_MainImage);
    }

    /**
    * Sets the value for the MainImage key in this dictionary.
    * @param inMainImage - The value for the MainImage key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    * @throws PDFInvalidParameterException if the parameter is invalid
    */
    public void setMainImage(final ASString inMainImage)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // MainImage is optional, so there is no null check. What null does is left to
        // setDictionaryASStringValue.
        setDictionaryASStringValue(ASName.k_MainImage, inMainImage);
    }

    /**
    * Sets the value for the MainImage key in this dictionary.
    * @param bytes - The value for the MainImage key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    * @throws PDFInvalidParameterException if the parameter is invalid
    */
    public void setMainImage(final byte[] bytes)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // Bytes are stored as given, with no null check.
        setDictionaryByteArrayValue(ASName.k_MainImage, bytes);
    }

    /**
    * Whether the MainImage key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasMainImage()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_MainImage);
    }

    /**
    * Returns the value of the Inks key in this dictionary.
    * @return The name value for the Inks key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public ASName getInksAsName()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Inks);
    }

    /**
    * Sets the value for the Inks key in this dictionary.
    * @param inInks - The name value for Inks.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    * @throws PDFInvalidParameterException if the parameter is invalid
    */
    public void setInks(final ASName inInks)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // Both setInks overloads write the same Inks key, so a name replaces an earlier array and
        // the reverse. The name is not checked against any list of allowed values.
        setDictionaryNameValue(ASName.k_Inks, inInks);
    }

    /**
    * Returns the value for the Inks key in this dictionary.
    * @return The array value for the Inks key.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public CosArray getInksAsArray()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The cast assumes Inks holds an array. When it holds a name, as setInks(ASName) stores,
        // the cast throws ClassCastException, so check the type or use getInksAsName first. A null
        // result passes the cast unchanged.
        return (CosArray) getDictionaryValue(ASName.k_Inks);
    }

    /**
    * Sets the value for the Inks key in this dictionary.
    * @param inInks - The array value for Inks.
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    * @throws PDFInvalidParameterException if the parameter is invalid
    */
    public void setInks(final CosArray inInks)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // No null check and no check of the array entries. What null does is left to
        // setDictionaryValue.
        setDictionaryValue(ASName.k_Inks, inInks);
    }

    /**
    * Whether the Inks key exists in this dictionary.
    * @return TRUE if entry exists else FALSE
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    */
    public boolean hasInks()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Inks);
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
    * Sets the value for the CropRect key in this dictionary.
    * @param inCropRect - The array value of the CropRect key
    * @throws PDFInvalidDocumentException if the document ownership is incorrect
    * @throws PDFIOException if an I/O error occurs
    * @throws PDFSecurityException if security exception occurs while accessing document security Data
    * @throws PDFInvalidParameterException if the parameter is invalid
    */
    public void setCropRect(final CosArray inCropRect)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // CropRect is optional in this class and has no null check, unlike PDFOPI1_3.setCropRect,
        // which throws on null. What null does is left to setDictionaryValue.
        setDictionaryValue(ASName.k_CropRect, inCropRect);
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
}
