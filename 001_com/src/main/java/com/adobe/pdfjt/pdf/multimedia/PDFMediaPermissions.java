/*
 * Wraps a media permissions dictionary. newInstance creates a dictionary for the document and
 * writes only Type as MediaPermissions; getInstance wraps an existing object and reuses a cached
 * wrapper when the cache holds one. The single optional string entry TF is read with
 * getTempFileAcceptable and written through either of two setter overloads, one for ASString and
 * one for raw bytes.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFMediaPermissions
extends PDFCosDictionary
{
    /**
     * Private so that construction goes only through the two static factories.
     */
    private PDFMediaPermissions(
        final CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFMediaPermissions newInstance(
        final PDFDocument document)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        final CosDictionary dict = PDFCosObject.newCosDictionary(document);
        final PDFMediaPermissions instance = new PDFMediaPermissions(dict);
        // Type is the only key written at creation, so a new permissions dictionary starts with no
        // TF entry.
        instance.initType();
        return instance;
    }

    public static PDFMediaPermissions getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        PDFMediaPermissions instance = null;

        // A null result skips wrapping, and the method returns null.
        if(PDFCosObject.checkNullCosObject(cosObject) != null)
        {
            // A new wrapper is built only when this cache lookup returns null.
            instance = PDFCosObject.getCachedInstance(
                cosObject, PDFMediaPermissions.class);

            if(instance == null)
            {
                instance = new PDFMediaPermissions(cosObject);
            }
        }

        return instance;
    }

    //----------------------------------
    // Type (optional, name)
    //----------------------------------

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
            ASName.k_MediaPermissions);
    }

    public boolean hasType()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_Type);
    }

    //----------------------------------
    // TF (optional, string)
    //----------------------------------

    public ASString getTempFileAcceptable()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Returns the lookup result directly; hasTempFileAcceptable tells an absent key apart from
        // a present one.
        return getDictionaryStringValue(ASName.k_TF);
    }

    public void setTempFileAcceptable(ASString tf)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        // TF is optional, so unlike the required marker setter this one has no null check; what a
        // null does is left to the inherited setter.
        setDictionaryASStringValue(ASName.k_TF, tf);
    }

    public void setTempFileAcceptable(byte[] tf)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        // Byte-array form that stores raw bytes through setDictionaryByteArrayValue under the same
        // TF key.
        setDictionaryByteArrayValue(ASName.k_TF, tf);
    }

    public boolean hasTempFileAcceptable()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_TF);
    }
}
