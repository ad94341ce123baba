/*
 * Wraps a media offset dictionary that gives a position as a frame number. newInstance creates a
 * dictionary for the given document and then writes, in order, Type as MediaOffset, the subtype
 * key S as the name F, and the integer key F holding the frame. getInstance wraps an existing
 * object instead, and reuses a cached wrapper when the cache has one. Both factories go through
 * the private constructor, and every accessor afterwards reads or writes keys of that one wrapped
 * dictionary.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFMediaOffsetFrame
extends PDFMediaOffset
{
    /**
     * Private so that instances come only from newInstance or getInstance; it just passes the
     * object to the parent wrapper.
     */
    private PDFMediaOffsetFrame(
        final CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFMediaOffsetFrame newInstance(
        final PDFDocument document,
        final int frame)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // The dictionary is created first because the init and set steps below write into the
        // wrapper built around it.
        final CosDictionary dict = PDFCosObject.newCosDictionary(document);
        final PDFMediaOffsetFrame instance = new PDFMediaOffsetFrame(dict);
        instance.initType();
        instance.initSubtype();
        // The subtype value and the frame key are both spelled F, but they sit under different
        // keys, S and F, so this call does not overwrite the subtype.
        instance.setFrame(frame);
        return instance;
    }

    public static PDFMediaOffsetFrame getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        PDFMediaOffsetFrame instance = null;

        // When checkNullCosObject returns null, no wrapper is built and the method returns null.
        if(PDFCosObject.checkNullCosObject(cosObject) != null)
        {
            // A new wrapper is made only when this cache lookup returns null.
            instance = PDFCosObject.getCachedInstance(cosObject,
                PDFMediaOffsetFrame.class);

            if(instance == null)
            {
                instance = new PDFMediaOffsetFrame(cosObject);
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
        // Subtype F marks the offset as frame-based; the marker and time variants write M and T
        // under the same S key.
        setDictionaryNameValue(ASName.k_S,
            ASName.k_F);
    }

    @Override
    public ASName requireSubtype()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        final ASName value = getDictionaryNameValue(ASName.k_S);

        // Unlike getSubtype, which hands back whatever the lookup gives, a missing S is reported
        // as an invalid document.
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
    // F (required, integer)
    //----------------------------------

    public int getFrame()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return getDictionaryIntValue(ASName.k_F);
    }

    public void setFrame(int value)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryIntValue(ASName.k_F,
            value);
    }

    public int requireFrame()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // This default is never returned as it stands, because the else branch below throws.
        int value = 0;

        final CosObject cosObject = getDictionaryCosObjectValue(ASName.k_F);

        // If the lookup yields null, the instanceof test fails as well, so a missing F and a
        // non-numeric F both throw; a numeric F of 12 returns 12 through intValue.
        if(cosObject instanceof CosNumeric)
            value = ((CosNumeric)cosObject).intValue();
        else
            throw new PDFInvalidDocumentException("Unable to get Frame.");

        return value;
    }

    public boolean hasFrame()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Reports only whether F is present, so callers can test for it before calling
        // requireFrame and avoid the exception.
        return dictionaryContains(ASName.k_F);
    }
}
