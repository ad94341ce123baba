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
import com.adobe.pdfjt.pdf.document.PDFNamedEmbeddedFiles;

/**
 * Wraps a RichMediaContent dictionary with optional Assets, Configurations and Views entries.
 * newInstance sets none of its keys.
 */
public class PDFRichMediaContent extends PDFCosDictionary {
    /**
     * The name specifies the sub-dictionary key of assets with a value of
     * <I><D>Assets</D></I>.
     */
    public static final ASName k_Assets = ASName
            .create("Assets");

    /**
     * The name specifying the sub-dictionary key of configurations with a value
     * of <I><D>Configurations</D></I>.
     */
    public static final ASName k_Configurations = ASName
            .create("Configurations");

    /**
     * The name specifying the sub-dictionary key of views with a value of
     * <I><D>Views</D></I>.
     */
    public static final ASName k_Views = ASName.create("Views");

    /**
     * The name specifying the <I><D>Type</D></I> of this dictionary with a
     * value of <I><D>RichMediaContent</D></I>.
     */
    public static final ASName k_RichMediaContent = ASName
            .create("RichMediaContent");

    // Private constructor
    private PDFRichMediaContent(final CosObject richContent)
            throws PDFInvalidDocumentException {
        // Private, so instances come only from newInstance or getInstance.
        super(richContent);
    }

    /**
     * Creates a new instance of the <code>PDFRichMediaContent</code> class.
     *
     * @param document
     *            A <code>PDFDocument</code> object.
     *
     * @return PDFCosDictionary A <code>PDFRichMediaContent</code> object
     *         identifying the assets, views and configurations associated with
     *         the rich media content.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     */
    public static PDFRichMediaContent newInstance(final PDFDocument document)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        // Type is not written here, so a new instance reports hasType() false until setType is
        // called.
        final CosDictionary d = PDFCosObject.newCosDictionary(document);
        final PDFRichMediaContent c = new PDFRichMediaContent(d);
        return c;
    }

    /**
     * Gets a <code>PDFRichMediaContent</code> object from the specified
     * <code>CosObject</code>.
     *
     * @param cosObject
     *            A <code>CosObject</code>.
     *
     * @return A <code>PDFRichMediaContent</code> object.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     */

    public static PDFRichMediaContent getInstance(final CosObject cosObject)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        // When checkNullCosObject yields null, null is returned instead of a wrapper.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
            return null;

        // A cached wrapper for this CosObject is reused when one exists.
        PDFRichMediaContent c = PDFCosObject
                .getCachedInstance(cosObject, PDFRichMediaContent.class);

        if (c == null) {
            c = new PDFRichMediaContent(cosObject);
        }
        return c;
    }

    /*** Key: <I><D>Type</D></I> ***/

    /**
     * Returns the value of the <I><D>Type</D></I> key if present.
     *
     * @return The value of the <I><D>Type</D></I> key if present.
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
        // Null when Type is absent. The stored name is not checked on read.
        return getDictionaryNameValue(ASName.k_Type);
    }

    /**
     * Sets value for the key <I><D>Type</D></I>. If value is null, the
     * <I><D>Type</D></I> key is removed.
     *
     * @param value
     *            The associated value should be RichMediaContent.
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
        // A null value clears the key instead of storing a null entry.
        if (value == null) {
            removeValue(ASName.k_Type);
            return;
        }

        // Only RichMediaContent is accepted. Any other name throws before the dictionary is
        // touched, so the previous Type stays.
        if (!value.equals(k_RichMediaContent)) {
            throw new PDFInvalidParameterException(
                    "Type value is not valid. " + k_RichMediaContent
                            + " is expected.");
        }
        setDictionaryNameValue(ASName.k_Type, value);
        return;
    }

    /**
     * Returns true if the <I><D>Type</D></I> key is present.
     *
     * @return True if the <I><D>Type</D></I> key is present and false otherwise.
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

    /*** Key: <I><D>Assets</D></I> ***/

    /**
     * Gets a <code>PDFNamedEmbeddedFiles</code> if present.
     *
     * @return The associated <code>PDFNamedEmbeddedFiles</code> if present
     *         and null otherwise.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     */
    public PDFNamedEmbeddedFiles getAssets()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        // Null when Assets is absent. Otherwise the stored object is wrapped as
        // PDFNamedEmbeddedFiles.
        return PDFNamedEmbeddedFiles.getInstance(getDictionaryCosObjectValue(k_Assets));
    }

    /**
     * Sets the value for the key <I><D>Assets</D></I>.
     *
     * @param value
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
    public void setAssets(final PDFNamedEmbeddedFiles value)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException {
        setDictionaryValue(k_Assets, value);
    }

    /**
     * Returns true if the <I><D>Assets</D></I> key is present.
     *
     * @return True if <I><D>Assets</D></I> is present and false otherwise.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     */
    public boolean hasAssets() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        return dictionaryContains(k_Assets);
    }

    /*** Key: <I><D>Configurations</D></I> ***/

    /**
     * Gets a <code>PDFRichMediaConfigurationList</code> object, if present.
     *
     * @return The associated <code>PDFRichMediaConfigurationList</code>.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     */

    public PDFRichMediaConfigurationList getConfigurations()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        // Null when Configurations is absent. A present value is wrapped as a
        // PDFRichMediaConfigurationList, whose items are read as PDFRichMediaConfiguration.
        return PDFRichMediaConfigurationList
                .getInstance(getDictionaryValue(k_Configurations));
    }

    /**
     * Sets the value for the key <I><D>Configurations</D></I>.
     *
     * @param value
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

    public void setConfigurations(final PDFRichMediaConfigurationList value)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException {
        // Stores the list under Configurations, replacing any list held there before.
        setDictionaryValue(k_Configurations, value);
    }

    /**
     * Returns true if the <I><D>Configurations</D></I> key is present.
     *
     * @return True if <I><D>Configurations</D></I> is present and false
     *         otherwise.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     */
    public boolean hasConfigurations() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        return dictionaryContains(k_Configurations);
    }

    /*** Key: <I><D>Views</D></I> ***/

    /**
     * Gets a <code>PDFRichMediaViewList</code> object, if present.
     *
     * @return The associated <code>PDFRichMediaViewList</code> if present
     *         and null otherwise.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     */
    public PDFRichMediaViewList getViews() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        // Null when Views is absent. A present value is wrapped as a PDFRichMediaViewList.
        return PDFRichMediaViewList.getInstance(getDictionaryValue(k_Views));
    }

    /**
     * Sets the value for the key <I><D>Views</D></I>.
     *
     * @param value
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
    public void setViews(final PDFRichMediaViewList value)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException {
        // Stores the list under Views, replacing any list held there before.
        setDictionaryValue(k_Views, value);
    }

    /**
     * Returns true if the <I><D>Views</D></I> key is present.
     *
     * @return True if <I><D>Views</D></I> is present and false otherwise.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     */
    public boolean hasViews() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        return dictionaryContains(k_Views);
    }

}
