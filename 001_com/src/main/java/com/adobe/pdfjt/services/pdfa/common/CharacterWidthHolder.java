package com.adobe.pdfjt.services.pdfa.common;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

/**
 * Holds the glyph widths of a font before and after it was changed (embedded or
 * subset), so that text can be shifted to keep its layout.
 */
public interface CharacterWidthHolder {

    /**
     * The width of the character before the change minus its width after, in glyph
     * space units; 0 when the character's width is not known on both sides.
     */
    public int getWidthDifference(int charCode) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;
}
