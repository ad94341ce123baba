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

/**
 * The <code>PDFRichMediaDeactivation</code> class represents the
 * rich media deactivation dictionary.
 */
public class PDFRichMediaDeactivation extends PDFCosDictionary {

    /**
     * The key that identifies the <I><D>Condition</D></I> of this dictionary.
     */
    public static final ASName k_Condition = ASName.create("Condition");

    /**
     * The value that specifies the <I><D>Type</D></I> of this dictionary with a
     * value of <I><D>RichMediaDeactivation</D></I>.
     */
    public static final ASName k_RichMediaDeactivation = ASName
            .create("RichMediaDeactivation");

    /**
     * The <I><D>Condition</D></I> value <I><D>XD</D></I>.
     */
    public static final ASName k_XD = ASName.create("XD");

    /**
     * The <I><D>Condition</D></I> value <I><D>PC</D></I>.
     */
    public static final ASName k_PC = ASName.create("PC");

    /**
     * The <I><D>Condition</D></I> value <I><D>PI</D></I>.
     */
    public static final ASName k_PI = ASName.create("PI");

    /*
     * Constructor for PDFRichMediaDeactivation object wrapping the given
     * <code>CosObject</code>.
     */
    PDFRichMediaDeactivation(final CosObject s) throws PDFInvalidDocumentException {
        // Package-private, unlike the other wrappers here. Code in this package can wrap a
        // CosObject directly without going through getInstance.
        super(s);
    }

    /**
     * Creates a new instance of the <code>PDFRichMediaDeactivation</code> class.
     *
     * @param document
     *            A <code>PDFDocument</code> object.
     *
     * @return PDFCosDictionary The new instance of the
     *         <code>PDFRichMediaDeactivation</code> object.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     */

    public static PDFRichMediaDeactivation newInstance(final PDFDocument document)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        // Neither Type nor Condition is set. Both stay absent until their setters are called.
        final CosDictionary d = PDFCosObject.newCosDictionary(document);
        final PDFRichMediaDeactivation c = new PDFRichMediaDeactivation(d);
        return c;
    }

    /**
     * Gets a <code>PDFRichMediaDeactivation</code> object from the
     * specified <code>CosObject</code>.
     *
     * @param cosObject
     *            A <code>CosObject</code>.
     *
     * @return A <code>PDFRichMediaDeactivation</code> object
     *
     * @exception PDFInvalidDocumentException
     *                    If the document is invalid.
     * @exception PDFIOException
     *                    If an I/O error occurs.
     * @exception PDFSecurityException
     *                    If there is a security failure.
     */

    public static PDFRichMediaDeactivation getInstance(final CosObject cosObject)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        // When checkNullCosObject yields null, null is returned instead of a wrapper.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
            return null;

        // A cached wrapper for this CosObject is reused when one exists.
        PDFRichMediaDeactivation c = PDFCosObject
                .getCachedInstance(cosObject, PDFRichMediaDeactivation.class);

        if (c == null) {
            c = new PDFRichMediaDeactivation(cosObject);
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
        // Null when Type is absent. The stored name is not checked on read.
        return getDictionaryNameValue(ASName.k_Type);
    }

    /**
     * Sets the value for the key <I><D>Type</D></I>. If value is null,
     * the <I><D>Type</D></I> key is removed.
     *
     * @param value
     *            The value associated with this key should be RichMediaDeactivation.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     * @exception PDFInvalidParameterException
     *                If a parameter has an invalid value.
     */
    public void setType(final ASName value) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // Null removes Type. Any name other than RichMediaDeactivation throws and leaves the
        // dictionary unchanged.
        if (value == null) {
            removeValue(ASName.k_Type);
        } else if (!value.equals(k_RichMediaDeactivation)) {
            throw new PDFInvalidParameterException(
                    "Type value is not valid. " + k_RichMediaDeactivation
                            + " is expected.");
        } else {
            setDictionaryNameValue(ASName.k_Type, value);
        }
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

    /*** Key: <I><D>Condition</D></I> ***/

    /**
     * Returns the value of the <I><D>Condition</D></I> key if present.
     *
     * @return The value of the <I><D>Condition</D></I> key if present and
     *         null otherwise.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     */

    public ASName getCondition() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        // Null when Condition is absent. Values are not checked on read, so a parsed file may
        // yield a name outside XD, PC and PI.
        return getDictionaryNameValue(k_Condition);
    }

    /**
     * Sets the value for the key <I><D>Condition</D></I>. It identifies
     * the condition under which the configuration is to be deactivated. The
     * allowed values are <I><D>XD</D></I>, <I><D>PC</D></I> and
     * <I><D>PI</D></I>. If value is null, the <I><D>Condition</D></I> key
     * is removed.
     *
     *
     * @param value
     *            See possible values
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     * @exception PDFInvalidParameterException
     *                If a parameter has an invalid value.
     */

    public void setCondition(final ASName value)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException {
        if (value == null) {
            // Null removes Condition rather than storing a null entry.
            removeValue(k_Condition);
        } else if (!value.equals(k_XD) && !value.equals(k_PC)
                && !value.equals(k_PI)) {
            // Reached for any name other than XD, PC or PI. The stored Condition is left as it
            // was.
            throw new PDFInvalidParameterException(
                    "Condition value is out of bound.");
        } else {
            setDictionaryNameValue(k_Condition, value);
        }
    }

    /**
     * Returns true if the <I><D>Condition</D></I> key is present.
     *
     * @return True if <I><D>Condition</D></I> is present and false otherwise.
     *
     * @exception PDFInvalidDocumentException
     *                If the document is invalid.
     * @exception PDFIOException
     *                If an I/O error occurs.
     * @exception PDFSecurityException
     *                If there is a security failure.
     */

    public boolean hasCondition() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        return dictionaryContains(k_Condition);
    }

}
