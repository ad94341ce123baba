/*
 * Wraps a signature's Prop_Build dictionary. Each getter reads one entry and wraps it in its typed
 * build-data class through that class's getInstance, so an entry that is absent or null becomes
 * null. Each setter stores the given wrapper under the matching key. newInstance and the
 * build-data newInstance methods produce empty direct dictionaries that can be filled and then
 * attached through these setters.
 */
package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * A signature's build properties (Prop_Build): the build data of the signature handler
 * (Filter), of the public-key security handler (PubSec), of the application (App) and of the
 * signature quality checks (SigQ).
 */
public class PDFBuildProp extends PDFCosDictionary
{
    /**
     * One key per build-data kind; the getter and setter for each key use the same constant.
     */
    private static final ASName k_Filter = ASName.create("Filter");
    private static final ASName k_PubSec = ASName.create("PubSec");
    private static final ASName k_App = ASName.create("App");
    private static final ASName k_SigQ = ASName.create("SigQ");

    private PDFBuildProp(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFBuildProp getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        // Whatever checkNullCosObject treats as null gives null, not an empty wrapper.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // An existing cached wrapper is reused; otherwise a new one is built for the dictionary.
        PDFBuildProp prop = PDFCosObject.getCachedInstance(cosObject, PDFBuildProp.class);
        if (prop == null)
        {
            prop = new PDFBuildProp(cosObject);
        }
        return prop;
    }

    /**
     * A new direct dictionary.
     */
    public static PDFBuildProp newInstance(PDFDocument document)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The dictionary is direct and belongs to the document, but no entry refers to it until it
        // is stored somewhere.
        CosDictionary dict = PDFCosObject.newCosDirectDictionary(document);
        return new PDFBuildProp(dict);
    }

    public PDFFilterBuildData getFilterDict() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The stored object is passed straight to the typed getInstance, so an absent entry gives
        // null.
        return PDFFilterBuildData.getInstance(getDictionaryCosObjectValue(k_Filter));
    }

    public void setFilterDict(PDFFilterBuildData data) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Replaces any Filter build data already there.
        setDictionaryValue(k_Filter, data);
    }

    public PDFPubSecBuildData getPubSecDict() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFPubSecBuildData.getInstance(getDictionaryCosObjectValue(k_PubSec));
    }

    public void setPubSecDict(PDFPubSecBuildData data) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(k_PubSec, data);
    }

    public PDFAppBuildData getAppDict() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFAppBuildData.getInstance(getDictionaryCosObjectValue(k_App));
    }

    public void setAppDict(PDFAppBuildData data) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(k_App, data);
    }

    public PDFSigQBuildData getSigQDict() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFSigQBuildData.getInstance(getDictionaryCosObjectValue(k_SigQ));
    }

    public void setSigQDict(PDFSigQBuildData data) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(k_SigQ, data);
    }
}
