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
 * Wrapper over a media duration dictionary whose subtype is I, F or T. ASName.k_T plays two roles
 * here: a subtype value and the key of the timespan entry.
 */
public class PDFMediaDuration extends PDFCosDictionary {

    private PDFMediaDuration(CosObject cos) throws PDFInvalidDocumentException {
        super(cos);
    }

    /**
     * Creates a new media duration in the context of the supplied document.
     */
    public static PDFMediaDuration newInstance(
            final PDFDocument doc,
            final ASName subtype
    )
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException {

        // A null subtype is rejected before the dictionary is created. Any other bad name fails
        // later in setSubtype, after Type has already been written.
        if (subtype == null) {
            throw new PDFInvalidParameterException("Subtype is required when creating newInstance of PDFMediaDuration.");
        }

        final CosDictionary newDictionary = PDFCosObject.newCosDictionary(doc);
        final PDFMediaDuration pdfMediaDuration = new PDFMediaDuration(newDictionary);

        // Type is written before S. The T entry is not added even when the subtype is T; callers
        // add it with setT.
        pdfMediaDuration.initType();
        pdfMediaDuration.setSubtype(subtype);

        return pdfMediaDuration;
    }

    /**
     * Generic Static Factory Method for bridging between CosObject
     * <code>cos</code> and PDFMediaDuration. This method will create or
     * retrieve a cached conforming sub-class of PDFMediaDuration.
     */
    public static PDFMediaDuration getInstance(CosObject cos) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        // A null result from checkNullCosObject makes this return null rather than throw.
        if(PDFCosObject.checkNullCosObject(cos) == null) {
            return null;
        }

        // Reuse the cached wrapper for this CosObject and build a new one only on a miss.
        PDFMediaDuration instance = PDFCosObject.getCachedInstance(cos, PDFMediaDuration.class);

        if(instance == null) {
            instance = new PDFMediaDuration(cos);
        }

        return instance;

    }

    // <editor-fold defaultstate="collapsed" desc="MediaDuration">
    /**
     * Gets the Type value from the MediaDuration as a ASName.
     *
     * @return The Type value as a ASName.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public ASName getType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return getDictionaryNameValue(ASName.k_Type);
    }

    /**
     * Initializes the Type value in MediaDuration
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    private void initType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Private and called only from newInstance, so Type is always MediaDuration on a
        // dictionary created here.
        setDictionaryNameValue(ASName.k_Type, ASName.k_MediaDuration);
    }

    /**
     * This method returns a boolean that indicates whether or not the
     * MediaDuration contains the key for Type.
     *
     * @return true if MediaDuration contains the key for Type, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_Type);
    }

    /**
     * Gets the S value from the MediaDuration as a ASName.
     *
     * @return The S value as a ASName.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public ASName getSubtype() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return getDictionaryNameValue(ASName.k_S);
    }

    /**
     * Sets the S value in MediaDuration from a given ASName.
     *
     * @param subtype A value of type ASName to set the S value in
     * MediaDuration.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setSubtype(ASName subtype) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        if (subtype == null) {
            throw new PDFInvalidParameterException("Subtype is a required key therefore cannot be removed.");
        } else {

            // Only I, F and T are accepted; any other name throws before anything is written.
            if (!(subtype.equals(ASName.k_I)
                    || subtype.equals(ASName.k_F)
                    || subtype.equals(ASName.k_T))) {
                throw new PDFInvalidParameterException("Value " + subtype + " is outside of bound for Subtype.");
            }
            setDictionaryNameValue(ASName.k_S, subtype);
        }
    }

    /**
     * This method returns a required ASName value.
     *
     * @return the required value in this method's return type
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public ASName requireSubtype() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // A missing S is treated as a fault of the document, hence PDFInvalidDocumentException.
        final ASName returnValue = getDictionaryNameValue(ASName.k_S);
        if (null == returnValue) {
            throw new PDFInvalidDocumentException("Unable to get Subtype.");
        } else {
            return returnValue;
        }
    }

    /**
     * This method returns a boolean that indicates whether or not the
     * MediaDuration contains the key for S.
     *
     * @return true if MediaDuration contains the key for S, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasSubtype() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_S);
    }

    /**
     * Gets the T value from the MediaDuration as a PDFTimespan.
     *
     * @return The T value as a PDFTimespan.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public PDFTimespan getT() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Goes through PDFTimespan.getInstance, so the wrapper class is decided there.
        return PDFTimespan.getInstance(getDictionaryCosObjectValue(ASName.k_T));
    }

    /**
     * Sets the T value in MediaDuration from a given PDFTimespan.
     *
     * @param t A value of type PDFTimespan to set the T value in
     * MediaDuration.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setT(PDFTimespan t) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // Stores the timespan's underlying CosObject rather than the wrapper itself.
        setDictionaryValue(ASName.k_T, t.getCosObject());
    }

    /**
     * This method returns a boolean that indicates whether or not the
     * MediaDuration contains the key for T.
     *
     * @return true if MediaDuration contains the key for T, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasT() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_T);
    }
    // </editor-fold>

}
