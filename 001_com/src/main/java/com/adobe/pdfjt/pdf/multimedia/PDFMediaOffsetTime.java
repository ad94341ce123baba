/*
 * Wraps a media offset dictionary that gives a position as a timespan. newInstance first rejects a
 * null timespan, then creates a dictionary for the document and writes Type as MediaOffset,
 * subtype S as the name T, and the timespan wrapper under the key T. getInstance wraps an existing
 * object, reusing a cached wrapper when one exists. The T accessors convert between the raw entry
 * and a PDFTimespan through PDFTimespan.getInstance, and setT refuses null because T is required.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFMediaOffsetTime
extends PDFMediaOffset
{
    /**
     * Private so that instances come only from newInstance or getInstance.
     */
    private PDFMediaOffsetTime(
        final CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFMediaOffsetTime newInstance(
        final PDFDocument document,
        final PDFTimespan t)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        // The check runs before the dictionary is created, so a null timespan throws before any
        // key is written.
        if (t == null)
        {
            throw new PDFInvalidParameterException(
                "T is required when creating newInstance of " +
                "PDFMediaOffsetTime.");
        }

        final CosDictionary dict = PDFCosObject.newCosDictionary(document);
        final PDFMediaOffsetTime instance = new PDFMediaOffsetTime(dict);
        // The order is Type, then subtype, then T; each step writes into the dictionary created
        // just above.
        instance.initType();
        instance.initSubtype();
        instance.setT(t);

        return instance;
    }

    public static PDFMediaOffsetTime getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        PDFMediaOffsetTime instance = null;

        // A null result skips wrapping, and the method returns null.
        if(PDFCosObject.checkNullCosObject(cosObject) != null)
        {
            // Falls back to a new wrapper only when the cache has none for this object.
            instance = PDFCosObject.getCachedInstance(
                cosObject, PDFMediaOffsetTime.class);

            if(instance == null)
            {
                instance = new PDFMediaOffsetTime(cosObject);
            }
        }

        return instance;
    }

    //----------------------------------
    // Type (optional, name)
    //----------------------------------

    @Override
    public ASName getType()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Type);
    }

    private void initType()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryNameValue(ASName.k_Type,
            ASName.k_MediaOffset);
    }

    @Override
    public boolean hasType()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_Type);
    }

    //----------------------------------
    // Subtype (required, name)
    //----------------------------------

    @Override
    public ASName getSubtype()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_S);
    }

    private void initSubtype()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Subtype T marks the offset as time-based; the same name T is also the key that holds the
        // timespan.
        setDictionaryNameValue(ASName.k_S,
            ASName.k_T);
    }

    @Override
    public ASName requireSubtype()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        final ASName value = getDictionaryNameValue(ASName.k_S);

        // A missing S is reported as an invalid document instead of being returned as null.
        if(value == null)
        {
            throw new PDFInvalidDocumentException("Unable to get Subtype.");
        }
        else
        {
            return value;
        }
    }

    @Override
    public boolean hasSubtype()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_S);
    }

    //----------------------------------
    // T (required, timespan)
    //----------------------------------

    public PDFTimespan getT()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // The raw object under T goes straight to PDFTimespan.getInstance, so the result depends
        // on what that factory returns for it; requireT is the form that rejects a null result.
        return PDFTimespan.getInstance(getDictionaryCosObjectValue(ASName.k_T));
    }

    public void setT(final PDFTimespan t)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        // Null is refused because T is required, so setT cannot be used to clear the key.
        if (t == null)
        {
            throw new PDFInvalidParameterException(
                "T is a required key therefore cannot be removed.");
        }
        else
        {
            // Stores the timespan wrapper itself under T, not a copy of its fields.
            setDictionaryValue(ASName.k_T, t);
        }
    }

    public PDFTimespan requireT()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        final PDFTimespan t =
            PDFTimespan.getInstance(getDictionaryCosObjectValue(ASName.k_T));

        // A null wrapper means T is absent or could not be wrapped, which is reported as an
        // invalid document.
        if (t == null)
        {
            throw new PDFInvalidDocumentException("Could not get T");
        }
        else
        {
            return t;
        }
    }

    public boolean hasT()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Reports whether the key is present, so callers can check before calling requireT.
        return dictionaryContains(ASName.k_T);
    }
}
