package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Wrapper over a media clip section dictionary. It extends PDFMediaClip, so a section can be
 * stored wherever a clip is accepted, including as the D entry of another section. The accessors
 * are grouped by the dictionary fragments they cover.
 */
public class PDFMediaClipSection extends PDFMediaClip {

    /**
     * Private so that instances come only from newInstance or getInstance.
     */
    private PDFMediaClipSection(CosObject cos) throws PDFInvalidDocumentException {
        super(cos);
    }

    /**
     * Creates a new Media Clip Section in the context of the supplied document.
     */
    public static PDFMediaClipSection newInstance(
            final PDFDocument doc,
            final ASName subtype,
            final PDFMediaClip data
    )
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException {

        // Both arguments are checked before the dictionary is created, so a null argument leaves
        // nothing behind. A non-null subtype other than MCS passes here and is only rejected later
        // by setSubtype, after the dictionary already exists.
        if (subtype == null) {
            throw new PDFInvalidParameterException("Subtype is required when creating newInstance of PDFMediaClipSection.");
        }

        if (data == null) {
            throw new PDFInvalidParameterException("Data is required when creating newInstance of PDFMediaClipSection.");
        }

        final CosDictionary newDictionary = PDFCosObject.newCosDictionary(doc);
        final PDFMediaClipSection pdfMediaClipSection = new PDFMediaClipSection(newDictionary);

        // Type is not written here, so a new section holds only S and D until setType is called.
        // Subtype is set first, so a bad subtype fails before D is stored.
        pdfMediaClipSection.setSubtype(subtype);
        pdfMediaClipSection.setData(data);

        return pdfMediaClipSection;
    }

