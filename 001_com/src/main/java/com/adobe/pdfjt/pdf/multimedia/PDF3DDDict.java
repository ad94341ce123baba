/*
 * Wraps a PDF dictionary that points to a PDF3DDStream through its 3DD key and may carry a Type
 * name. newInstance checks the stream before creating the dictionary and stores it straight away,
 * so every dictionary made there has 3DD. getInstance wraps an existing object and reuses a cached
 * wrapper when one exists. The 3DD setter refuses null, so this class can replace 3DD but never
 * remove it, while Type can be set to 3DRef or removed.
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

public class PDF3DDDict
        extends PDFCosDictionary
{
    private PDF3DDDict(CosObject _cosobj)
            throws PDFInvalidDocumentException
    {
        super(_cosobj);
    }

    /**
     * Checking for null first means a missing stream throws before any dictionary is added to the
     * document.
     */
    public static PDF3DDDict newInstance(PDFDocument _destDoc, PDF3DDStream _3dd)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        if (_3dd == null) {
            throw new PDFInvalidParameterException("3DD is required when creating newInstance of PDF3DDDict.");
        }

        CosDictionary cosdict  = PDFCosObject.newCosDictionary(_destDoc);
        PDF3DDDict    retval   = new PDF3DDDict(cosdict);

        retval.set3DD(_3dd);
        return retval;
    }

    /**
     * Returns null when checkNullCosObject yields null; otherwise it returns the cached wrapper
     * or, when the cache returns null, a fresh one.
     */
    public static PDF3DDDict getInstance(CosObject _cosobj)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {

        if (PDFCosObject.checkNullCosObject(_cosobj) == null) {
            return null;
        }

        PDF3DDDict retval =
                PDFCosObject.getCachedInstance(_cosobj, PDF3DDDict.class);

        if (retval == null) {
            retval = new PDF3DDDict(_cosobj);
        }
        return retval;
    }

    public ASName getType()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.getDictionaryNameValue(ASName.k_Type);
    }

    /**
     * 3DRef is the only name accepted. Null removes Type, and any other name throws
     * PDFInvalidParameterException without writing.
     */
    public void setType(ASName value)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        if (value == null) {
            this.removeValue(ASName.k_Type);
        }
        else if (value.equals(ASName.k_3DRef)) {
            this.setDictionaryNameValue(ASName.k_Type, value);
        }
        else {
            throw new PDFInvalidParameterException("Value " +
                    value +
                    " is outside of bound for " +
                    "Type.");
        }
    }

    public boolean hasType()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_Type);
    }

    /**
     * Builds the stream wrapper from the raw object under 3DD through PDF3DDStream.getInstance and
     * its caching.
     */
    public PDF3DDStream get3DD()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDF3DDStream.getInstance(this.getDictionaryCosObjectValue(ASName.k_3DD));
    }

    /**
     * Null throws rather than removing the key, which keeps the 3DD entry that newInstance put in
     * place.
     */
    public void set3DD(PDF3DDStream value)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        if (value == null) {
            throw new PDFInvalidParameterException("3DD is a required " +
                    "key therefore cannot be removed.");
        }
        this.setDictionaryValue(ASName.k_3DD, value);
    }

    public boolean has3DD()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_3DD);
    }
}
