/*
 * Wraps a PDF dictionary in typed accessors for six keys: two booleans, NP and TB, and four names,
 * DIS, A, D and AIS. Instances come from newInstance, which makes a new dictionary in the target
 * document, or from getInstance, which wraps an existing object and reuses a cached wrapper when
 * one exists. Each key has a getter, a setter and a has-check. The name setters remove the key on
 * null, store only names from a fixed set, and throw PDFInvalidParameterException for any other
 * name, so this class never writes an out-of-set name.
 */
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

public class PDF3DADict
        extends PDFCosDictionary
{
    /**
     * Private, so wrappers are made only through newInstance or getInstance, which choose between
     * a fresh dictionary and a cached wrapper.
     */
    private PDF3DADict(CosObject _cosobj)
            throws PDFInvalidDocumentException
    {
        super(_cosobj);
    }

    /**
     * No keys are set here; callers add them afterwards with the setters.
     */
    public static PDF3DADict newInstance(PDFDocument _destDoc)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary cosdict = PDFCosObject.newCosDictionary(_destDoc);
        return new PDF3DADict(cosdict);
    }

    /**
     * Returns null when checkNullCosObject yields null. Otherwise it returns the wrapper already
     * cached for this object, and builds a new wrapper only when the cache lookup returns null.
     */
    public static PDF3DADict getInstance(CosObject _cosobj)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {

        if (PDFCosObject.checkNullCosObject(_cosobj) == null) {
            return null;
        }

        PDF3DADict retval =
                PDFCosObject.getCachedInstance(_cosobj, PDF3DADict.class);

        if (retval == null) {
            retval = new PDF3DADict(_cosobj);
        }
        return retval;
    }

    /**
     * Reads the NP entry as a boolean; call hasNP first to learn whether the key is present at
     * all.
     */
    public boolean getNP()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.getDictionaryBooleanValue(ASName.k_NP);
    }

    /**
     * Boxes the value for the shared boolean setter. Unlike the name keys, which take null, NP
     * cannot be removed through this class.
     */
    public void setNP(boolean value)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.setDictionaryBooleanValue(ASName.k_NP, Boolean.valueOf(value));
    }

    public boolean hasNP()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_NP);
    }

    public ASName getDeactivationInstantState()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.getDictionaryNameValue(ASName.k_DIS);
    }

    public void setDeactivationInstantState(ASName value)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        if (value == null) {
            this.removeValue(ASName.k_DIS);
        }
        else if (value.equals(ASName.k_L) || value.equals(ASName.k_I) || value.equals(ASName.k_U)) {
            this.setDictionaryNameValue(ASName.k_DIS, value);
        }
        else {
            throw new PDFInvalidParameterException("Value " + value + " is outside of bound for " + "DeactivationInstantState.");
        }
    }

    public boolean hasDeactivationInstantState()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_DIS);
    }

    /**
     * Same pattern as NP, but on the TB key.
     */
    public boolean getToolbar()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.getDictionaryBooleanValue(ASName.k_TB);
    }

    public void setToolbar(boolean value)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.setDictionaryBooleanValue(ASName.k_TB, Boolean.valueOf(value));
    }

    public boolean hasToolbar()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_TB);
    }

    public ASName getActivation()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.getDictionaryNameValue(ASName.k_A);
    }

    /**
     * Accepts only PO, PV and XA for the A key. Null removes the key, and any other name throws
     * before the dictionary is touched.
     */
    public void setActivation(ASName value)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        if (value == null) {
            this.removeValue(ASName.k_A);
        }
        else if (value.equals(ASName.k_PO) || value.equals(ASName.k_PV) || value.equals(ASName.k_XA)) {
            this.setDictionaryNameValue(ASName.k_A, value);
        }
        else {
            throw new PDFInvalidParameterException("Value " + value + " is outside of bound for " + "Activation.");
        }
    }

    public boolean hasActivation()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_A);
    }

    public ASName getDeactivation()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.getDictionaryNameValue(ASName.k_D);
    }

    /**
     * Accepts only PC, PI and XD for the D key. Null removes the key, and any other name throws
     * PDFInvalidParameterException.
     */
    public void setDeactivation(ASName value)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        if (value == null) {
            this.removeValue(ASName.k_D);
        }
        else if (value.equals(ASName.k_PC) || value.equals(ASName.k_PI) || value.equals(ASName.k_XD)) {
            this.setDictionaryNameValue(ASName.k_D, value);
        }
        else {
            throw new PDFInvalidParameterException("Value " + value + " is outside of bound for " + "Deactivation.");
        }
    }

    public boolean hasDeactivation()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_D);
    }

    public ASName getArtworkInstaciationState()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.getDictionaryNameValue(ASName.k_AIS);
    }

    public void setArtworkInstaciationState(ASName value)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        if (value == null) {
            this.removeValue(ASName.k_AIS);
        }
        else if (value.equals(ASName.k_I) || value.equals(ASName.k_L)) {
            this.setDictionaryNameValue(ASName.k_AIS, value);
        }
        else {
            throw new PDFInvalidParameterException("Value " +
                    value +
                    " is outside of bound for " +
                    "ArtworkInstaciationState.");
        }
    }

    public boolean hasArtworkInstaciationState()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_AIS);
    }

}
