/*
 * Wraps a media play-parameters dictionary that groups three optional sub-entries: the player list
 * PL, the best-effort parameters BE and the must-honor parameters MH. newInstance creates a
 * dictionary for the document and writes only Type as MediaPlayParams, so each sub-entry starts
 * out absent. getInstance wraps an existing object, reusing a cached wrapper when one exists. Each
 * sub-entry has a getter, a setter and a has-check; each getter wraps the raw stored object
 * through its type's getInstance, and each setter stores the given wrapper as it is.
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

public class PDFMediaPlayParams
extends PDFCosDictionary
{
    /**
     * Private so that instances are created only through the two factories.
     */
    private PDFMediaPlayParams (
        final CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFMediaPlayParams newInstance(
        final PDFDocument document)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        final CosDictionary dict = PDFCosObject.newCosDictionary(document);
        final PDFMediaPlayParams instance = new PDFMediaPlayParams(dict);
        // Type is the only key written at creation; PL, BE and MH must be set afterwards if they
        // are needed.
        instance.initType();
        return instance;
    }

    public static PDFMediaPlayParams getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        PDFMediaPlayParams instance = null;

        // When checkNullCosObject returns null, no wrapper is made and null is returned.
        if(PDFCosObject.checkNullCosObject(cosObject) != null)
        {
            // Falls back to a new wrapper only when the cache returns none for this object.
            instance = PDFCosObject.getCachedInstance(
                cosObject, PDFMediaPlayParams.class);

            if(instance == null)
            {
                instance = new PDFMediaPlayParams(cosObject);
            }
        }

        return instance;
    }

    //----------------------------------
    // PL (optional, mediaPlayers)
    //----------------------------------

    public PDFMediaPlayers getPL()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Passes the raw PL object to PDFMediaPlayers.getInstance, so what comes back for an
        // absent key depends on that factory.
        return PDFMediaPlayers.getInstance(
                    getDictionaryCosObjectValue(ASName.k_PL));
    }

    public void setPL(
        final PDFMediaPlayers value)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        // PL is optional, so there is no null check; the wrapper is handed straight to the
        // inherited setter.
        setDictionaryValue(ASName.k_PL,
            value);
    }

    public boolean hasPL()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_PL);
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
            ASName.k_MediaPlayParams);
    }

    public boolean hasType()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_Type);
    }

    //----------------------------------
    // BE (optional, Best EffortMediaPlayParams)
    //----------------------------------

    public PDFBestEffortMediaPlayParams getBE()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Same pattern as getPL: the raw BE entry is wrapped through
        // PDFBestEffortMediaPlayParams.getInstance.
        return PDFBestEffortMediaPlayParams.getInstance(
                    getDictionaryCosObjectValue(ASName.k_BE));
    }

    public void setBE(
        final PDFBestEffortMediaPlayParams value)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        // Stores the given best-effort wrapper under BE without checking it first.
        setDictionaryValue(ASName.k_BE,
            value);
    }

    public boolean hasBE()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_BE);
    }

    //----------------------------------
    // MH (optional, mustHonor MediaPlayParams)
    //----------------------------------

    public PDFMustHonorMediaPlayParams getMH()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // The raw MH entry is wrapped through PDFMustHonorMediaPlayParams.getInstance, in the same
        // way as BE.
        return PDFMustHonorMediaPlayParams.getInstance(
                    getDictionaryCosObjectValue(ASName.k_MH));
    }

    public void setMH(
        final PDFMustHonorMediaPlayParams value)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        // Stores the given must-honor wrapper under MH with no null check, because MH is optional.
        setDictionaryValue(ASName.k_MH,
            value);
    }

    public boolean hasMH()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Only reports whether MH is present, so an absent key can be told apart from a wrapped
        // result.
        return dictionaryContains(ASName.k_MH);
    }


}
