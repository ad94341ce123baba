/*
 * TextRun variant that TextRedactor uses to measure the glyphs of one show-text string or array.
 * Both constructors pass false as the base class's last flag. For Type0 fonts, char codes come
 * from PDFFontUtils.getCharCodes with fixed extra flags instead of from the base lookup.
 * processOnlyCharacterPosition answers true for every run of this class.
 */
package com.adobe.pdfjt.services.redaction.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.processor.GState;
import com.adobe.pdfjt.pdf.content.processor.TextRun;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;

import java.util.List;

final class RedactionTextRun extends TextRun
{
    RedactionTextRun(ASString aSString, ASMatrix aSMatrix, GState gstate, PDFDocument document)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(aSString, aSMatrix, gstate, document, false);
    }

    RedactionTextRun(ASArray textArray, ASMatrix aSMatrix, GState gstate, PDFDocument document)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(textArray, aSMatrix, gstate, document, false);
    }

    @Override
    public List getCharCodesFromFont(byte[] aSByteArray, boolean isVertical)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Type0 fonts read codes through a CMap, and those codes can be multi-byte, so they go
        // through PDFFontUtils; every other font uses the base split.
        if (this.font instanceof PDFFontType0)
        {
            return PDFFontUtils.getCharCodes(aSByteArray, isVertical, false, (PDFFontType0) font, true);
        }
        return super.getCharCodesFromFont(aSByteArray, isVertical);
    }

    @Override
    public boolean processOnlyCharacterPosition()
    {
        return true;
    }
}
