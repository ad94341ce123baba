/*
 * Wraps the App entry of the build properties, adding REx to the shared build-data accessors.
 * getInstance returns the cached wrapper for a dictionary if there is one and otherwise wraps it
 * anew. newInstance makes an empty direct dictionary that is stored only once passed to a setter.
 */
package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The build data of the application that made a signature (App of Prop_Build), with the
 * revision also as text (REx).
 */
public class PDFAppBuildData extends PDFBuildData
{
    private static final ASName k_REx = ASName.create("REx");

    private PDFAppBuildData(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFAppBuildData getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        // Whatever checkNullCosObject treats as null gives null rather than a wrapper.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFAppBuildData data = PDFCosObject.getCachedInstance(cosObject, PDFAppBuildData.class);
        if (data == null)
        {
            data = new PDFAppBuildData(cosObject);
        }
        return data;
    }

    /**
     * A new direct dictionary.
     */
    public static PDFAppBuildData newInstance(PDFDocument document)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary dict = PDFCosObject.newCosDirectDictionary(document);
        return new PDFAppBuildData(dict);
    }

    /**
     * The revision as text, or null.
     */
    public String getREx() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The revision is read as a text string, and an absent entry gives null.
        return getDictionaryTextStringValue(k_REx);
    }
}
