package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Represents a Media Rendition dictionary (the standard type).
 */
public class PDFRenditionMedia extends PDFRendition
{
    // Private constructor
    private PDFRenditionMedia(final CosObject s)
    throws PDFInvalidDocumentException
    {
        // Only newInstance and getInstance call this private constructor, so every instance comes
        // from one of those two factories.
        super(s);
    }

    /**
     * Creates a new instance of the <code>PDFRenditionMedia</code> class.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid or the subtype is null.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     */

    public static PDFRenditionMedia newInstance(
            final PDFDocument doc,
            final ASName subtype)
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // A null subtype is rejected before anything is added to the document.
        if (subtype == null)
        {
            throw new PDFInvalidDocumentException(
                    "Subtype is required when creating newInstance of " +
                    "PDFRenditionMedia."
                    );
        }
        // The new dictionary is created in doc. Type and S are filled in before it is returned, so
        // callers never receive it without them.
        final CosDictionary d = PDFCosObject.newCosDictionary(doc);
        final PDFRenditionMedia c = new PDFRenditionMedia(d);
        c.setTypeToRendition();
        // S is always written as MR here, so every instance made by newInstance is a media
        // rendition.
        c.setSubtypeToMR();

        return c;
    }

    /**
     * Gets a <code>PDFRenditionMedia</code> object from the
     * specified <code>CosObject</code>.
     *
     * @param cosObject
     *     A <code>CosObject</code>.
     *
     * @return
     *     A <code>PDFRenditionMedia</code> object.
     *
     * @exception PDFCosParseException
     *     If <I>cosObject</I> is invalid.
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     */

    public static PDFRenditionMedia getInstance(
            final CosObject cosObject)
    throws  PDFCosParseException,
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // When checkNullCosObject yields null, null is returned instead of a wrapper, so callers
        // must handle a null result.
        if (PDFCosObject.checkNullCosObject(cosObject) == null) return null;

        // A wrapper already cached for this CosObject is reused. A new one is built only when the
        // cache has none.
        PDFRenditionMedia c =
                PDFCosObject.getCachedInstance(cosObject,
                            PDFRenditionMedia.class);

        if (c == null)
        {
            c = new PDFRenditionMedia(cosObject);
        }
        return c;
    }

    /**
     * Provides a hook returning true if the <I><D>C</D></I> key is
     * present.
     *
     * @return
     *     True if <I><D>C</D></I> is present and false otherwise.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     */

    public boolean hasMediaClip()
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // Checks only that C is present. It does not build a PDFMediaClip wrapper.
        return dictionaryContains(ASName.k_C);
    }

    /**
     * Provides a way to get a<code>PDFMediaClip</code> object.
     *
     * @return
     *     A <code>PDFMediaClip</code> object or <code>null</code>
     *     if not present.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     */

    public PDFMediaClip getMediaClip()
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // The value stored under C goes to PDFMediaClip.getInstance, which gives null when C is
        // absent, as documented above.
        return PDFMediaClip.getInstance(getDictionaryCosObjectValue(ASName.k_C));
    }

    /**
     * Gets the <I><D>Type</D></I> key that wil be equal to the value
     * <I><D>Rendition</D></I>.
     *
     * @return
     *     The value <I><D>Rendition</D></I>
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     */

    public ASName getType()
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // Returns null when Type is absent. The value is not checked, so a dictionary read from a
        // file may hold a name other than Rendition.
        return getDictionaryNameValue(ASName.k_Type);
    }

    /**
     * Sets the <I><D>Type</D></I> key that will be equal to the value
     * <I><D>Rendition</D></I>.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     */

    private void setTypeToRendition()
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // Called only from newInstance. There is no public setter, so Type cannot be changed or
        // removed through this class.
        setDictionaryNameValue(ASName.k_Type, ASName.k_Rendition);
    }

    /**
     * Returns true if the <I><D>Type</D></I> key is present.
     *
     * @return
     *     True if <I><D>Type</D></I> is present and false otherwise.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     */

    public boolean hasType()
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        return dictionaryContains(ASName.k_Type);
    }


    /*** Key: <I><D>S</D></I> ***/


    /**
     * Gets the value of the <I><D>S</D></I> key which will be
     * <I><D>MR</D></I> to signify that this is a media
     * rendition.
     *
     * @return
     *     The value of the <I><D>S</D></I> key.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     */

    public ASName getSubtype()
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // Reads S as stored. Nothing here checks that it is MR, so a parsed dictionary may report
        // another name, or null when S is absent.
        return getDictionaryNameValue(ASName.k_S);
    }

    /**
     * Sets the value of the <I><D>S</D></I> key which will be
     * <I><D>MR</D></I> to signify that this is a media
     * rendition.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     */

    private void setSubtypeToMR()
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // Called only from newInstance. Like Type, S cannot be changed or removed through this
        // class.
        setDictionaryNameValue(ASName.k_S, ASName.k_MR);
    }

    /**
     * Gets the value of the <I><D>S</D></I> key which will always
     * be <I><D>MR</D></I> for a media rendition.
     *
     * @return
     *     The value of the <I><D>S</D></I> key.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     */

    public ASName requireSubtype()
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        final ASName val = getDictionaryNameValue(ASName.k_S);
        // Unlike getSubtype, a null lookup result becomes an exception, so callers get either a
        // name or a PDFInvalidDocumentException.
        if (val == null)
        {
            throw new PDFInvalidDocumentException("Unable to get Subtype.");
        }

        return val;
    }

    /**
     * Returns true if the <I><D>S</D></I> key is present.
     *
     * @return
     *     True if <I><D>S</D></I> is present and false otherwise.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     */

    public boolean hasSubtype()
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        return dictionaryContains(ASName.k_S);
    }

    /**
     * Retrieves a <code>PDFBestEffortRendition</code> object if
     * it is present.
     *
     * @return
     *     A <code>PDFBestEffortRendition</code> object or
     *     <code>null</code> if not present.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     */

    public PDFBestEffortRendition getBE()
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // Null when BE is absent; otherwise the stored object is wrapped through
        // PDFBestEffortRendition.getInstance.
        return PDFBestEffortRendition.getInstance(getDictionaryCosObjectValue(ASName.k_BE));
    }

    /**
     * Provides a way to set a<code>PDFBestEffortRendition</code>
     * object.
     *
     * @param value
     *     A <code>PDFBestEffortRendition</code> object.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     * @exception PDFInvalidParameterException
     *     If <I>value</I> has an invalid value.
     */

    public void setBE(
            final PDFBestEffortRendition value)
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_BE, value);
    }

    /**
     * Returns true if the <I><D>BE</D></I> key is present.
     *
     * @return
     *     True if <I><D>BE</D></I> is present and false otherwise.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     */

    public boolean hasBE()
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        return dictionaryContains(ASName.k_BE);
    }

    /**
     * Retrieves a <code>PDFMediaScreenParams</code> object if it is present.
     *
     * @return
     *     A <code>PDFMediaScreenParams</code> object or <code>null</code> if
     *     not present.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     */

    public PDFMediaScreenParams getSP()
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // Null when SP is absent; otherwise the stored object is wrapped through
        // PDFMediaScreenParams.getInstance.
        return PDFMediaScreenParams.getInstance(getDictionaryCosObjectValue(ASName.k_SP));
    }

    /**
     * Provides a way to set a<code>PDFMediaScreenParams</code>
     * object.
     *
     * @param value
     *     A <code>PDFMediaScreenParams</code> object.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     * @exception PDFInvalidParameterException
     *     If <I>value</I> has an invalid value.
     */

    public void setSP(
            final PDFMediaScreenParams value)
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_SP, value);
    }

    /**
     * Returns true if the <I><D>SP</D></I> key is present.
     *
     * @return
     *     True if <I><D>SP</D></I> is present and false otherwise.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     */

    public boolean hasSP()
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        return dictionaryContains(ASName.k_SP);
    }

    /**
     * Gets a <code>PDFMediaPlayParams</code> object if it is present.
     *
     * @return
     *     A <code>PDFMediaPlayParams</code> object or <code>null</code>
     *     if not present.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     */

    public PDFMediaPlayParams getP()
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // Null when P is absent; otherwise the stored object is wrapped through
        // PDFMediaPlayParams.getInstance.
        return PDFMediaPlayParams.getInstance(getDictionaryCosObjectValue(ASName.k_P));
    }

    /**
     * Provides a way to set a<code>PDFMediaPlayParams</code> object.
     *
     * @param value
     *     A <code>PDFMediaPlayParams</code> object.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     * @exception PDFInvalidParameterException
     *     If <I>value</I> has an invalid value.
     */

    public void setP(
            final PDFMediaPlayParams value)
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_P, value);
    }

    /**
     * Returns true if the <I><D>P</D></I> key is present.
     *
     * @return
     *     True if <I><D>P</D></I> is present and false otherwise.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     */

    public boolean hasP()
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        return dictionaryContains(ASName.k_P);
    }


    /**
     * Method to set the value of the <I><D>N</D></I> key of the
     * rendition as a <code>ASString</code>.
     *
     * @param value
     *     An optional <code>ASString</code> that identifies
     *     the objects and actions associated with this rendition.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     * @exception PDFInvalidParameterException
     *     If <I>value</I> has an invalid value.
     */

    public void setName(
            final ASString value)
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        // Both setName overloads write the same N key, so whichever call runs last decides the
        // stored value. This class has no getter for N.
        setDictionaryASStringValue(ASName.k_N, value);
    }

    /**
     * Method to set the value of the <I><D>N</D></I> key of the
     * rendition as a byte array.
     *
     * @param value
     *     An optional <code>byte array</code> that identifies
     *     the objects and actions associated with this rendition.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     * @exception PDFInvalidParameterException
     *     If <I>value</I> has an invalid value.
     */

    public void setName(byte[] value)
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        // The byte-array form replaces any ASString stored earlier under N, and the other way
        // round.
        setDictionaryByteArrayValue(ASName.k_N, value);
    }

    /**
     * Returns true if the <I><D>N</D></I> key is present.
     *
     * @return
     *     True if <I><D>N</D></I> is present and false otherwise.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     */

    public boolean hasName()
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // True for an N written by either setName overload.
        return dictionaryContains(ASName.k_N);
    }

    /**
     * Gets a <code>PDFMustHonorRendition</code> object if present.
     *
     * @return
     *     A <code>PDFMustHonorRendition</code> object or <code>null</code>
     *     if not present.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     */

    public PDFMustHonorRendition getMH()
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // Null when MH is absent; otherwise the stored object is wrapped through
        // PDFMustHonorRendition.getInstance.
        return PDFMustHonorRendition.getInstance(getDictionaryCosObjectValue(ASName.k_MH));
    }

    /**
     * Provides a way to set a<code>PDFMustHonorRendition</code> object.
     *
     * @param value
     *     A <code>PDFMustHonorRendition</code> object.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     * @exception PDFInvalidParameterException
     *     If <I>value</I> has an invalid value.
     */

    public void setMH(
            final PDFMustHonorRendition value)
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_MH, value);
    }

    /**
     * Returns true if the <I><D>MH</D></I> key is present.
     *
     * @return
     *     True if <I><D>MH</D></I> is present and false otherwise.
     *
     * @exception PDFInvalidDocumentException
     *     If the document is invalid.
     * @exception PDFIOException
     *     If an I/O error occurs.
     * @exception PDFSecurityException
     *     If there is a security failure.
     */

    public boolean hasMH()
    throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        return dictionaryContains(ASName.k_MH);
    }
}
