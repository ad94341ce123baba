/*
 * Base report for redacted resources, plus a factory that turns a resource container into a
 * report. Only fonts are recognized: getInstance returns a RedactedResourceFontInfo for a PDFFont
 * and null for any other object. Callers must therefore handle a null result for images, patterns
 * and the rest.
 */
package com.adobe.pdfjt.services.redaction.handler;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosObjectContainer;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;

/**
 * A RedactedResourceInfo that gets reported back when a resource object is redacted.
 * 
 *
 */
public class RedactedResourceInfo extends RedactedObjectInfo
{
    protected RedactedResourceInfo(int pageNumber, RedactedObjectType redactedObjectType, int objectNumber)
    {
        super(pageNumber, redactedObjectType, objectNumber);
    }
    
    public static RedactedResourceInfo getInstance(PDFCosObjectContainer object, int pageNumber) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException{
        PDFCosObject cosObj =  object.getPDFCosObject();
        
        // A font is reported with its subtype, with its base font as the name, and as fully
        // redacted. The object number is taken from the font's underlying COS object.
        if (cosObj instanceof PDFFont)
        {
            PDFFont resourceFont = (PDFFont)cosObj;
            return new RedactedResourceFontInfo(pageNumber, resourceFont.getSubtype(), resourceFont.getBaseFont(), true, resourceFont.getCosObject().getObjNum());
        }
        
        return null;
    }

}
