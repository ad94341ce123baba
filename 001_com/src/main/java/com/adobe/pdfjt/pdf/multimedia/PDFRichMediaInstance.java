package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;

/**
 * Wraps a RichMediaInstance dictionary. Subtype and Asset are required: newInstance sets both, and
 * their setters refuse null, so neither key can be removed through this class.
 */
public class PDFRichMediaInstance extends PDFCosDictionary {

    private PDFRichMediaInstance(final CosObject s) throws PDFInvalidDocumentException {
        // Private, so instances come only from newInstance or getInstance.
        super(s);
    }

    /**
     * Creates a new instance of the <code>PDFRichMediaInstance</code> class.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     * @exception PDFInvalidParameterException
     *                If the subtype or the file specification is null, or
     *                the subtype is not valid.
     */
    public static PDFRichMediaInstance newInstance(
            final PDFDocument doc,
            final ASName subtype,
            final PDFFileSpecification fileSpecification)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException {
        // Both required arguments are checked before any dictionary is created in doc.
        if (subtype == null || fileSpecification == null) {
            throw new PDFInvalidParameterException(
                    "Subtype and Asset are required.");
        }
        final CosDictionary d = PDFCosObject.newCosDictionary(doc);
        final PDFRichMediaInstance c = new PDFRichMediaInstance(d);
        // setSubtype still checks the name against 3D, Flash, Sound and Video. An out-of-range
        // subtype throws here, after the dictionary has been created. Subtype is set before Asset.
        c.setSubtype(subtype);
        // setAsset rejects only null, which the check above has already excluded.
        c.setAsset(fileSpecification);
        return c;
    }

    /**
     * Gets a <code>PDFRichMediaInstance</code> object from the
     * specified <code>CosObject</code>.
     *
     * @param cosObject
     *            A <code>CosObject</code>.
     *
     * @return A <code>PDFRichMediaInstance</code> object.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     */

    public static PDFRichMediaInstance getInstance(final CosObject cosObject)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        // When checkNullCosObject yields null, null is returned instead of a wrapper.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
            return null;

        // A cached wrapper for this CosObject is reused when one exists.
        PDFRichMediaInstance c = PDFCosObject
                .getCachedInstance(cosObject, PDFRichMediaInstance.class);