    /**
     * Generic Static Factory Method for bridging between CosObject
     * <code>cos</code> and PDFMediaClipSection. This method will create or
     * retrieve a cached conforming sub-class of PDFMediaClipSection.
     */
    public static PDFMediaClipSection getInstance(CosObject cos) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // A null result from checkNullCosObject makes this return null rather than throw.
        if(PDFCosObject.checkNullCosObject(cos) == null) {
            return null;
        }
        // Reuse the wrapper already cached for this CosObject and build a new one only on a miss.
        // The contents are not checked here, so S may be missing or hold another name.
        PDFMediaClipSection instance = PDFCosObject.getCachedInstance(cos, PDFMediaClipSection.class);
        if(instance == null) {
            instance = new PDFMediaClipSection(cos);
        }
        return instance;
    }

    // <editor-fold defaultstate="collapsed" desc="Common Fragment: MediaClipSection">
    /**
     * Gets the Type value from the MediaClipSection as a ASName.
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
     * Sets the Type value in MediaClipSection from a given ASName.
     *
     * @param type A value of type ASName to set the Type value in
     * MediaClipSection.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setType(ASName type) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // Type is optional: null removes the key. Any name other than MediaClip is rejected and
        // leaves the dictionary unchanged.
        if (type == null) {
            removeValue(ASName.k_Type);
        } else {

            if (!type.equals(ASName.k_MediaClip)) {
                throw new PDFInvalidParameterException("Value " + type + " is outside of bound for Type.");
            }
            setDictionaryNameValue(ASName.k_Type, type);
        }
    }

    /**
     * This method returns a boolean that indicates whether or not the
     * MediaClipSection contains the key for Type.
     *
     * @return true if MediaClipSection contains the key for Type, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_Type);
    }

    /**
     * Gets the D value from the MediaClipSection as a PDFMediaClip.
     *
     * @return The D value as a PDFMediaClip.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public PDFMediaClip getData() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Goes through PDFMediaClip.getInstance, so the concrete class of the result is decided
        // there.
        return PDFMediaClip.getInstance(getDictionaryCosObjectValue(ASName.k_D));
    }

    /**
     * Sets the D value in MediaClipSection from a given PDFMediaClip.
     *
     * @param data A value of type PDFMediaClip to set the D value in
     * MediaClipSection.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setData(PDFMediaClip data) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // D is required, so null throws instead of removing the key as setType does.
        if (data == null) {
            throw new PDFInvalidParameterException("Data is a required key therefore cannot be removed.");
        } else {

            setDictionaryValue(ASName.k_D, data);
        }
    }

    /**
     * This method returns a boolean that indicates whether or not the
     * MediaClipSection contains the key for D.
     *
     * @return true if MediaClipSection contains the key for D, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasData() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_D);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Common Fragment: MCS">
    /**
     * Gets the S value from the MCS as a ASName.
     *
     * @return The S value as a ASName.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public ASName getSubtype() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Can return null on a dictionary wrapped by getInstance; requireSubtype turns that case
        // into an exception.
        return getDictionaryNameValue(ASName.k_S);
    }

    /**
     * Sets the S value in MCS from a given ASName.
     *
     * @param subtype A value of type ASName to set the S value in MCS.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setSubtype(ASName subtype) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        if (subtype == null) {
            throw new PDFInvalidParameterException("Subtype is a required key therefore cannot be removed.");
        } else {

            // Only MCS is accepted, and the check runs before anything is written.
            if (!(subtype.equals(ASName.k_MCS))) {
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
        // A missing S is treated as a fault of the document, not of the caller, hence
        // PDFInvalidDocumentException.
        final ASName returnValue = getDictionaryNameValue(ASName.k_S);
        if (null == returnValue) {
            throw new PDFInvalidDocumentException("Unable to get Subtype.");
        } else {
            return returnValue;
        }
    }

    /**
     * This method returns a boolean that indicates whether or not the MCS
     * contains the key for Subtype.
     *
     * @return true if MCS contains the key for Subtype, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasSubtype() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_S);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Common Fragment: BestEffort">
    /**
     * Gets the BE value from the BestEffortMCS as a PDFBestEffortMCS.
     *
     * @return The BE value as a PDFBestEffortMCS.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public PDFBestEffortMCS getBE() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFBestEffortMCS.getInstance(getDictionaryCosObjectValue(ASName.k_BE));
    }

    /**
     * Sets the BE value in BestEffortMCS from a given PDFBestEffortMCS.
     *
     * @param be A value of type PDFBestEffortMCS to set the BE value in
     * BestEffortMCS.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setBE(PDFBestEffortMCS be) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // Unlike setData and setSubtype, this setter has no null or value check of its own, and
        // the same holds for setAlt and setMH. A null argument is handled by setDictionaryValue.
        setDictionaryValue(ASName.k_BE, be);
    }

    /**
     * This method returns a boolean that indicates whether or not the
     * BestEffortMCS contains the key for BE.
     *
     * @return true if BestEffortMCS contains the key for BE, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasBE() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_BE);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Common Fragment: NavigationNode">
    /**
     * Gets the Alt value from the NavigationNode as a CosArray.
     *
     * @return The Alt value as a CosArray.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public CosArray getAlt() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return getDictionaryArrayValue(ASName.k_Alt);
    }

    /**
     * Sets the Alt value in NavigationNode from a given CosArray.
     *
     * @param alt A value of type CosArray to set the Alt value in
     * NavigationNode.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setAlt(CosArray alt) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // Alt is stored as a raw CosArray; its entries are not checked here.
        setDictionaryValue(ASName.k_Alt, alt);
    }

    /**
     * This method returns a boolean that indicates whether or not the
     * NavigationNode contains the key for Alt.
     *
     * @return true if NavigationNode contains the key for Alt, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasAlt() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_Alt);
    }

    /**
     * Gets the N value from the NavigationNode as a ASString.
     *
     * @return The N value as a ASString.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public ASString getName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Read from key N, not from a key named Name.
        return getDictionaryStringValue(ASName.k_N);
    }

    /**
     * Sets the N value in NavigationNode from a given ASString.
     *
     * @param n A value of type ASString to set the N value in NavigationNode.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setName(ASString n) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // Both setName overloads write the same N key, so the last call wins.
        setDictionaryASStringValue(ASName.k_N, n);
    }

    /**
     * Sets the N value in NavigationNode from a given byte array.
     *
     * @param n A value of type byte array to set the N value in
     * NavigationNode.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setName(byte[] n) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        setDictionaryByteArrayValue(ASName.k_N, n);
    }

    /**
     * This method returns a boolean that indicates whether or not the
     * NavigationNode contains the key for N.
     *
     * @return true if NavigationNode contains the key for N, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_N);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Common Fragment: MustHonor">
    /**
     * Gets the MH value from the MustHonorMCS as a PDFMustHonorMCS.
     *
     * @return The MH value as a PDFMustHonorMCS.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public PDFMustHonorMCS getMH() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFMustHonorMCS.getInstance(getDictionaryCosObjectValue(ASName.k_MH));
    }

    /**
     * Sets the MH value in MustHonorMCS from a given PDFMustHonorMCS.
     *
     * @param mh A value of type PDFMustHonorMCS to set the MH value in
     * MustHonorMCS.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setMH(PDFMustHonorMCS mh) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        setDictionaryValue(ASName.k_MH, mh);
    }

    /**
     * This method returns a boolean that indicates whether or not the
     * MustHonorMCS contains the key for MH.
     *
     * @return true if MustHonorMCS contains the key for MH, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasMH() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_MH);
    }
    // </editor-fold>

}
