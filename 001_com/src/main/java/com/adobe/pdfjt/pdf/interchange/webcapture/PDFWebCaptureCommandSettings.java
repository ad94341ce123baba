/*
 * Gives a typed handle on a COS dictionary of web capture command settings. It adds no keys of its
 * own and relies on the dictionary base class to read and write entries. getInstance wraps an
 * existing object and reuses a cached wrapper, while newInstance makes an empty dictionary for a
 * document.
 */
package com.adobe.pdfjt.pdf.interchange.webcapture;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * A web capture command settings dictionary: the settings used by a web capture command.
 */
public class PDFWebCaptureCommandSettings extends PDFCosDictionary
{
    /**
     * Private, so wrappers come only from the two factories below and getInstance can hand back
     * the cached one.
     */
    private PDFWebCaptureCommandSettings(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFWebCaptureCommandSettings getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFWebCaptureCommandSettings instance = PDFCosObject.getCachedInstance(cosObject, PDFWebCaptureCommandSettings.class);
        if (instance == null)
        {
            instance = new PDFWebCaptureCommandSettings(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty dictionary in the document.
     */
    public static PDFWebCaptureCommandSettings newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The new dictionary is created through pdfDocument and then wrapped, with no keys set.
        return new PDFWebCaptureCommandSettings(PDFCosObject.newCosDictionary(pdfDocument));
    }
}
