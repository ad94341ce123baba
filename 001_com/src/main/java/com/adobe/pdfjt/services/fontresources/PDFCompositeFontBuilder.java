/*
 * Turns a font-engine font description and a stream of glyph IDs into a PDF Type0 composite font
 * with Identity-H encoding and one CIDFontType0 descendant. buildFonts is the entry point, and the
 * list passed to it holds state between calls. When the list is empty, buildFonts creates the
 * Type0 dictionary, its encoding and its descendant font, then appends it. The descendant gets
 * CIDSystemInfo from the font's ROS, a font descriptor, a default width of 1000 and a width array
 * built from the glyphs. On later calls buildFonts only adds the new glyphs' widths to the first
 * list entry, so that entry must be a PDFFontType0 with a descendant font.
 */
package com.adobe.pdfjt.services.fontresources;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.fontengine.font.ROS;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.GlyphIDHolder;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFontWidths;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDSystemInfo;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.PDFType0FontEncoding;

import java.util.Iterator;
import java.util.List;

/**
 * Creates an instance of a PDF Type0 Font based on the font description.
 *
 */
public class PDFCompositeFontBuilder
    extends PDFFontBuilder
{

    /**
     * Constructor that requires a PDF Document.
     * @param doc
     */
    public PDFCompositeFontBuilder(final PDFDocument doc)
    {
        super(doc);
    }

    /**
     * @param glyphList
     * @param fontWrapper
     * @param aPDFFontList
     * @throws InvalidFontException
     * @throws UnsupportedFontException
     * @throws FontLoadingException
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     * @see com.adobe.pdfjt.services.fontresources.PDFFontBuilder#buildFonts(java.util.Iterator, com.adobe.fontengine.font.Font, java.util.List)
     */
    @Override
    public void buildFonts(final Iterator<GlyphIDHolder> glyphList,
        final Font fontWrapper,
        final List<PDFFont> aPDFFontList)
        throws InvalidFontException, UnsupportedFontException,
               FontLoadingException, PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        final PDFFontDescription fontDescription = fontWrapper.getPDFFontDescription();
        // An empty list means no font has yet been built for this description.
        if (aPDFFontList.size() == 0)
        {
            final ASName fontName =
                ASName.create(fontDescription.getPostscriptName());
            // The cast relies on newInstance returning a Type0 font; the same PostScript name is
            // used again below as BaseFont.
            final PDFFontType0 aFont = (PDFFontType0) PDFFontType0.newInstance(pdfDocument, fontName);
            aFont.setEncoding(buildEncoding());
            // The glyph iterator goes to the descendant builder, whose width array is filled from
            // these glyph IDs.
            aFont.setDescendantFont(buildDescendantFont(fontName, fontDescription, glyphList));
            aFont.setBaseFont(ASName.create(fontDescription.getPostscriptName()));
            aPDFFontList.add(aFont);
        } else {
            // Only one font is built per font description, so the widths
            // are added to the descendant font of the first entry.
            final PDFFontType0 aFont =
                (PDFFontType0) aPDFFontList.get(0);
            // New widths are merged into the existing W array against the descendant's existing
            // DW, which is 1000 when the font was built here.
            final PDFCIDFont descendantFont = aFont.getDescendantFont();
            final PDFCIDFontWidths theWidthsFragment = descendantFont.getW();
            theWidthsFragment.buildWidths(glyphList, fontDescription, descendantFont.getDW());
        }
    }

    private PDFCIDSystemInfo buildSystemInfo(
        final PDFFontDescription fontDescription)
        throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException, UnsupportedFontException, InvalidFontException,
        FontLoadingException
    {
        // Registry, ordering and supplement are copied unchanged from the font's ROS into the
        // CIDSystemInfo dictionary.
        final ROS ros = fontDescription.getROS();
        final ASString registry = new ASString(ros.registry);
        final ASString ordering = new ASString(ros.ordering);
        final int supplement = ros.supplement;
        return PDFCIDSystemInfo.newInstance(pdfDocument, registry,
            ordering, supplement);
    }

    private ASName identityEncodingName()
    {
        // Identity-H is the standard horizontal CMap in which each two-byte code is used directly
        // as the CID.
        return ASName.k_Identity_H;
    }

    private PDFType0FontEncoding buildEncoding()
        throws PDFInvalidDocumentException
    {
        return PDFType0FontEncoding.newInstance(pdfDocument,
            identityEncodingName());
    }

    private PDFCIDFont buildDescendantFont(final ASName fontName,
        final PDFFontDescription fontDescription,
        final Iterator<GlyphIDHolder> glyphs)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, InvalidFontException,
               UnsupportedFontException, FontLoadingException,
               PDFInvalidParameterException
    {
        // The descendant is always created with subtype CIDFontType0 and named by the PostScript
        // name; fontName is used only for the descriptor.
        final PDFCIDFont aFont =
            PDFCIDFont.newInstance(pdfDocument, ASName.create(
                fontDescription.getPostscriptName()), ASName.k_CIDFontType0);
        // DW must be set before buildWidths below, because that call reads it back through getDW.
        aFont.setDW(1000);
        aFont.setCIDSystemInfo(buildSystemInfo(fontDescription));
        aFont.setFontDescriptor(PDFFontDescriptor.newInstance(pdfDocument, fontName,
            fontDescription));
        final PDFCIDFontWidths widths =
            PDFCIDFontWidths.newInstance(pdfDocument);
        widths.buildWidths(glyphs, fontDescription, aFont.getDW());
        // The width array is attached only after it has been filled from the glyphs.
        aFont.setW(widths);
        return aFont;
    }
}
