package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosArray;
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
 * Wrapper over a media criteria dictionary. Each entry uses a one-letter key behind a longer
 * accessor name: for example, getSubtitles reads S and getBitrate reads R. Type is written only by
 * newInstance.
 */
public class PDFMediaCriteria extends PDFCosDictionary {

    /**
     * Private so that instances come only from newInstance or getInstance.
     */
    private PDFMediaCriteria(CosObject cos) throws PDFInvalidDocumentException {
        super(cos);
    }

    /**
     * Creates a new media criteria in the context of the supplied document.
     */
    public static PDFMediaCriteria newInstance(
            final PDFDocument doc
    )
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException {

        // The new dictionary gets Type set to MediaCriteria and nothing else. Every criterion is
        // optional and is added later through its setter.
        final CosDictionary newDictionary = PDFCosObject.newCosDictionary(doc);
        final PDFMediaCriteria pdfMediaCriteria = new PDFMediaCriteria(newDictionary);

        pdfMediaCriteria.initType();

        return pdfMediaCriteria;
    }

    /**
     * Generic Static Factory Method for bridging between CosObject
     * <code>cos</code> and PDFMediaCriteria. This method will create or
     * retrieve a cached conforming sub-class of PDFMediaCriteria.
     */
    public static PDFMediaCriteria getInstance(CosObject cos) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        // A null result from checkNullCosObject makes this return null rather than throw.
        if(PDFCosObject.checkNullCosObject(cos) == null) {
            return null;
        }

        // Reuse the cached wrapper for this CosObject. A dictionary wrapped here keeps whatever
        // Type it already has, since initType runs only in newInstance.
        PDFMediaCriteria instance = PDFCosObject.getCachedInstance(cos, PDFMediaCriteria.class);

        if(instance == null) {
            instance = new PDFMediaCriteria(cos);
        }

