package com.adobe.pdfjt.pdf.interactive.navigation;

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

public class PDFThread extends PDFCosDictionary {

    private PDFThread(final CosObject cosObj) throws PDFInvalidDocumentException {

        super(cosObj);
    }

    /**
     * f is checked before the dictionary is allocated, so a null f creates nothing. Type is set to
     * Thread after F is stored.
     */
    public static PDFThread newInstance(final PDFDocument pdf, final PDFBead_First f) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        if (f == null) {
            throw new PDFInvalidParameterException("F is required when creating newInstance of PDFThread.");
        }
        final CosDictionary cosDict = PDFCosObject.newCosDictionary(pdf);
        final PDFThread thread = new PDFThread(cosDict);
        thread.setF(f);
        thread.setDictionaryNameValue(ASName.k_Type, ASName.k_Thread);
        return thread;
    }


    /**
     * Returns null for a missing or PDF null object; otherwise reuses the cached wrapper when one
     * exists.
     */
    public static PDFThread getInstance(final CosObject cosObj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (PDFCosObject.checkNullCosObject(cosObj) == null) {
            return null;
        }
        PDFThread result = PDFCosObject.getCachedInstance(cosObj, PDFThread.class);
        if (result == null) {
            result = new PDFThread(cosObj);
        }
        return result;
    }

    /**
     * Type may be absent; hasType is the way to tell a missing entry apart.
     */
    public ASName getType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return getDictionaryNameValue(ASName.k_Type);
    }

    public boolean hasType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_Type);
    }

    public PDFThreadInfo getI() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFThreadInfo.getInstance(getDictionaryCosObjectValue(ASName.k_I));
    }

    /**
     * Null removes the entry instead of storing a null value, so hasI returns false afterwards.
     */
    public void setI(final PDFThreadInfo i) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        if (i == null) {
            removeValue(ASName.k_I);
        } else {
            setDictionaryValue(ASName.k_I, i);
        }
    }

    public boolean hasI() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_I);
    }

    public PDFBead_First getF() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFBead_First.getInstance(getDictionaryCosObjectValue(ASName.k_F));
    }

    /**
     * Unlike setI, null is rejected here because F may not be removed.
     */
    public void setF(final PDFBead_First f) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        if (f == null) {
            throw new PDFInvalidParameterException("F is a required key therefore cannot be removed.");
        }
        setDictionaryValue(ASName.k_F, f);
    }

    /**
     * Use this when a missing first bead should be an error; getF is the lenient form.
     */
    public PDFBead_First requireF() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFBead_First result = PDFBead_First.getInstance(getDictionaryCosObjectValue(ASName.k_F));
        if (result == null) {
            throw new PDFInvalidDocumentException("Could not get F");
        }
        return result;
    }

    public boolean hasF() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_F);
    }
}
