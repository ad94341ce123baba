/*
 * Wraps a navigation node dictionary. getInstance reuses a cached wrapper for an existing object,
 * and newInstance makes a fresh dictionary in a document; the class has no accessors of its own
 * beyond those it inherits.
 */
package com.adobe.pdfjt.pdf.interactive.navigation;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * A navigation node (Type NavNode) of a presentation sequence.
 */
public class PDFNavNode extends PDFCosDictionary
{
    /**
     * Private, so wrappers come only from getInstance or newInstance.
     */
    private PDFNavNode(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFNavNode getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // A cache hit returns the wrapper made before; only a miss builds a new one.
        PDFNavNode instance = PDFCosObject.getCachedInstance(cosObject, PDFNavNode.class);
        if (instance == null)
        {
            instance = new PDFNavNode(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty dictionary in the document.
     */
    public static PDFNavNode newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // No Type entry is written here, unlike the collection dictionaries, so the node stays
        // empty until the caller fills it.
        return new PDFNavNode(PDFCosObject.newCosDictionary(pdfDocument));
    }
}
