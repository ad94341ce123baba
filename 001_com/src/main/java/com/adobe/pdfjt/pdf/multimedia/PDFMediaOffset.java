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

/**
 * Abstract base for media offset dictionaries. It has no newInstance, so new offsets come only
 * from the subclasses; getInstance picks the subclass for an existing dictionary.
 */
public abstract class PDFMediaOffset extends PDFCosDictionary {

    /**
     * Protected so that only subclasses construct it.
     */
    protected PDFMediaOffset(CosObject cosObject) throws PDFInvalidDocumentException {
        super(cosObject);
    }

    /**
     * Generic Static Factory Method for bridging between CosObject
     * <code>cos</code> and PDFMediaOffset. This method will create or retrieve
     * a cached conforming sub-class of PDFMediaOffset.
     */
    public static PDFMediaOffset getInstance(CosObject cos) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        if(PDFCosObject.checkNullCosObject(cos) == null) {
            return null;
        }

        // Only a dictionary can be an offset; any other non-null CosObject throws.
        if (cos instanceof CosDictionary) {
            final CosDictionary cosDictionary = (CosDictionary) cos;
            final ASName subtype = cosDictionary.getName(ASName.k_S);
            // Without a subtype name there is nothing to dispatch on, so the document is treated
            // as invalid.
            if (subtype == null) {
                throw new PDFInvalidDocumentException("Unknown type.");
            }
            // Each branch hands off to the subclass's own getInstance, which does its own caching.
            if (subtype == ASName.k_T) {
                return PDFMediaOffsetTime.getInstance(cos);
            } else if (subtype == ASName.k_F) {
                return PDFMediaOffsetFrame.getInstance(cos);
            } else if (subtype == ASName.k_M) {
                return PDFMediaOffsetMarker.getInstance(cos);
            } else {
                // Any other name is wrapped as PDFMediaOffsetUnknown rather than rejected, so
                // reading an unrecognised subtype does not fail.
                return PDFMediaOffsetUnknown.getInstance(cos);
            }
        } else {
            throw new PDFInvalidDocumentException("CosDictionary expected");
        }
    }

    // <editor-fold defaultstate="collapsed" desc="MediaOffset">
    /**
     * Gets the Type value from the MediaOffset as a ASName.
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
     * This method returns a boolean that indicates whether or not the
     * MediaOffset contains the key for Type.
     *
     * @return true if MediaOffset contains the key for Type, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_Type);
    }

    /**
     * Gets the S value from the MediaOffset as a ASName.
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
     * Sets the S value in MediaOffset from a given ASName.
     *
     * @param subtype A value of type ASName to set the S value in MediaOffset.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setSubtype(ASName subtype) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        if (subtype == null) {
            throw new PDFInvalidParameterException("Subtype is a required key therefore cannot be removed.");
        } else {

            // Only T, F and M are accepted, the same three names that getInstance maps to specific
            // subclasses.
            if (!(subtype.equals(ASName.k_T)
                    || subtype.equals(ASName.k_F)
                    || subtype.equals(ASName.k_M))) {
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
        final ASName returnValue = getDictionaryNameValue(ASName.k_S);
        if (null == returnValue) {
            throw new PDFInvalidDocumentException("Unable to get Subtype.");
        } else {
            return returnValue;
        }
    }

    /**
     * This method returns a boolean that indicates whether or not the
     * MediaOffset contains the key for S.
     *
     * @return true if MediaOffset contains the key for S, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasSubtype() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_S);
    }
    // </editor-fold>

}
