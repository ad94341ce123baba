package com.adobe.pdfjt.services.pdfa.common;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFontWidths;

/**
 * Width holder for Type 0 fonts that compares the CID widths of the source font with those of its
 * subset.
 */
public class CharacterWidthHolderType0Font implements CharacterWidthHolder {

    // Font width initial
    private PDFCIDFontWidths sourceWidths;
    // Font width in Font subset
    private PDFCIDFontWidths targetWidths;

    /**
     * Calculates the difference between the initial width and the subset width.
     *
     * @param charCode charcode for which calculation is to be done.
     * @return widthDifference, 0 if the widths have not been assigned
     */
    @Override
    public int getWidthDifference(int charCode) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (sourceWidths == null || targetWidths == null) {
            return 0;
        } else {
            // Widths may be fractional, and the cast truncates toward zero: 500.7 minus 500 gives
            // 0, so no compensation is added.
            return (int) (sourceWidths.getWidth(charCode) - targetWidths.getWidth(charCode));
        }
    }

    /**
     * Assigns the PDFCIDFontWidths  corresponding to a Type 0 font. Until this method is called,
     * getWidthDifference() returns 0.
     * @param sourceWidth
     * @param targetWidth
     */
    public void setPdfCIDFontWidths(PDFCIDFontWidths sourceWidth, PDFCIDFontWidths targetWidth) {
        // Either argument may be null, and getWidthDifference then keeps returning 0.
        this.sourceWidths = sourceWidth;
        this.targetWidths = targetWidth;
    }
}
