/*
 * Wraps a media offset dictionary that gives a position by a named marker string. newInstance
 * first rejects a null marker, then creates a dictionary for the document and writes Type as
 * MediaOffset, subtype S as the name M, and the marker under the key M. getInstance wraps an
 * existing object and reuses a cached wrapper when there is one. Because M is treated as required,
 * both setters refuse null, so this class offers no way to remove the marker once it is set.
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
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFMediaOffsetMarker
extends PDFMediaOffset
{
    /**
     * Private so that construction goes only through the two static factories.
     */
    private PDFMediaOffsetMarker(
        final CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFMediaOffsetMarker newInstance(
        final PDFDocument document,
        final ASString marker)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        // The check runs before any dictionary is created, so a null marker throws before any init
        // step runs.
        if (marker == null)
        {
            throw new PDFInvalidParameterException(
                "Marker is required when creating newInstance of " +
                "PDFMediaOffsetMarker.");
        }

        final CosDictionary dict = PDFCosObject.newCosDictionary(document);
        final PDFMediaOffsetMarker instance = new PDFMediaOffsetMarker(dict);
        // Type and subtype are written before the marker; setMarker would throw on null, but the
        // check above has already excluded that.
        instance.initType();
        instance.initSubtype();
        instance.setMarker(marker);

        return instance;
    }

    public static PDFMediaOffsetMarker getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        PDFMediaOffsetMarker instance = null;

        // A null result here skips wrapping, and the method returns null instead of throwing.
        if(PDFCosObject.checkNullCosObject(cosObject) != null)
        {
            // A new wrapper is constructed only when this lookup finds no cached one.
            instance = PDFCosObject.getCachedInstance(
                cosObject, PDFMediaOffsetMarker.class);

            if(instance == null)
            {
                instance = new PDFMediaOffsetMarker(cosObject);
            }
        }

        return instance;
    }

    public ASString getMarker()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Gives back the lookup result as it is, so a missing M can come back as null;
        // requireMarker throws in that case instead.
        return getDictionaryStringValue(ASName.k_M);
    }

    public void setMarker(
        final ASString marker)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        // Null is refused rather than treated as a removal, because M is required in this
        // dictionary.
        if (marker == null)
        {
            throw new PDFInvalidParameterException(
                "Marker is a required key therefore cannot be removed.");
        }
        else
        {
            setDictionaryASStringValue(ASName.k_M, marker);
        }
    }

    /**
     * Byte-array overload that stores the raw bytes through setDictionaryByteArrayValue, with the
     * same rule against null as the ASString form.
     */
    public void setMarker(
        final byte[] marker)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        if (marker == null)
        {
            throw new PDFInvalidParameterException(
                "Marker is a required key therefore cannot be removed.");
        }
        else
        {
            setDictionaryByteArrayValue(ASName.k_M, marker);
        }
    }

    public ASString requireMarker()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        final ASString marker = getDictionaryStringValue(ASName.k_M);

        // A missing marker means the dictionary is malformed, so this throws an invalid-document
        // exception rather than a parameter exception.
        if (marker == null)
        {
            throw new PDFInvalidDocumentException("Could not get Marker");
        }
        else
        {
            return marker;
        }
    }

    public boolean hasMarker()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_M);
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
        // Subtype M marks the offset as marker-based; here M is the value stored under S, and it
        // is not the marker key itself.
        setDictionaryNameValue(ASName.k_S,
            ASName.k_M);
    }

    @Override
    public ASName requireSubtype()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        final ASName value = getDictionaryNameValue(ASName.k_S);

        // Like requireMarker, this turns a missing required key into an invalid-document
        // exception.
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
}
