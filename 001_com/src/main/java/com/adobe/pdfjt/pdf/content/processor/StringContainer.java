package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASString;

import java.util.List;

/**
 * Gives one shown string in two forms, the bytes as encoded in the content stream and the Unicode
 * text, plus its bounding quads at minimum and maximum bounds.
 */
public interface StringContainer
{
    /**
    * Return the content-stream encoded string.
    */
    public ASString getEncodedString();

    /**
    * Return the unicode string.
    */
    public String getUnicodeString() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

    /**
    * Return the list of min-bound bounding quads
    */
    public List getBoundingQuadsMin() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

    /**
    * Return the list of max-bound bounding quads
    */
    public List getBoundingQuadsMax() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;
}
