package com.adobe.pdfjt.services.fontresources;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.GlyphIDHolder;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;

import java.util.Iterator;
import java.util.List;

/**
 * This abstract class specifies the template to be followed in order to build a PDF representation of a font.
 * 
 */
public abstract class PDFFontBuilder
{
    /**
     * Document in which subclasses create every font object they build. It is set only by the
     * constructor. Implementations receive a glyph iterator, the source font and a result list.
     * PDFCompositeFontBuilder fills the list when it is empty and otherwise extends its first
     * entry.
     */
    protected PDFDocument pdfDocument;

    /**
     * The constructor requires a reference to a PDF Document to use when building a font
     * 
     * @param doc
     */
    public PDFFontBuilder(final PDFDocument doc)
    {
        // Stored as given and not checked for null.
        pdfDocument = doc;
    }

    /**
     * @param glyphs
     * @param font
     * @param retList
     * @throws InvalidFontException
     * @throws UnsupportedFontException
     * @throws FontLoadingException
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     * @throws PDFUnableToCompleteOperationException
     */
    public abstract void buildFonts(Iterator<GlyphIDHolder> glyphs,
        Font font,
        List<PDFFont> retList)
        throws InvalidFontException, UnsupportedFontException,
        FontLoadingException, PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException, PDFInvalidParameterException,
        PDFUnableToCompleteOperationException;
}