        return instance;

    }

    /**
     * Gets Z from MediaCriteria.
     *
     * @return The Z value as a PDFMinScreenSize.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public PDFMinScreenSize getZ() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Goes through PDFMinScreenSize.getInstance, so the wrapper class is decided there.
        return PDFMinScreenSize.getInstance(getDictionaryCosObjectValue(ASName.k_Z));
    }

    /**
     * Sets Z in MediaCriteria.
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setZ(PDFMinScreenSize z) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        setDictionaryValue(ASName.k_Z, z);
    }

    /**
     * This method returns a boolean that indicates whether or not the
     * MediaCriteria contains the key for Z.
     *
     * @return true if MediaCriteria contains the key for Z, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasZ() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_Z);
    }

    // <editor-fold defaultstate="collapsed" desc="MediaCriteria">
    /**
     * Gets the Type value from the MediaCriteria as a ASName.
     *
     * @return The Type value as a ASName.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public ASName getType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // This class has no public setter for Type; the only write is in initType.
        return getDictionaryNameValue(ASName.k_Type);
    }

    /**
     * Initializes the Type value in MediaCriteria
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    private void initType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Private and called only from newInstance, so a dictionary created by this class always
        // starts with Type MediaCriteria.
        setDictionaryNameValue(ASName.k_Type, ASName.k_MediaCriteria);
    }

    /**
     * This method returns a boolean that indicates whether or not the
     * MediaCriteria contains the key for Type.
     *
     * @return true if MediaCriteria contains the key for Type, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_Type);
    }

    /**
     * Gets the D value from the MediaCriteria as a PDFMinBitDepth.
     *
     * @return The D value as a PDFMinBitDepth.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public PDFMinBitDepth getD() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Here D holds a minimum bit depth, while in a media clip section the same key holds the
        // clip data.
        return PDFMinBitDepth.getInstance(getDictionaryCosObjectValue(ASName.k_D));
    }

    /**
     * Sets the D value in MediaCriteria from a given PDFMinBitDepth.
     *
     * @param d A value of type PDFMinBitDepth to set the D value in
     * MediaCriteria.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setD(PDFMinBitDepth d) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        setDictionaryValue(ASName.k_D, d);
    }

    /**
     * This method returns a boolean that indicates whether or not the
     * MediaCriteria contains the key for D.
     *
     * @return true if MediaCriteria contains the key for D, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasD() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_D);
    }

    /**
     * Gets the V value from the MediaCriteria as a CosArray.
     *
     * @return The V value as a CosArray.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public CosArray getViewer() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Stored under key V as a raw CosArray whose entries are not checked here.
        return getDictionaryArrayValue(ASName.k_V);
    }

    /**
     * Sets the V value in MediaCriteria from a given CosArray.
     *
     * @param v A value of type CosArray to set the V value in MediaCriteria.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setViewer(CosArray v) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        setDictionaryValue(ASName.k_V, v);
    }

    /**
     * This method returns a boolean that indicates whether or not the
     * MediaCriteria contains the key for V.
     *
     * @return true if MediaCriteria contains the key for V, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasViewer() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_V);
    }

    /**
     * Gets the S value from the MediaCriteria as a boolean.
     *
     * @return The S value as a boolean.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean getSubtitles() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // A primitive boolean cannot signal that S is absent. Call hasSubtitles first to tell a
        // missing key from a stored value.
        return getDictionaryBooleanValue(ASName.k_S);
    }

    /**
     * Sets the S value in MediaCriteria from a given boolean.
     *
     * @param subtitles A value of type boolean to set the S value in
     * MediaCriteria.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setSubtitles(boolean subtitles) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Boxed with Boolean.valueOf because setDictionaryBooleanValue takes a Boolean.
        setDictionaryBooleanValue(ASName.k_S, Boolean.valueOf(subtitles));
    }

    /**
     * This method returns a boolean that indicates whether or not the
     * MediaCriteria contains the key for S.
     *
     * @return true if MediaCriteria contains the key for S, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasSubtitles() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_S);
    }

    /**
     * Gets the L value from the MediaCriteria as a CosArray.
     *
     * @return The L value as a CosArray.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public CosArray getLanguages() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Stored under key L as a raw CosArray whose entries are not checked here.
        return getDictionaryArrayValue(ASName.k_L);
    }

    /**
     * Sets the L value in MediaCriteria from a given CosArray.
     *
     * @param l A value of type CosArray to set the L value in MediaCriteria.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setLanguages(CosArray l) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        setDictionaryValue(ASName.k_L, l);
    }

    /**
     * This method returns a boolean that indicates whether or not the
     * MediaCriteria contains the key for L.
     *
     * @return true if MediaCriteria contains the key for L, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasLanguages() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_L);
    }

    /**
     * Gets the R value from the MediaCriteria as a int.
     *
     * @return The R value as a int.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public int getBitrate() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // A primitive int cannot signal that R is absent. Call hasBitrate first to tell a missing
        // key from a stored value.
        return getDictionaryIntValue(ASName.k_R);
    }

    /**
     * Sets the R value in MediaCriteria from a given int.
     *
     * @param r A value of type int to set the R value in MediaCriteria.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setBitrate(int r) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryIntValue(ASName.k_R, r);
    }

    /**
     * This method returns a boolean that indicates whether or not the
     * MediaCriteria contains the key for R.
     *
     * @return true if MediaCriteria contains the key for R, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasBitrate() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_R);
    }

    /**
     * Gets the O value from the MediaCriteria as a boolean.
     *
     * @return The O value as a boolean.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean getOverdubs() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // As with getSubtitles, the boolean return cannot report absence, so check hasOverdubs
        // first.
        return getDictionaryBooleanValue(ASName.k_O);
    }

    /**
     * Sets the O value in MediaCriteria from a given boolean.
     *
     * @param o A value of type boolean to set the O value in MediaCriteria.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setOverdubs(boolean o) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryBooleanValue(ASName.k_O, Boolean.valueOf(o));
    }

    /**
     * This method returns a boolean that indicates whether or not the
     * MediaCriteria contains the key for O.
     *
     * @return true if MediaCriteria contains the key for O, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasOverdubs() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_O);
    }

    /**
     * Gets the A value from the MediaCriteria as a boolean.
     *
     * @return The A value as a boolean.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean getAudio() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The boolean return cannot report absence, so check hasAudio first.
        return getDictionaryBooleanValue(ASName.k_A);
    }

    /**
     * Sets the A value in MediaCriteria from a given boolean.
     *
     * @param a A value of type boolean to set the A value in MediaCriteria.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setAudio(boolean a) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryBooleanValue(ASName.k_A, Boolean.valueOf(a));
    }

    /**
     * This method returns a boolean that indicates whether or not the
     * MediaCriteria contains the key for A.
     *
     * @return true if MediaCriteria contains the key for A, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasAudio() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_A);
    }

    /**
     * Gets the P value from the MediaCriteria as a CosArray.
     *
     * @return The P value as a CosArray.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public CosArray getPDFVersion() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Stored under key P as a raw CosArray whose entries are not interpreted here.
        return getDictionaryArrayValue(ASName.k_P);
    }

    /**
     * Sets the P value in MediaCriteria from a given CosArray.
     *
     * @param p A value of type CosArray to set the P value in MediaCriteria.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setPDFVersion(CosArray p) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        setDictionaryValue(ASName.k_P, p);
    }

    /**
     * This method returns a boolean that indicates whether or not the
     * MediaCriteria contains the key for P.
     *
     * @return true if MediaCriteria contains the key for P, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasPDFVersion() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_P);
    }

    /**
     * Gets the C value from the MediaCriteria as a boolean.
     *
     * @return The C value as a boolean.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean getCaption() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The boolean return cannot report absence, so check hasCaption first.
        return getDictionaryBooleanValue(ASName.k_C);
    }

    /**
     * Sets the C value in MediaCriteria from a given boolean.
     *
     * @param c A value of type boolean to set the C value in MediaCriteria.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setCaption(boolean c) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryBooleanValue(ASName.k_C, Boolean.valueOf(c));
    }

    /**
     * This method returns a boolean that indicates whether or not the
     * MediaCriteria contains the key for C.
     *
     * @return true if MediaCriteria contains the key for C, else false.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasCaption() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_C);
    }
    // </editor-fold>

}
