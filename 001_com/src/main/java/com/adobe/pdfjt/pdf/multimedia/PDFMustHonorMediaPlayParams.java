/*
 * Wraps a COS dictionary of media play settings, with a getter, a setter and a has-method for each
 * of six keys: F as an int fit value, D as a nested PDFMediaDuration dictionary, A as an automatic
 * flag, RC as a double repeat count, V as an int volume and C as a controller flag. Each getter
 * reads one key through an inherited typed helper, and each setter overwrites that key. The
 * has-methods let callers tell an absent key apart from a stored value. newInstance starts from an
 * empty dictionary, and getInstance wraps existing objects with caching.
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
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFMustHonorMediaPlayParams extends PDFCosDictionary
{
    private PDFMustHonorMediaPlayParams(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * The dictionary starts empty, so every has-method returns false until the matching setter is
     * called.
     */
    public static PDFMustHonorMediaPlayParams newInstance(PDFDocument pdfDocument)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary cosDictionary = newCosDictionary(pdfDocument);
        return new PDFMustHonorMediaPlayParams(cosDictionary);
    }

    public static PDFMustHonorMediaPlayParams getInstance(CosObject cosObject)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (checkNullCosObject(cosObject) == null)
            return null;

        // A cached wrapper is reused when present; a new one is built only on a cache miss.
        PDFMustHonorMediaPlayParams mediaPlayParams = getCachedInstance(cosObject, PDFMustHonorMediaPlayParams.class);
        if (mediaPlayParams == null)
            mediaPlayParams = new PDFMustHonorMediaPlayParams(cosObject);
        return mediaPlayParams;
    }

    public int getFit()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Here F holds an integer fit value, unlike in PDFMovie, where F is the file
        // specification, so what a key means depends on the wrapper that reads it.
        return getDictionaryIntValue(ASName.k_F);
    }

    public void setFit(int value)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // No range check is made; the int is stored as given.
        setDictionaryIntValue(ASName.k_F, value);
    }

    public boolean hasFit()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_F);
    }

    public PDFMediaDuration getD()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The raw D object is fetched and passed to PDFMediaDuration.getInstance, which decides
        // which wrapper comes back.
        return PDFMediaDuration.getInstance(getDictionaryCosObjectValue(ASName.k_D));
    }

    public void setD(PDFMediaDuration value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_D, value);
    }

    public boolean hasD()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_D);
    }

    public boolean getAutomatic()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The getter returns a plain boolean either way, so call hasAutomatic first to tell a
        // missing A from a stored false.
        return getDictionaryBooleanValue(ASName.k_A);
    }

    public void setAutomatic(boolean value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryBooleanValue(ASName.k_A, Boolean.valueOf(value));
    }

    public boolean hasAutomatic()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_A);
    }

    public double getRepeatCount()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // RC is kept as a double, so fractional counts round-trip. For example,
        // setRepeatCount(1.5) stores 1.5 and this getter returns 1.5.
        return getDictionaryDoubleValue(ASName.k_RC);
    }

    public void setRepeatCount(double value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryDoubleValue(ASName.k_RC, value);
    }

    public boolean hasRepeatCount()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_RC);
    }

    public int getVolume()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Volume is a plain int with no clamping. For example, setVolume(150) stores 150
        // unchanged.
        return getDictionaryIntValue(ASName.k_V);
    }

    public void setVolume(int value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryIntValue(ASName.k_V, value);
    }

    public boolean hasVolume()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_V);
    }

    public boolean getController()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // As with getAutomatic, call hasController first to tell a missing C from a stored false.
        return getDictionaryBooleanValue(ASName.k_C);
    }

    public void setController(boolean value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryBooleanValue(ASName.k_C, Boolean.valueOf(value));
    }

    public boolean hasController()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_C);
    }
}