        if (c == null) {
            c = new PDFRichMediaInstance(cosObject);
        }
        return c;
    }

    /*** Key: <I><D>Type</D></I> ***/

    /**
     * Returns the value of the <I><D>Type</D></I> key if present.
     *
     * @return The value of the <I><D>Type</D></I> key.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     */
    public ASName getType() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        // Null when Type is absent. newInstance does not set Type.
        return getDictionaryNameValue(ASName.k_Type);
    }

    /**
     * Sets value for the key <I><D>Type</D></I>. If value is null, the
     * <I><D>Type</D></I> key is removed.
     *
     * @param value
     *            The associated value should be RichMediaInstance.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     * @exception PDFInvalidParameterException
     *                If <I>value</I> has an invalid value.
     */

    public void setType(final ASName value)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException {
        // Null removes Type; Type is optional, unlike Subtype and Asset.
        if (value == null) {
            removeValue(ASName.k_Type);
            return;
        }

        // Only RichMediaInstance is accepted. Any other name throws before the dictionary is
        // touched.
        if (!value.equals(ASName.k_RichMediaInstance)) {
            throw new PDFInvalidParameterException(
                    "Type value is not valid. "
                            + ASName.k_RichMediaInstance
                            + " is expected.");
        }
        setDictionaryNameValue(ASName.k_Type, value);
    }

    /**
     * Returns true if the <I><D>Type</D></I> key is present.
     *
     * @return True  if <I><D>Type</D></I> is present and false otherwise.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     */
    public boolean hasType() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        return dictionaryContains(ASName.k_Type);
    }

    /*** Key: <I><D>Subtype</D></I> ***/

    /**
     * Returns the value of the <I><D>Subtype</D></I> key if present.
     *
     * @return The value of the <I><D>Subtype</D></I> key.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     */
    public ASName getSubtype() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        // Null when Subtype is absent, which can happen for a dictionary read from a file.
        return getDictionaryNameValue(ASName.k_Subtype);
    }

    /**
     * Sets value for the key <I><D>Subtype</D></I>.
     *
     * @param value
     *            The associated value should be 3D, Flash, Sound or Video.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     * @exception PDFInvalidParameterException
     *                If <I>value</I> has an invalid value.
     */
    public void setSubtype(final ASName value)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException {
        // Unlike the optional keys, a null Subtype throws instead of removing the key.
        if (value == null) {
            throw new PDFInvalidParameterException(
                    "Subtype is a required key therefore cannot be removed.");
        } else if (!value.equals(ASName.k_3D)
                && !value.equals(ASName.k_Flash)
                && !value.equals(ASName.k_Sound)
                && !value.equals(ASName.k_Video)) {
            // Any name outside the four accepted ones is rejected, and the stored Subtype is kept.
            throw new PDFInvalidParameterException("Value " + value
                    + " is outside of bound for Subtype.");
        } else {
            setDictionaryNameValue(ASName.k_Subtype, value);
        }
    }

    /**
     * Returns true if the <I><D>Subtype</D></I> key is present.
     *
     * @return True  if <I><D>Subtype</D></I> is present and false otherwise.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     */
    public boolean hasSubtype() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_Subtype);
    }

    /*** Key: <I><D>Params</D></I> ***/

    /**
     * Returns a <code>PDFRichMediaParams</code> object if present.
     *
     * @return A <code>PDFRichMediaParams</code> object or null.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     */
    public PDFRichMediaParams getParams() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        // Null when Params is absent. Otherwise the stored object is wrapped as
        // PDFRichMediaParams.
        return PDFRichMediaParams.getInstance(getDictionaryCosObjectValue(ASName.k_Params));
    }

    /**
     * Sets the value for the key <I><D>Params</D></I>. If value is null, the
     * <I><D>Params</D></I> key is removed.
     *
     * @param value
     *            A <code>PDFRichMediaParams</code> object.
     *
     *            optional
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     * @exception PDFInvalidParameterException
     *                If <I>value</I> has an invalid value.
     */
    public void setParams(final PDFRichMediaParams value)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException {
        // Null always removes Params, whatever the Subtype.
        if (value == null) {
            removeValue(ASName.k_Params);
        } else if (!getSubtype().equals(ASName.k_Flash)) {
            // A non-null Params is refused unless the stored Subtype is Flash, so Subtype must be
            // set before Params.
            throw new PDFInvalidParameterException(
                    "Params is only valid for Subtype Flash.");
        } else {
            // setSubtype does not revisit Params, so changing Subtype later leaves an existing
            // Params in place.
            setDictionaryValue(ASName.k_Params, value);
        }
    }

    /**
     * Returns true if the <I><D>Params</D></I> key is present.
     *
     * @return True  if <I><D>Params</D></I> is present and false otherwise.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     */
    public boolean hasParams() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_Params);
    }

    /*** Key: <I><D>Asset</D></I> ***/

    /**
     * Returns a <code>PDFFileSpecification</code> object.
     *
     * @return The <code>PDFFileSpecification</code>.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     */
    public PDFFileSpecification getAsset() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        // Null when Asset is absent, which a dictionary read from a file may allow even though the
        // key is required.
        return PDFFileSpecification.getInstance(getDictionaryCosObjectValue(ASName.k_Asset));
    }

    /**
     * Sets the value for the key <I><D>Asset</D></I>. It identifies a
     * file specification that encapsulates a particular
     * asset. <I><D>Asset</D></I> is required and cannot be removed.
     *
     * @param value
     *            A <code>PDFFileSpecification</code> object.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     * @exception PDFInvalidParameterException
     *                If <I>value</I> has an invalid value.
     */
    public void setAsset(final PDFFileSpecification value)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException {
        if (value == null) {
            // A null Asset throws. The key cannot be removed, and the stored value is kept.
            throw new PDFInvalidParameterException(
                    "Asset is a required key therefore cannot be removed.");
        } else {
            setDictionaryValue(ASName.k_Asset, value);
        }
    }

    /**
     * Returns true if the <I><D>Asset</D></I> key is present.
     *
     * @return True  if <I><D>Asset</D></I> is present and false otherwise.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     */

    public boolean hasAsset() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_Asset);
    }

}
