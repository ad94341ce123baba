/*
 * Common type of tiling and shading patterns. It declares getPDFCosObject with a PDFCosDictionary
 * result, so callers can read pattern entries without a cast.
 */
package com.adobe.pdfjt.pdf.graphics.patterns;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObjectContainer;

/**
 * A pattern: a tiling pattern (PatternType 1, a stream) or a shading pattern (PatternType 2, a
 * dictionary).
 */
public interface PDFPattern extends PDFCosObjectContainer
{
    /**
     * The pattern dictionary (for a tiling pattern, the stream dictionary).
     */
    PDFCosDictionary getPDFCosObject();

    /**
     * The PatternType entry, which PDFPatternFactory accepts only as 1 or 2.
     */
    int getPatternType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;
}
