package com.adobe.pdfjt.pdf.graphics.font.impl;

import com.adobe.agl.util.ULocale;
import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontException;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.fontengine.font.Subset;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.font.WrapperFontData;
import com.adobe.fontengine.font.cff.CFFFont;
import com.adobe.fontengine.font.cff.CIDKeyedFont;
import com.adobe.fontengine.font.cff.NameKeyedFont;
import com.adobe.fontengine.font.opentype.Cmap;
import com.adobe.fontengine.font.opentype.GlyphNames;
import com.adobe.fontengine.font.opentype.Hhea;
import com.adobe.fontengine.font.opentype.OpenTypeFont;
import com.adobe.fontengine.font.type1.Type1Font;
import com.adobe.fontengine.fontmanagement.FontResolutionPriority;
import com.adobe.fontengine.fontmanagement.postscript.PostscriptFontDescription;
import com.adobe.fontengine.inlineformatting.css20.CSS20Attribute;
import com.adobe.fontengine.inlineformatting.css20.CSS20FontSet;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.fontset.impl.PDFFontSetImpl;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.graphics.font.GlyphIDHolder;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFontWidths;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDSystemInfo;
import com.adobe.pdfjt.pdf.graphics.font.PDFCMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFCosFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontFile;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontTagRegistry;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType3;
import com.adobe.pdfjt.pdf.graphics.font.PDFSimpleFontEncoding;
import com.adobe.pdfjt.pdf.graphics.font.PDFToUnicodeCMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFType0FontEncoding;
import com.adobe.pdfjt.pdf.graphics.font.PDFWritingMode;
import com.adobe.pdfjt.pdf.graphics.font.encodings.MacRomanEncoding;
import com.adobe.pdfjt.pdf.graphics.font.encodings.StandardEncoding;
import com.adobe.pdfjt.services.fontresources.PDFFontListener;
import com.adobe.pdfjt.services.fontresources.PlaceHolderCompositeFontBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Static helpers that create and inspect PDF fonts from AFE fonts; the class is not instantiable.
 */
public class PDFFontUtils {

    /**
     * The seed mixes wall-clock and nanosecond time. AtomicLong lets concurrent callers each take
     * a distinct step.
     */
    private static AtomicLong      randomnessSeed = new AtomicLong(System.currentTimeMillis() ^ System.nanoTime());

    private PDFFontUtils() {}

    /**
     * Returns the {@link Locale} of the Arabic, Hebrew or Thai script for a character given as two bytes, high
     * byte first, or null if the character is in none of these scripts.
     * @param valueInUnicodes the character as two bytes, high byte first
     */
    public static Locale getLocaleFromUnicode(final byte[] valueInUnicodes)
    {
        Locale retVal = null;
        // Ranges: Arabic 0x0600–0x06FF, Hebrew 0x0590–0x05FF, Thai 0x0E00–0x0E7F. The Thai low
        // byte is compared as a signed byte, so 0x80–0xFF are excluded. Input of any other length
        // gives null.
        if (valueInUnicodes.length == 2) {
            // The second-byte test always holds, so any 0x06xx character counts as Arabic.
            if (valueInUnicodes[0] == (byte) 0x06 && ((valueInUnicodes[1] & 0xFF) >= 0x00 && (valueInUnicodes[1] & 0xFF) <= 0xFF)) {
                retVal = PDFFontSet.ARABIC;
            } else if (valueInUnicodes[0] == (byte) 0x05 && (valueInUnicodes[1] & 0xFF) >= 0x90 && (valueInUnicodes[1] & 0xFF) <=
                                                                                                                0xFF) {
                retVal = PDFFontSet.HEBREW;
            } else if (valueInUnicodes[0] == (byte) 0x0E && (valueInUnicodes[1] >= 0x00 && valueInUnicodes[1] <= 0x7F)) {
                retVal = PDFFontSet.THAI;
            }
        }

        return retVal;
    }

    /**
     * Returns the font data wrapped by a {@link WrapperFontData}, or the given font data itself.
     * 
     * @param fontData the font data, possibly wrapped
     * @return the unwrapped font data
     * @throws InvalidFontException
     * @throws UnsupportedFontException
     */
    public static FontData unwrapFontData(FontData fontData) throws
        InvalidFontException,
        UnsupportedFontException
    {
        if (fontData instanceof WrapperFontData) {
            return ((WrapperFontData) fontData).getFontData();
        }
        else {
            return fontData;
        }
    }

    /**
     * <p>
     * Create a {@link PDFFont} object for editing from a postscript font name that has already been registered
     * with the font set of the document options.
     * 
     * @param pdfDoc
     * @param fontName the postscript font name to be used to create the {@link PDFFont}.
     * @param embedded whether the font needs to be embedded in the {@link PDFFont}
     * @param subset passed on as the OpenType flag of {@link #createFontForEditing(PDFDocument, Font, boolean, boolean)}
     * 
     * @return a {@link PDFFont} object, or null if no font set is available or the font is not found.
     * 
     * @throws PDFInvalidDocumentException if the {@link PDFDocument} is in an invalid state.
     * @throws PDFIOException if an I/O error occurs.
     * @throws PDFSecurityException if the document's security settings don't allow the operation.
     * @throws PDFFontException if the font can't be created.
     */
    public static PDFFont createFontForEditting(
        final PDFDocument pdfDoc, 
        final String fontName,
        final boolean embedded, 
        final boolean subset) 
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException
    {

        PostscriptFontDescription fontDesc = new PostscriptFontDescription(fontName);
        PDFFontSetImpl fontset = (PDFFontSetImpl) pdfDoc.getCosDocument().getOptions().getFontSet();
        Font currentFont = null;
        if (fontset != null) {
            currentFont = fontset.getPSFont(fontDesc, PDFDocument.ROOT_LOCALE, false);
        }

        try {
            // With no font set, or a name not in it, the font is null and so is the result. subset
            // arrives as the OpenType flag, and the name is never tagged.
            return createFontForEditing(pdfDoc, currentFont, embedded, subset);
        } catch (PDFInvalidParameterException e) {
            throw new PDFInvalidDocumentException(e);
        }
    }

    /**
     * Create a {@link PDFFont} object for editing from a AFE {@link Font}.
     * 
     * @param pdfDoc a {@link PDFDocument} for in which this font will be added.
     * @param afeFont a {@link Font} instance from which data needs to be fetched to populate various
     *            {@link PDFFont} entries.
     * @param embedded whether the font needs to be embedded in the {@link PDFFont}
     * @param subset whether the font name gets a subset tag
     * @param break_cache whether the font program is embedded as OpenType
     * 
     * @return a {@link PDFFont} object, or null if no font is given.
     * 
     * @throws PDFInvalidDocumentException if the {@link PDFDocument} is in an invalid state.
     * @throws PDFIOException if an I/O error occurs.
     * @throws PDFSecurityException if the document's security settings don't allow the operation.
     * @throws PDFFontException if the font engine reports an error.
     * @throws PDFInvalidParameterException If a value is set to an entry in a dictionary which is not acceptable
     *             as per the PDF specification.
     */
    public static PDFFont createFontForEditing(
        final PDFDocument pdfDoc,
        final Font afeFont,
        final boolean embedded,
        final boolean subset,
        final boolean break_cache
        )
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFFontException,
            PDFInvalidParameterException
    {
        if(afeFont == null)
            return null;
        PDFFont pdff = null;
        
        try {
            // A font with a registry, ordering and supplement goes the CID route. embedded means
            // embed the program, subset means tag the name, and break_cache means embed as
            // OpenType.
            if (afeFont.getPDFFontDescription().getROS() != null) {
                pdff = createCIDFontForEditing(pdfDoc, afeFont, embedded, subset, break_cache);
            } else {
                pdff = createSimpleFontForEditing(pdfDoc, afeFont, embedded, subset, break_cache);
            }
        } catch (FontEngineException e) {
            throw new PDFFontException(e);
        }

        return pdff;
    }

    /**
     * Create a {@link PDFFont} object for editing from a AFE {@link Font}, without a subset tag in its name.
     * 
     * @param pdfDoc a {@link PDFDocument} for in which this font will be added.
     * @param afeFont a {@link Font} instance from which data needs to be fetched to populate various
     *            {@link PDFFont} entries.
     * @param embedded whether the font needs to be embedded in the {@link PDFFont}
     * @param subset whether the font program is embedded as OpenType
     * 
     * @return a {@link PDFFont} object, or null if no font is given.
     * 
     * @throws PDFInvalidDocumentException if the {@link PDFDocument} is in an invalid state.
     * @throws PDFIOException if an I/O error occurs.
     * @throws PDFSecurityException if the document's security settings don't allow the operation.
     * @throws PDFFontException if the font engine reports an error.
     * @throws PDFInvalidParameterException If a value is set to an entry in a dictionary which is not acceptable
     *             as per the PDF specification.
     */
    public static PDFFont createFontForEditing(
        final PDFDocument pdfDoc,
        final Font afeFont,
        final boolean embedded,
        final boolean subset)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFFontException,
            PDFInvalidParameterException
    {
    	// This overload never tags the name; the caller's subset flag selects the OpenType
    	// program.
    	return createFontForEditing(pdfDoc, afeFont, embedded, false, subset);        
    }

    /**
     * <p>
     * Create a {@link PDFFont} object for editing from CSS font attributes.
     * 
     * <p>
     * This method will transform CSS font specifications into a {@link Font} object, which will be used in turn
     * to create the {@link PDFFont}. Order of parameters within this method simulates the way CSS fonts are
     * specified.
     * 
     * @param cssFamily the font family name to be used in the CSS font attributes.
     * @param cssStyle the CSS style value to be used in the CSS font attributes.
     * @param cssWeight the CSS weight value to be used in the CSS font attributes.
     * @param cssSize the font size to be applied in the CSS font attributes.
     * @param locale the lang value to be applied, if any, in the CSS font attributes.
     * @param embedded whether the font needs to be embedded in the {@link PDFFont}
     * @param subset whether the font program is embedded as OpenType
     * 
     * @return a {@link PDFFont} object created from the CSS font attributes, or null if the font can't be
     *         found.
     * 
     * @throws FontException An exception which is thrown when there is a problem in loading a font.
     * @throws PDFFontException if the font engine reports an error.
     * @throws PDFConfigurationException if no font set is available via the document options.
     * @throws PDFInvalidDocumentException if the {@link PDFDocument} is in an invalid state.
     * @throws PDFIOException if an I/O error occurs.
     * @throws PDFSecurityException if the document's security settings don't allow the operation.
     * @throws PDFInvalidParameterException If a value is set to an entry in a dictionary which is not acceptable
     *             as per the PDF specification.
     */
    public static PDFFont createFontForEditing(
        final PDFDocument pdfDoc,
        final String cssFamily,
        final String cssStyle,
        final String cssWeight,
        final double cssSize,
        final Locale locale,
        final boolean embedded,
        final boolean subset) throws 
            FontException,
            PDFFontException, 
            PDFConfigurationException,
            PDFInvalidDocumentException, 
            PDFIOException, 
            PDFSecurityException, PDFInvalidParameterException
    {
        Font afeFont = findCssFont(pdfDoc, cssFamily, cssStyle, cssWeight, cssSize, locale);
        // A font the lookup doesn't find gives null here.
        return createFontForEditing(pdfDoc, afeFont, embedded, subset);

    }

    private static Font findCssFont(
        final PDFDocument pdfDoc,
        final String cssFamily,
        final String cssStyle,
        final String cssWeight,
        final double cssSize,
        final Locale locale) 
            throws FontException, PDFFontException, PDFConfigurationException
    {

        // Get the CSS fontset from the PDF fontset
        CSS20FontSet cssFontSet = null;
        final PDFFontSetImpl fontSet = getFontSet2(pdfDoc);
        if (fontSet != null) {
            cssFontSet = fontSet.getCSS20FontSet();
            // Fallback fonts are attached to the CSS font set before each lookup.
            cssFontSet.setFallbackFonts(fontSet.getFallbackFontSet());
        }

        if (cssFontSet == null) {
            throw new PDFConfigurationException("Null CSS Fontset encountered");
        }
        cssFontSet.setResolutionPriority(FontResolutionPriority.INTELLIGENT);

        // Create a AFE CSS attribute
        CSS20Attribute cssAttribute = new CSS20Attribute(
            new String[] {cssFamily},
            CSS20Attribute.CSSStyleValue.parse(cssStyle),
            CSS20Attribute.CSSVariantValue.NORMAL,
            CSS20Attribute.CSSStretchValue.NORMAL,
            CSS20Attribute.CSSWeightValue.parse(cssWeight),
            cssSize);

        Font font = cssFontSet.findFont(cssAttribute, ULocale.forLocale(locale));
        return font;
    }
    
    private static PDFFontSetImpl getFontSet2(final PDFDocument pdfDoc) throws PDFConfigurationException
    {
        PDFFontSet fSet = pdfDoc.getCosDocument().getOptions().getFontSet();
        if (fSet == null) {
            throw new PDFConfigurationException("Fontset not available via the Document Open Options");
        }
        return (PDFFontSetImpl)fSet;
    }

    /**
     * Computes the next randomness value for subset font tags.
     * <p>
     * Tags generated from these values are not guaranteed to be unique within a document or a collection of
     * documents.
     * 
     * @return next {@code long} to use as randomness.
     * @see PDFFontUtils#generateSubsetFontName(Object, String)
     * @see PDFFontTagRegistry#createFontASName(PDFFontDescription, boolean)
     * @deprecated use {@linkplain PDFFontTagRegistry#createFontASName(PDFFontDescription, boolean)}
     */
    @Deprecated
    public static long nextSubsetRandomness()
    {
        // SplitMix64 algorithm
        final long seed = randomnessSeed.addAndGet(0x9E3779B97F4A7C15L);

        // Each call advances the shared seed by a fixed step and then mixes it. The three
        // shift-and-multiply steps and their constants belong together.
        long z = seed;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z = z ^ (z >>> 31);

        return z;
    }

    /**
     * Creates a font name from a font description: the postscript name of the font, prefixed with a subset tag
     * if requested.
     * 
     * @param font the AFE font description.
     * @param prefix whether a subset tag is added in front of the postscript name.
     * 
     * @return the font name as an {@link ASName} object.
     * @deprecated use {@linkplain PDFFontTagRegistry#createFontASName(PDFFontDescription, boolean)}
     */
    @Deprecated
    public static ASName createFontASName(final PDFFontDescription font, final boolean prefix)
        throws InvalidFontException, UnsupportedFontException
    {
        String postscriptName = font.getPostscriptName();

        ASName fontName;
        if (prefix) {
            // Creating the subset font name
            final long rand = nextSubsetRandomness();
            fontName = generateSubsetFontName(Long.valueOf(rand), postscriptName);
        } else {
            fontName = ASName.create(font.getPostscriptName());
        }
        return fontName;
    }

    /**
     * Create a {@link PDFFontSimple} (subtype /TrueType or /Type1) for editing from a {@link Font}.
     * 
     * <p>
     * A font descriptor is created from the font. Non-symbolic fonts get WinAnsiEncoding. The font program is
     * embedded with the FlateDecode filter if requested, and the widths of the character codes 32 to 255 are
     * built.
     * 
     * @param pdfDoc the document the font is created in.
     * @param font a {@link Font} object, this object will contain all the font related properties.
     * @param prefixName whether the font program is embedded.
     * @param liteFont whether the font name gets a subset tag.
     * @param openTypeFont whether the font program is embedded as OpenType instead of Type1C.
     * @return the new font.
     * @throws PDFInvalidDocumentException If the Document is pointing to a wrong root.
     * @throws PDFIOException If there are any exception while doing IO.
     * @throws PDFSecurityException In case the document has any security settings, that doesn't allow the
     *             processing of the request.
     * @throws PDFFontException If there is an unspecified font error.
     * 
     * @throws PDFInvalidParameterException If a value is set to an entry in a dictionary which is not acceptable
     *             as per the PDF specification.
     * 
     */
    private static PDFFont createSimpleFontForEditing(
        final PDFDocument pdfDoc,
        final Font font,
        final boolean prefixName,
        final boolean liteFont,
        final boolean openTypeFont)
            throws FontEngineException,
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFFontException, PDFInvalidParameterException
    {
        // Obtain the PDF Font Description.
        PDFFontDescription afeDescription = font.getPDFFontDescription();

        // First piece we need is the font name, closely followed by the sub type
        // of the font.
        ASName fontASName = PDFFontTagRegistry.getInstance(pdfDoc).createFontASName(afeDescription, liteFont);
        ASName fontSubtype = null;

        if (afeDescription.pdfFontIsTrueType()) {
            fontSubtype = ASName.create("TrueType");
        } else {
            fontSubtype = ASName.create("Type1");
        }

        PDFFontSimple retfont = PDFFontSimple.newInstance(pdfDoc, fontASName, fontSubtype);

        PDFFontDescriptor descriptor = PDFFontDescriptor.newInstance(pdfDoc, fontASName, afeDescription,
                                                                     getFontHorizontalHeader(font));

        // non-symbolic fonts get WinAnsiEncoding
        if ((descriptor.getFlags() & PDFFontDescriptor.kNonsymbolic) != 0) {
            PDFSimpleFontEncoding encoding;
            encoding = PDFSimpleFontEncoding.newInstance(pdfDoc, ASName.k_WinAnsiEncoding);
            retfont.setEncoding(encoding);
        }

        if (prefixName) { // embed the font program
            // fontFile may be null, and the font is then created without an embedded program.
            PDFFontFile fontFile = PDFFontFile.newInstance(pdfDoc, openTypeFont, font);

            if (fontFile != null) {
                // add the flate filter
                PDFFilterFlate flatefilter = PDFFilterFlate.newInstance(pdfDoc, null);
                fontFile.setFilter(flatefilter);

                if (afeDescription.pdfFontIsTrueType()) {
                    descriptor.setFontFile2(fontFile);

                    // Length1 is taken from the program stream. The stream is closed even when
                    // reading the length fails, and a failed close also throws.
                    InputByteStream inputStream = fontFile.getStream();
                    long length = 0;
                    try {
                        length = inputStream.length();
                    } catch (IOException e) {
                        throw new PDFIOException(e);
                    } finally {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            throw new PDFIOException(e);
                        }
                    }
                    fontFile.setLength1(length);
                } else {
                	try {
                        // A failure to set the subtype is ignored, and the file is still attached
                        // as FontFile3.
                        fontFile.setEmbeddedFontType(openTypeFont ? PDFFontFile.EmbeddedFontType.OpenType
                                : PDFFontFile.EmbeddedFontType.Type1C);
                    } catch (PDFInvalidParameterException e) {
                        // ignored
                    }
                    descriptor.setFontFile3(fontFile);
                }
            }
        }

        retfont.setFontDescriptor(descriptor);

        // Resetting AFE font
        retfont.resetAFEFont();

        // Widths are built for codes 32 through 255.
        retfont.buildWidths(32, 255, font);

        return retfont;
    }

    /**
     * Create a {@link PDFFontType0} for editing from a {@link Font} that has a registry, ordering and supplement.
     * The descendant font is a CIDFontType0 font and the encoding is UniJIS-UTF16-H.
     * 
     * @param pdfDoc the document the font is created in.
     * @param font the AFE font object.
     * @param prefixName whether the font program is embedded.
     * @param liteFont whether the font name gets a subset tag.
     * @param openTypeFont whether the font program is embedded as OpenType instead of CIDFontType0C.
     * @return the new Type0 font.
     */
    private static PDFFont createCIDFontForEditing(
        final PDFDocument pdfDoc,
        final Font font,
        final boolean prefixName,
        final boolean liteFont,
        final boolean openTypeFont)
            throws FontEngineException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFFontException, PDFInvalidParameterException
    {
        PDFFontDescription afeDescription = font.getPDFFontDescription();

        // First piece we need is the font name, closely followed by the sub type
        // of the font.
        ASName fontASName = PDFFontTagRegistry.getInstance(pdfDoc).createFontASName(afeDescription, liteFont);
        PDFFontType0 retfont = (PDFFontType0) PDFFontType0.newInstance(pdfDoc, fontASName);

        // default encoding
        PDFType0FontEncoding encoding = PDFType0FontEncoding.newInstance(pdfDoc, ASName.create("UniJIS-UTF16-H"));
        retfont.setEncoding(encoding);

        // The subtype of the font descendant is always CIDFontType0
        ASName type0sub = ASName.k_CIDFontType0;

        // Create the descendant fonts
        PDFCIDFont typeFDef = PDFCIDFont.newInstance(pdfDoc, fontASName, type0sub);
        retfont.setDescendantFont(typeFDef);

        PDFCIDSystemInfo systemInfo = PDFCIDSystemInfo.newInstance(pdfDoc, new ASString(afeDescription.getROS().registry),
        						new ASString(afeDescription.getROS().ordering), afeDescription.getROS().supplement);
        typeFDef.setCIDSystemInfo(systemInfo);

        // updating font descriptor and fontFile
        PDFFontDescriptor pfDescriptor = PDFFontDescriptor.newInstance(pdfDoc, fontASName, afeDescription,
                                                                       getFontHorizontalHeader(font));
        typeFDef.setFontDescriptor(pfDescriptor);

        if (prefixName) {
            PDFFontFile pfFontFile = PDFFontFile.newInstance(pdfDoc, openTypeFont, font);

            if (pfFontFile != null) {
                try {
                    pfFontFile.setEmbeddedFontType(openTypeFont ? PDFFontFile.EmbeddedFontType.OpenType
                            : PDFFontFile.EmbeddedFontType.CIDFontType0C);
                } catch (PDFInvalidParameterException e) {
                    // ignored
                }
                PDFFilterFlate flate = PDFFilterFlate.newInstance(pdfDoc, null);
                pfFontFile.setFilter(flate);
                pfDescriptor.setFontFile3(pfFontFile);
            }
        }

        // update W
        int numGlyphs = afeDescription.getNumGlyphs();

        PDFCIDFontWidths widths = PDFCIDFontWidths.newInstance(pdfDoc);
        // Widths cover glyph ids 0 to numGlyphs-1; zero glyphs give an empty iterator.
        widths.buildWidths(new GlyphIdIterator(numGlyphs), afeDescription, 1000.0);
        typeFDef.setW(widths);

        return retfont;
    }

    /**
     * Yields holders for glyph ids 0 to count-1. next() doesn't check hasNext, and remove does
     * nothing.
     */
    private static class GlyphIdIterator implements Iterator {
        int count;
        int index;

        GlyphIdIterator(final int size)
        {
            count = size;
            index = 0;
        }

        @Override
        public boolean hasNext()
        {
            return index < count;
        }

        @Override
        public Object next()
        {
            return new GlyphIdHolder(index++);
        }

        @Override
        public void remove()
        {
        }
    }

    private static class GlyphIdHolder implements GlyphIDHolder {
        int glyphId;

        GlyphIdHolder(final int i)
        {
            glyphId = i;
        }

        @Override
        public int getGlyphID()
        {
            return glyphId;
        }
    }

    public static PDFFontFile getFontFileFromFontDescriptor(final PDFFontDescriptor desc)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (desc == null) {
            return null;
        }

        // FontFile, then FontFile2, then FontFile3 are checked, and the first present wins.
        PDFFontFile ff = desc.getFontFile();
        if (ff == null) {
            ff = desc.getFontFile2();
        }
        if (ff == null) {
            ff = desc.getFontFile3();
        }

        return ff;
    }

    public static PDFFontDescriptor getPDFFontDescriptor(final PDFFont font)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A Type0 font's descriptor is on its descendant font.
        if (font instanceof PDFFontType0) {
            return ((PDFFontType0) font).getDescendantFont().getFontDescriptor();
        } else if (font instanceof PDFFontSimple) {
            return ((PDFFontSimple) font).getFontDescriptor();
        } else {
            return null;
        }
    }

    public static boolean isFontDataTrueType(final FontData fontData)
    {
        FontData afeFontData;
		try {
			afeFontData = unwrapFontData(fontData);
		} catch (InvalidFontException | UnsupportedFontException e) {
			throw new PDFRuntimeException("Problem unwrapping AFE FontData", e);
		}
        // OpenType data without a CFF table counts as TrueType; CFF-based OpenType and other
        // formats don't. Unwrap failures become unchecked exceptions.
        if (afeFontData instanceof OpenTypeFont && ((OpenTypeFont) afeFontData).getCFFFont() == null) {
            return true;
        }

        return false;
    }

    /**
     * Checks if the CMap used is predefined and is Identity-H or Identity-V.
     * 
     * @param pfType0FontEnc the Type0 font encoding
     * @return whether the encoding is a predefined identity CMap
     */
    public static boolean isCMapIdentity(final PDFType0FontEncoding pfType0FontEnc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        boolean isIdentity = false;
        // An embedded CMap stream never counts as identity.
        if (pfType0FontEnc.isPredefinedCMap()) {
            ASName cMapName = pfType0FontEnc.getCMapName();
            if (cMapName == ASName.k_Identity_H || cMapName == ASName.k_Identity_V) {
                isIdentity = true;
            }
        }

        return isIdentity;
    }

    /**
     * Sets the WMode entry of the embedded CMap stream of the given font from the CMap's writing mode.
     * 
     * @param font
     *            Font to be updated
     * @return returns whether the Font's Cos content has been updated
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     */
    public static boolean setWModeInEmbeddedCMap(final PDFFontType0 font)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFType0FontEncoding encoding = font.getEncoding();

        // 7: stream
        if (encoding.getCosObject().getType() == CosObject.t_Stream) {
            PDFWritingMode wMode = CMapResourceBuilder.getWMode(encoding.getCosStream());

            ((CosStream) encoding.getCosObject()).put(ASName.k_WMode, wMode.equals(PDFWritingMode.VERTICAL) ? 1 : 0);
            return true;
        }

        return false;

    }

    public static boolean isFontEmbedded(final PDFFont font)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (font instanceof PDFFontType3) {
            // Type3 fonts are always considered Embedded
            return true;
        }

        PDFFontDescriptor descriptor = font.getFontDescriptor();
        if (descriptor == null) {
            return false;
        }

        // A font counts as embedded when its descriptor has any of the three font files.
        if (getFontFileFromFontDescriptor(descriptor) != null) {
            return true;
        }
        return false;
    }

    public static boolean isSubsetFontName(final String input)
    {

        if (input == null) {
            return false;
        }

        // A tag needs 6 uppercase letters, '+' and at least one name character: "ABCDEF+X" passes,
        // "ABCDEF+" doesn't. Character.isUpperCase also accepts non-ASCII uppercase letters.
        if (input.length() < 8) {
            return false;
        }

        // first 6 chars need to be uppercase letters
        for (int i = 0; i < 6; i++) {
            char c = input.charAt(i);
            if (!Character.isUpperCase(c)) {
                return false;
            }
        }

        // verify the 7th char is '+'
        return input.charAt(6) == '+';
    }

    public static boolean isSubsetFont(final PDFFont font) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        String baseFont = getBaseFontName(font);
        if (baseFont == null) {
            return false;
        }
        return isSubsetFontName(baseFont);
    }

    /**
     * Returns the base font name without its subset tag. Subset fonts carry a tag in front of the font name,
     * such as AJOLNJ+MinionPro-Regular; for such a name MinionPro-Regular is returned. Names without a tag are
     * returned unchanged, and null if the font has no base font name.
     */
    public static String getActualBaseFontName(final PDFFont font) 
            throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        String baseFontName = getBaseFontName(font);
        if (baseFontName != null) {
        	// substring(7) drops the six-letter tag and the '+'.
        	if(isSubsetFontName(baseFontName))
        		return baseFontName.substring(7);
        	else
        		return baseFontName;
        } else {
            return null;
        }
    }

    private static String getBaseFontName(final PDFFont font) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        if (font == null) {
            return null;
        }
        String name;
        
        // For Type0 the name comes from the descendant font's BaseFont, not from the Type0
        // dictionary.
        if (font instanceof PDFFontType0) {
        	name = ((PDFFontType0)font).getDescendantFont().getBaseFont().asString();
        }
        else {
        	ASName baseFont = font.getBaseFont();
        	if (baseFont == null)
        		return null;
        	name = baseFont.asString();
        }
        return name;
    }

    public static boolean isOpenTypeFontEmbedded(final PDFFont font)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (font == null) {
            return false;
        }
        PDFFontDescriptor descriptor = font.getFontDescriptor();
        if (descriptor != null) {
            PDFFontFile fontfile = descriptor.getFontFile3();
            // Only a FontFile3 with subtype OpenType counts; FontFile2 never does.
            if (fontfile != null && fontfile.getSubtype() == ASName.create("OpenType")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGlyphNotDef(final PDFFont font, final int chr) 
            throws PDFInvalidDocumentException, 
                PDFIOException, 
                PDFSecurityException, 
                PDFFontException,
                InvalidFontException, UnsupportedFontException, FontLoadingException
    {

        int gid = font.charCode2gid(chr);
        Font afeFont = font.getAFEFont();
        // Without an AFE font or description, nothing is reported as notdef, whatever the gid.
        if (afeFont == null) {
            return false;
        }
        PDFFontDescription desc = afeFont.getPDFFontDescription();
        if (desc == null) {
            return false;
        }

        if (font instanceof PDFFontType0) {
            // For Type0 only -1 counts. Simple fonts also treat any negative gid, or a glyph named
            // .notdef, as notdef.
            return gid == -1;
        } else {
            if (gid < 0) {
                return true;
            }
            String name = desc.getGlyphName(gid);
            if (".notdef".equals(name)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Generate subset font name: 6 UPPERCASE letters plus a '+' character, followed by the postscriptName.
     * Names that already carry a subset tag are returned unchanged.
     * <p>
     * This method only prefixes the input postscript name with a tag generated from the seed's hash code; it
     * does not ensure that tags are unique within a document or collection.
     * @param seed object whose hash code is used to generate the tag
     * @param postscriptName the postscript name of the font
     * @return full sub-set font name with tag
     * @see PDFFontTagRegistry#createFontASName(PDFFontDescription, boolean)
     * @deprecated use {@linkplain PDFFontTagRegistry#createFontASName(PDFFontDescription, boolean)}
     */
    @Deprecated
    public static ASName generateSubsetFontName(final Object seed, final String postscriptName)
    {
        try {
            ASName fontName = ASName.create(postscriptName);

            // Names that already carry a tag are returned unchanged, so tags don't stack.
            if (isSubsetFontName(postscriptName)) {
                return fontName;
            }

            // use hashcode of input object
            int hashcode = seed.hashCode();
            String tag = PDFFontTagRegistry.generateFontTag(hashcode);
            return ASName.create(tag + postscriptName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("US-ASCII encoding not supported.",e);
        }
    }

    public static PDFCIDFont createPDFCIDFont(
        final PDFFontFile ff,
        final PDFFontType0 descendent,
        final PDFFontDescription fontDesc,
        final int dw,
        final PDFCIDFontWidths w,
        final ASName subFontName,
        final PDFFontDescriptor fontDesc2
        )
            throws UnsupportedFontException,
                InvalidFontException,
                PDFIOException,
                PDFSecurityException,
                PDFInvalidDocumentException,
                PDFInvalidParameterException
    {

        PDFCIDFont pdfCIDFont;
        PDFDocument doc = ff.getPDFDocument();

        // The outline format decides the layout. CFF programs go to FontFile3 with subtype
        // CIDFontType0C and a CIDFontType0 descendant; TrueType goes to FontFile2 with
        // CIDFontType2.
        if (!fontDesc.pdfFontIsTrueType()) {
        	try {
                ff.setEmbeddedFontType(PDFFontFile.EmbeddedFontType.CIDFontType0C);
            } catch (PDFInvalidParameterException e) {
                // ignored
            }
            fontDesc2.setFontFile3(ff);
            pdfCIDFont = PDFCIDFont.newInstance(doc, subFontName, ASName.k_CIDFontType0);

        } else {
            fontDesc2.setFontFile2(ff);
            pdfCIDFont = PDFCIDFont.newInstance(doc, subFontName, ASName.k_CIDFontType2);
        }
        pdfCIDFont.setDW(dw);
        // DW is always set, and W only when given.
        if (w != null) {
        	pdfCIDFont.setW(w);
        }
        pdfCIDFont.setFontDescriptor(fontDesc2);

        return pdfCIDFont;
    }

    public static PDFFont createType0FontForEditing(
        final PDFDocument pdfDoc,
        final Font afeFont,
        final boolean subset) 
            throws InvalidFontException,
                UnsupportedFontException,
                FontLoadingException,
                PDFIOException,
                PDFSecurityException,
                PDFInvalidDocumentException,
                PDFInvalidParameterException,
                PDFFontException
    {
        PDFFontType0 pfdType0FontType = null;
        PDFFontListener pdfFontListener = PDFFontListener.getFontListener(pdfDoc);

        // A font already in the listener's cache is returned unchanged, and subset has no effect
        // then.
        if (pdfFontListener != null && pdfFontListener.hasMappingInFontCache(afeFont)) {
            return pdfFontListener.getPDFFontFromFontCache(afeFont);
        } else {
            PDFFontDescription afeFontDescription = afeFont.getPDFFontDescription();
            if (afeFontDescription == null) {
                throw new PDFFontException("Could not obtain AFE font description");
            }

            // fontName is only checked for null and used in the error message. BaseFont and the
            // descriptor take the name from the tag registry.
            String fontName = (afeFontDescription.getBase14Name() == null) ? 
            		afeFontDescription.getPostscriptName() : afeFontDescription.getBase14Name();
            if (fontName == null) {
                throw new PDFFontException("Could not obtain PostScript font name");
            }

            ASName pfontASName = PDFFontTagRegistry.getInstance(pdfDoc).createFontASName(afeFontDescription, subset);

            CosDictionary dict = pdfDoc.getCosDocument().createCosDictionary();
            PlaceHolderCompositeFontBuilder compBuilder = new PlaceHolderCompositeFontBuilder(pdfDoc);
            pfdType0FontType = compBuilder.createType0FontFromDict(afeFont, dict);
            pfdType0FontType.setBaseFont(pfontASName);

            PDFFontDescriptor descriptor = generatePDFFontDescriptor(pfdType0FontType, afeFontDescription);

            // Without subsetting the whole program is embedded now, and a missing font file is an
            // error. With subsetting, neither a font file nor W is set here.
            if (!subset) {
                PDFFontFile fontFile = PDFFontFile.newInstance(pdfDoc, false, 
                		afeFont);
                if (fontFile == null) { 
                    throw new PDFFontException(
                        (new StringBuilder()).append(fontName).append(" can't be embedded without subsetting").toString());
                }
                if (afeFontDescription.pdfFontIsTrueType()) {
                    descriptor.setFontFile2(fontFile);
                } else {
                	// Unlike the other places that set the subtype, a failure here propagates.
                	fontFile.setEmbeddedFontType(PDFFontFile.EmbeddedFontType.CIDFontType0C);
                    descriptor.setFontFile3(fontFile);
                }
            }

            PDFCIDFont cidFont = null;
            if (afeFontDescription.pdfFontIsTrueType()) {
                cidFont = PDFCIDFont.newInstance(pdfDoc, pfontASName, ASName.k_CIDFontType2);
            } else {
                cidFont = PDFCIDFont.newInstance(pdfDoc, pfontASName, ASName.k_CIDFontType0);
            }
            // setting the defaults here
            cidFont.setDW(1000);

            if (!subset) {
                cidFont.setW(PDFCIDFontWidths.newInstance(pdfDoc,afeFont));
            }
            // With Adobe-Identity-0 and Identity-H, each two-byte code is used directly as the
            // CID.
            cidFont.setCIDSystemInfo(PDFCIDSystemInfo.newInstance(pdfDoc, new ASString("Adobe"), new ASString("Identity"), 0));
            // Keeps the descriptor's FontName equal to the BaseFont set above.
            descriptor.setFontName(pfontASName);
            cidFont.setFontDescriptor(descriptor);
            PDFType0FontEncoding pdfenc = PDFType0FontEncoding.newInstance(pdfDoc, ASName.k_Identity_H);
            pfdType0FontType.setEncoding(pdfenc);
            pfdType0FontType.setDescendantFont(cidFont);
        }

        return pfdType0FontType;
    }

    /**
     * Maps the characters of a string to glyph ids of the given font, using the subset glyph ids if the font is
     * a subset font.
     * 
     * <p>
     * For each glyph id not yet in the map, the character is added to the map as two bytes, high byte first.
     * 
     * @param afeFont
     *            The AFE font.
     * @param pfdfontType0font
     *            The current font being used.
     * @param javastring
     *            The string under consideration.
     * @param glyphmap
     *            A map from glyph id to character bytes.
     * @return Glyph Ids of the characters being displayed.
     * @throws InvalidFontException
     * @throws UnsupportedFontException
     * @throws FontLoadingException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     */
    public static int[] stringToGids(
    		final Font afeFont,
            final PDFFontType0 pfdfontType0font,
            final String javastring,
            final Map<Integer, byte[]> glyphmap)
                    throws InvalidFontException,
                        UnsupportedFontException,
                        FontLoadingException,
                        PDFIOException,
                        PDFSecurityException,
                        PDFInvalidDocumentException
    {
    	PDFDocument doc = pfdfontType0font.getPDFDocument();
        Subset subsetobj = null;
        boolean isSubsetFont = isSubsetFont(pfdfontType0font); 
        // A subset-tagged font needs the document's font listener. Its subset is registered on
        // first use, and glyphs are renumbered to subset gids.
        if (isSubsetFont) {
        	PDFFontListener pdfFontListener = PDFFontListener.getFontListener(doc);
        	if (pdfFontListener == null) {
                 throw new IllegalArgumentException(
                     String.format("Can't use subsetted font %s while subset collection is off",
                         pfdfontType0font.getBaseFont().asString()));
        	}
        	if(!pdfFontListener.hasMappingInFontCache(afeFont))
                pdfFontListener.addToFontCache(afeFont,afeFont.createSubset(),pfdfontType0font);
            subsetobj = pdfFontListener.getSubsetObjFromFontCache(afeFont);
        }

        int[] gids = new int[javastring.length()];
        FontData afeFontData = ((FontImpl)afeFont).getFontData();
        // One gid is looked up per UTF-16 unit, so a surrogate pair gives two lookups.
        for (int i = 0; i < javastring.length(); i++) {
            char ch = javastring.charAt(i);
            int glyph = afeFontData.getCoolTypeGlyphForChar(ch);
            int gidnum = -1;
            if(subsetobj != null) {
                gidnum = subsetobj.getSubsetGid(glyph);
            } else {
                gidnum = glyph;
            }
            gids[i] = gidnum;
            // The first character seen for a gid is kept, and later characters with the same gid
            // don't replace it. Bytes are high byte first: 'é' (U+00E9) gives {0x00, 0xE9}.
            if (!glyphmap.containsKey(gidnum)) {
                int intchar = 0xff & (ch >>> 8);
                byte b1 = (byte) intchar;
                intchar = 0xff & ch;
                byte b2 = (byte) intchar;
                byte[] ba = new byte[2];
                ba[0] = b1;
                ba[1] = b2;
                glyphmap.put(gidnum, ba);
            }
        }

        return gids;
    }

    public static PDFFontDescriptor generatePDFFontDescriptor(final PDFFont font, final PDFFontDescription desc) throws
        PDFIOException, 
            PDFSecurityException, 
            UnsupportedFontException,
            PDFInvalidDocumentException, 
            InvalidFontException
    {
        // Updating font descriptor
        PDFFontDescriptor pfDescriptor = null;
        PDFFontDescriptor fontDescriptor;

        // Check if there is a font descriptor used in standard fonts.
        if (font instanceof PDFFontSimple) {
            ASName name = ((PDFFontSimple) font).getBaseFont();
            if (isStandardFont(name)) {
                PDFFontDescriptor standardDescriptor = PDFFontSimple.getStandardFontFontDescriptor(name);
                if (standardDescriptor != null) {
                    PDFCosFontDescriptor pdfCosFontDescriptor = standardDescriptor.getPDFCosDescriptor();
                    // First check if there's any COS data, which is the exact font descriptor. If not, map the dictionary to COS.
                    CosObject obj = null;
                    if (pdfCosFontDescriptor != null) {
                        obj = standardDescriptor.getPDFCosDescriptor().getCosObject();
                    } else {
                        Map descriptor = standardDescriptor.getPDFDictDescriptor();
                        CosDocument cosDoc = font.getPDFDocument().getCosDocument();
                        if (descriptor != null) {
                            // Convert the given descriptor dictionary into a CosDictionary element. 
                            Map<ASName,CosObject> cosDictionary = new LinkedHashMap();
                            Iterator<Map.Entry<ASName,Object>> it = descriptor.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<ASName,Object> entry = it.next();
                                ASName objKey = entry.getKey();
                                Object objValue = entry.getValue();
                                CosObject value = null;
                                if (objValue instanceof ASNumber) {
                                    value = cosDoc.createCosNumeric(((ASNumber)objValue).numberValue());
                                }
                                else if (objValue instanceof ASRectangle) {
                                    double[] values = ((ASRectangle)objValue).getValues();
                                    value = cosDoc.createCosArray();
                                    for (int i=0; i<values.length; i++)
                                        ((CosArray)value).add(i, cosDoc.createCosNumeric(values[i]));
                                }
                                else if (objValue instanceof ASName) {
                                    value = cosDoc.createCosName((ASName) objValue);
                                }
                                if (objValue instanceof String) {
                                    value = cosDoc.createCosString((String) objValue);
                                }
                                cosDictionary.put(objKey, value);
                            }
                            obj = font.getPDFDocument().getCosDocument().createCosDictionary(cosDictionary);
                        }
                    }
                    if (obj != null) {
                        return PDFFontDescriptor.getInstance(obj);
                    }
                }
            }
        }
        
        // An existing descriptor is copied into the font's document. desc is used only when the
        // font has none.
        fontDescriptor = font.getFontDescriptor();
        if (fontDescriptor != null) {
            pfDescriptor = PDFFontDescriptor.newInstance(fontDescriptor, font.getPDFDocument());
        } else {
            // Flags use the PDF descriptor bits: FixedPitch 1, Serif 2, Nonsymbolic 0x20, AllCap
            // 0x10000, SmallCap 0x20000. Symbolic (4) is never set here. A proportional, serif,
            // non-symbolic font gets 2 | 0x20 = 34.
            int flags = 0;
            FontData afeFontData = font.getAFEFontData();
            if (desc.isAllCapFont()) {
                flags |= 0x10000; // AllCap
            }
            if (desc.isSerifFont()) {
                flags |= 2; // Serif
            }
            if (desc.isSmallCapFont()) {
                flags |= 0x20000; // SmallCap
            }
            if (!afeFontData.getCoolTypeProportionalRomanFromFontProperties()) {
                flags |= 1; // FixedPitch
            }
            if (!afeFontData.isSymbolic()) {
                flags |= 0x20; // Nonsymbolic
            }
            pfDescriptor = PDFFontDescriptor.newInstance(font.getPDFDocument(), null, desc, flags);
        }
        return pfDescriptor;
    }

    /**
     * <p>
     * Return (sub)font Gid given a character code, glyph name and font description.
     * 
     * <p>
     * AFE font object is used to obtain a gid from the given parameters pased into this method.
     * 
     * @param code The character code
     * @param name The name of the glyph
     * @param simpleFontEncoding Simple font Encoding
     * @param fontData FontData associated with the SubsetFont
     * @param descriptor Font Descriptor for the simple font
     * @return int The Gid
     * @throws PDFInvalidDocumentException If the Document is pointing to a wrong root.
     * @throws PDFIOException If there are any exception while doing IO.
     * @throws PDFSecurityException In case the document has any security settings, that doesn't allow the
     *             processing of the request.
     * @throws PDFFontException If there is an unspecified font error.
     */
    public static int getSimpleFontGidFromCharCode(
        final int code,
        final String name,
        final PDFSimpleFontEncoding simpleFontEncoding,
        final FontData fontData,
        final PDFFontDescriptor descriptor
        )
            throws PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException,
                PDFFontException
    {
        int gid = 0;
        try {
            FontData cfontData = unwrapFontData(fontData);
            if (cfontData instanceof Type1Font) {
                Type1Font type1Font = (Type1Font) cfontData;
                // A glyph name, when given, takes precedence over the code.
                if (name != null) {
                    gid = type1Font.glyphName2gid(name);
                } else {
                    gid = type1Font.charCode2gid(code);
                }
                return gid;
            }
            if (cfontData instanceof NameKeyedFont) {
                NameKeyedFont nameKeyedFont = (NameKeyedFont) cfontData;
                if (name != null) {
                    gid = nameKeyedFont.glyphName2gid(name);
                } else {
                    gid = nameKeyedFont.charCode2gid(code);
                }
                return gid;
            }
            if (cfontData instanceof OpenTypeFont) {
                OpenTypeFont openTypeFont1 = (OpenTypeFont) cfontData;
                if (openTypeFont1.getCFFFont() != null) {
                    CFFFont cffFont = ((OpenTypeFont) cfontData).getCFFFont();
                    if (cffFont instanceof NameKeyedFont) {
                        NameKeyedFont nameKeyedFont = (NameKeyedFont) cffFont;
                        if (name != null) {
                            gid = nameKeyedFont.glyphName2gid(name);
                        } else {
                            gid = nameKeyedFont.charCode2gid(code);
                        }
                        return gid;
                    } else { //CIDKeyedFont
                        // CID-keyed CFF data has no simple-font mapping here, so 0 is returned.
                        return gid;
                    }
                } else {

                    OpenTypeFont openTypeFont = (OpenTypeFont) cfontData;
                    // no encoding or symbolic font (flag 4)
                    if ((simpleFontEncoding == null) || (descriptor != null)
                        && ((descriptor.getFlags() & PDFFontDescriptor.kSymbolic) != 0)) {
                        if (openTypeFont.cmap != null) {
                            // For symbolic TrueType, the (3,0) subtable is tried with the code
                            // itself, then with 0xF000, 0xF100 and 0xF200 added; the first
                            // non-zero gid wins. Code 0x41 tries 0x41, 0xF041, 0xF141 and 0xF241.
                            int mac = openTypeFont.cmap.probe(3, 0);
                            if (mac != -1) {

                                // try mapping character code to the Unicode
                                // values
                                gid = openTypeFont.cmap.getMapping(mac, code);
                                if (gid != 0) {
                                    return gid;
                                }

                                // try mapping character code 0xF000 + Unicode
                                gid = openTypeFont.cmap.getMapping(mac, code + 0xF000);
                                if (gid != 0) {
                                    return gid;
                                }

                                // try mapping character code 0xF100 + Unicode
                                gid = openTypeFont.cmap.getMapping(mac, code + 0xF100);
                                if (gid != 0) {
                                    return gid;
                                }

                                // try mapping character code 0xF200 + Unicode
                                gid = openTypeFont.cmap.getMapping(mac, code + 0xF200);
                                if (gid != 0) {
                                    return gid;
                                }
                            } else { //try MAC's cmap
                                // Without a (3,0) subtable, only the raw code is tried in the
                                // (1,0) Macintosh subtable.
                                mac = openTypeFont.cmap.probe(1, 0);
                                if (mac != -1) {
                                    gid = openTypeFont.cmap.getMapping(mac, code);
                                    if (gid != 0) {
                                        return gid;
                                    }
                                }
                            } //End of if(mac = openTypeFont.cmap.probe(3, 0)) else

                        } //End of if (openTypeFont.cmap != null)

                    } else if (simpleFontEncoding != null
                        && (simpleFontEncoding.isMacRomanEncoding() || simpleFontEncoding
                            .isWinAnsiEncoding() || (descriptor != null
                            && (descriptor.getFlags() & PDFFontDescriptor.kNonsymbolic) != 0))) {
                        // non-symbolic TT
                        String charName = simpleFontEncoding.getGlyphName(code);

                        // StandardEncoding fills gaps only for encodings other than MacRoman and
                        // WinAnsi.
                        if (charName == null && !simpleFontEncoding.isMacRomanEncoding()
                            && !simpleFontEncoding.isWinAnsiEncoding()) {
                            //use standard encoding.
                            charName = StandardEncoding.getEncoding().getGlyphName(code);
                        }

                        if (charName == null) {
                            return gid;
                        }

                        if (openTypeFont.cmap == null) {
                            return gid;
                        }

                        // try a Unicode cmap first
                        OpenTypeCmapPlatform largestPlatform = probeThreeOneCmap(openTypeFont);
                        int windowCMap = largestPlatform.getOffset();
                        if (windowCMap != -1) {
                            int encArray[] = GlyphNames.resolveAGNCNameIntoArray(charName, false);
                            // A glyph name that resolves to a single code point is looked up in
                            // the Unicode subtable, and that result is returned even when it is 0.
                            // Names that resolve to several code points go to the post table.
                            if (encArray.length == 1) {
                                gid = openTypeFont.cmap.getMapping(windowCMap, encArray[0]);
                                return gid;
                            }
                            if (openTypeFont.post != null) {
                                gid = openTypeFont.post.glyphName2gid(charName);
                                if (gid != 0) {
                                    return gid;
                                }
                            }
                        } else {

                            // try mac cmap
                            windowCMap = openTypeFont.cmap.probe(1, 0);
                            if (windowCMap != -1) {
                                // Without a Unicode subtable, the name's index in the augmented
                                // MacRoman encoding is the code looked up in the (1,0) subtable.
                                // The first matching index wins.
                                for (int i = 0; i < 256; i++) {
                                    String glyphName =
                                        MacRomanEncoding.getGlyphNameInAugmentedMacRomanEncoding(i);
                                    if (charName.equals(glyphName)) {
                                        gid = openTypeFont.cmap.getMapping(windowCMap, i);
                                        return gid;
                                    }
                                }
                            }
                            // fall back to the post table
                            if (openTypeFont.post != null) {
                                gid = openTypeFont.post.glyphName2gid(charName);
                                if (gid != 0) {
                                    return gid;
                                }
                            }
                        }
                    } //End of if for checking symbolic

                } //End of else for OpenTypeFont.getCFFFont() != null
            }
        } catch (FontEngineException e) {
            throw new PDFFontException(e);
        }

        // 0 is returned when nothing maps. This includes an encoding other than MacRoman or
        // WinAnsi together with a descriptor that has neither the Symbolic nor the Nonsymbolic
        // flag.
        return gid;
    }
    
    /**
     * Returns the glyph widths of the given character codes of a simple font.
     *
     * @param useMissingWidth  To use or not to use the missing width as specified on the font descriptor object.
     * @param simpleFont  The PDF simple font dictionary containing the glyph width
     * @param code  One or more character codes to the glyphs whose glyph widths are needed
     * @return The glyph widths, one for each character code
     * @throws PDFInvalidDocumentException If the Document is pointing to a wrong root.
     * @throws PDFIOException If there are any exception while doing IO.
     * @throws PDFSecurityException In case the document has any security settings, that doesn't allow the
     *             processing of the request.
     * */
    public static double[] getGlyphWidth(
    	final boolean useMissingWidth,
    	final PDFFontSimple simpleFont,
        final int... code
    ) throws
    	PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException
    {
        double[] widths = new double[code.length];
        // -1 marks that MissingWidth hasn't been read yet. fillGlyphWidth returns the value it
        // read, so the descriptor is read at most once per call.
        double missingWidth = -1.0f;

        CosArray widthsArray = simpleFont.getCosDictionary().getCosArray(ASName.k_Widths);
        int firstChar = simpleFont.getFirstChar();
        int lastChar = simpleFont.getLastChar();
        if (widthsArray != null) {
        	// if there's only one width value, apply it to all the glyphs
        	double unique = widthsArray.size() == 1 ? widthsArray.getDouble(0) : -1.0f;
            for (int i=0 ; i<code.length ; i++) {
                // A code is in range when it lies within FirstChar..LastChar and its offset fits
                // the array. With FirstChar 32, code 65 reads entry 33.
                if( (code[i] >= firstChar) && (code[i] <= lastChar) && 
                		code[i]-firstChar < widthsArray.size() ){
                	if (unique >= 0)
                		widths[i] = unique;
                	else
                		widths[i] = widthsArray.getDouble(code[i]-firstChar);
                }
                else {
                	missingWidth = fillGlyphWidth(useMissingWidth, simpleFont, widths, missingWidth, i, code);
                }
            }        	
        }
        // If the optional Widths array is not present and the font is one of Standard 14 fonts, use the standard font widths.
        else if(isStandardFont(simpleFont.getBaseFont())) {
            // Standard widths are indexed by the code itself, not by its offset from FirstChar. A
            // zero entry falls back to the embedded program.
            int[] standardFontWidths = simpleFont.getStandardFontWidths();
            for (int i=0 ; i<code.length ; i++) {
                if( (code[i] >= firstChar) && (code[i] <= lastChar) ){
                	if (standardFontWidths.length == 1)
                		widths[i] = standardFontWidths[0];
                	else
                		widths[i] = standardFontWidths[code[i]];
                	if (widths[i] == 0)
                		widths[i] = getGlyphWidthFromEmbeddedFontFile(code[i], simpleFont);
                }
                else {
                    missingWidth = fillGlyphWidth(useMissingWidth, simpleFont, widths, missingWidth, i, code);
                }
            }
        }

        // With neither a Widths array nor a standard font, every width stays 0.0.
        return widths;
    }

    private static double fillGlyphWidth(
    	final boolean useMissingWidth, 
    	final PDFFontSimple simpleFont,
    	double[] widths, 
        double missingWidth, 
        int index, 
        final int... code)
    		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        // Use the MissingWidth value of the PDF font descriptor.
        if (useMissingWidth) {
        	// Without a descriptor, missingWidth stays -1 and that value is stored as the width.
        	if (missingWidth < 0.0f) {
            	PDFFontDescriptor descriptor = simpleFont.getFontDescriptor();
            	if (descriptor != null)
            		missingWidth = descriptor.getMissingWidth();
            }
            widths[index] = missingWidth;
        }
        // Otherwise try to extract the width data from the embedded font program.
        else
        	widths[index] = getGlyphWidthFromEmbeddedFontFile(code[index], simpleFont);
		return missingWidth;
	}

	public static boolean isStandardFont(final ASName name)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		return StandardFontUtils.standardFontsNames.containsKey(name);
	}

    public static int charCode2gid(int charCode, PDFFontType0 fontType0, FontData aFontData) 
            throws PDFInvalidDocumentException, 
                    PDFIOException, 
                    PDFSecurityException, 
                    PDFFontException 
    {
        int gid = 0;

        try {
            FontData cFontData = unwrapFontData(aFontData);
            if (cFontData instanceof OpenTypeFont) {
                PDFCIDFont aDescendentFont = fontType0.getDescendantFont();
                int totalGlyphs = cFontData.getNumGlyphs();
    
                // For TrueType CID fonts with an embedded program, the code goes through the
                // encoding to a CID, then through the font's CID-to-GID mapping. A gid at or past
                // the glyph count gives -1. Without an embedded program, the code is looked up in
                // the cmap.
                if (aDescendentFont.getSubType() == ASName.k_CIDFontType2) {
                    
                    if ((aDescendentFont.getFontDescriptor() != null) && 
                            (aDescendentFont.getFontDescriptor().containsEmbeddedFont())) {
                        PDFType0FontEncoding t0encoding =  fontType0.getEncoding();
                        int cid = t0encoding.getCID(charCode);
                        gid = aDescendentFont.cid2gid(cid);
                        if (totalGlyphs <= gid) {
                            return -1;
                        }
                    } else {
                        int scriptId = cFontData.getCoolTypeScript().toInt();
                        gid = lookupGidFromCmap(charCode, fontType0, (OpenTypeFont)cFontData, scriptId);
                    }
                }
                else if (((OpenTypeFont)cFontData).getCFFFont() instanceof CIDKeyedFont) { //CIDFontType0
                    PDFType0FontEncoding t0encoding =  fontType0.getEncoding();
                    int cid = t0encoding.getCID(charCode);
                    gid = ((CIDKeyedFont)((OpenTypeFont)cFontData).getCFFFont()).cid2gid(cid);
                }
            }
            else if (cFontData instanceof CIDKeyedFont) {  //CIDFontType0C
                PDFType0FontEncoding t0encoding =  fontType0.getEncoding();
                int cid = t0encoding.getCID(charCode);
                gid = ((CIDKeyedFont)cFontData).cid2gid(cid);
            }
        } catch (FontEngineException e) {
            throw new PDFFontException(e);
        }

        // Any other font data gives 0.
        return gid;
    }

    /**
     * Return the minimum number of bytes for a charcode.  Returns 2 if there is no CMap.
     * @return minimum number of bytes per charcode
     */
    public static int getMinCharCodeBytes(PDFFontType0 fontType0) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        int minCharCodeBytes = 2; //Set to 2, i.e. Unicode, which is also the default  

        PDFType0FontEncoding encoding  = fontType0.getEncoding();
        PDFCMap pdfCMap = encoding != null ? encoding.getPDFCMap() : null;
        // The result is 2 when there is no encoding or no CMap.
        minCharCodeBytes = pdfCMap == null ? 2 : pdfCMap.getMinBytesNeeded();
        return minCharCodeBytes;
    }
    
    private static int lookupGidFromCmap(int charCode, PDFFontType0 fontType0, OpenTypeFont openTypeFont, int scriptId)
        throws UnsupportedFontException, InvalidFontException, PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException
    {
        int gid = 0;
        Cmap cmap = openTypeFont.cmap;
        if (cmap != null) {
            // The script id serves as the Macintosh platform-specific id that the selector
            // accepts.
            CmapSubtableSelector selector = new CmapSubtableSelector(scriptId);
            cmap.enumerateCmaps(selector);
    
            int cmapOffset = cmap.getOffset(selector.bestOffset());
    
            // A non-Unicode subtable is indexed by the raw character code.
            if (!selector.isUnicodeFound()) {
                return cmap.getMapping(cmapOffset, charCode);
            }
    
            List charCodeList;
            try {
                // For a Unicode subtable, the code is first written as bytes of the font's minimum
                // code width and resolved to Unicode through the font. Only the first code point
                // is looked up. Any failure there falls back to the raw code.
                byte[] charBytes = PDFCMapUtils.numToByteArray(charCode, PDFFontUtils.getMinCharCodeBytes(fontType0));
                charCodeList = (List) fontType0.getCharCodes(charBytes, true).get(0);
            } catch (Exception ex) {
                return cmap.getMapping(cmapOffset, charCode);
            }
            int[] unicodes = (int[]) charCodeList.get(1);
            if (unicodes != null && unicodes.length > 0)
                gid = cmap.getMapping(cmapOffset, unicodes[0]);
        }
    
        return gid;
    }
    
    
    /**
     * Collects the offsets of the cmap subtables reported by enumeration and picks the one used
     * for lookups.
     */
    private static class CmapSubtableSelector implements Cmap.CmapSelector {
        /**
         * Platform-specific id accepted for a Macintosh (platform 1) cmap.
         */
        private final int wantedSpecificId;

        private boolean windowsUnicodeFound = false;
        private int windowsOffset = -1;
        private int unicodeOffset = -1;
        private int macOffset = -1;


        /**
         *
         * @param wantedSpecificId  platform-specific id accepted for a Macintosh (platform 1) cmap
         */
        CmapSubtableSelector(int wantedSpecificId) {
            this.wantedSpecificId = wantedSpecificId;
        }

        @Override
        public void cmapFound(int platformId, int specificId, int offset) throws InvalidFontException,
            UnsupportedFontException
        {
            // For platform 3 the last subtable reported wins. windowsUnicodeFound describes that
            // subtable only: specific id 1 or 10 counts as Unicode, and any other id resets the
            // flag.
            if (platformId == 3) {
                if (specificId == 1 || specificId == 10) {
                    windowsUnicodeFound = true;
                } else {
                    windowsUnicodeFound = false; //strictly
                }

                windowsOffset = offset;
            } else if (platformId == 0) {
                unicodeOffset = offset;
            } else {
                //
                // ScriptId matching
                //
                if (platformId == 1 && specificId == wantedSpecificId) {
                    macOffset = offset;
                }
            }
        }

        /**
         * Preference order is Windows, then the Unicode platform, then a Macintosh subtable
         * matching the wanted id. The result is -1 if none was found.
         */
        int bestOffset() {
            if (windowsOffset != -1) {
                return windowsOffset;
            }
            if (unicodeOffset != -1) {
                return unicodeOffset;
            }
            return macOffset;
        }

        /**
         * A Windows subtable takes priority. If it isn't Unicode, the result is false even when a
         * platform 0 subtable was also found.
         */
        boolean isUnicodeFound() {
            if (windowsOffset != -1) {
                return windowsUnicodeFound;
            }
            return unicodeOffset != -1;
        }
    }
    
    public enum OpenTypeCmapSubTableType
    {
        ThreeZero,
        ThreeOne,
    }
    
    public static class OpenTypeCmapPlatform
    {
        int offset = -1;
        int platformId = -1;
        int platformSpecificId = -1;
        
        OpenTypeCmapPlatform(int offset, int platformId, int platformSpecificId)
        {
            this.offset = offset;
            this.platformId = platformId;
            this.platformSpecificId = platformSpecificId;
        }

        public int getOffset()
        {
            return offset;
        }

        public int getPlatformID()
        {
            return platformId;
        }

        public int getPlatformSpecificID()
        {
            return platformSpecificId;
        }
    }
    
    /**
     * Splits string bytes into character codes of the Type0 font's encoding. Each result entry
     * holds the code bytes and, if requested, their Unicode values.
     */
    public static List getCharCodes(byte[] bytes, boolean getUnicode, boolean exactMatch, PDFFontType0 font, boolean ignoreLastByte) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        PDFType0FontEncoding pfEncoding = font.getEncoding();
        PDFCMap recognizedcmap = null;  // cached if allocate, a place holder
        ASName cmapName = pfEncoding.getCMapName();
        int bytesread = 0;
        ArrayList result = new ArrayList();  // array list of byte array and arrays of unicode
        boolean exactmatch = false;

        int[] unicodes = null;
        int MAX_CODE_BYTES = 1;
        int MIN_CODE_BYTES = 1;

        
        // Identity CMaps use fixed two-byte codes, so the input is split without consulting the
        // CMap.
        if (cmapName == ASName.k_Identity_H || cmapName == ASName.k_Identity_V) {
            MAX_CODE_BYTES = 2;
            MIN_CODE_BYTES = 2;

            int len = bytes.length;
            // An odd byte count is an error unless ignoreLastByte is set. Then the trailing byte
            // is dropped, so 5 bytes give two codes.
            if ((bytes.length % MAX_CODE_BYTES) > 0) {
                if (!ignoreLastByte) {
                    throw new PDFInvalidDocumentException("Number of bytes needed for identity CMap is multiple of 2");                    
                } 
                len--;
            }

            for (int i=0; i<len; i=i+2) {
                byte[] byteArr = new byte[2];
                byteArr[0] = bytes[i];
                byteArr[1] = bytes[i+1];
                
                unicodes = null;
                if (getUnicode) {
                    int charCode = (int) PDFCMapUtils.getCharCode(byteArr);
                    
                    PDFToUnicodeCMap pfToUnicodeCMap = font.getToUnicodeCMap();
                    // Without a ToUnicode CMap, Unicode comes from the CMap's identity mapping for
                    // the registry and ordering of the descendant's CIDSystemInfo. No result there
                    // is an error.
                    if (pfToUnicodeCMap == null) {
                        //get unicode from cmap using charCode
                        PDFCIDFont pdfDescFont = font.getDescendantFont();
                        PDFCIDSystemInfo sysinfo = pdfDescFont.getCIDSystemInfo();
                        if (recognizedcmap == null)
                            recognizedcmap = pfEncoding.getPDFCMap();
                        unicodes = recognizedcmap.getUnicodeIdentity(sysinfo.getRegistry().toString(), sysinfo.getOrdering().toString(), byteArr);                        
                        if (unicodes == null) {
                            throw new PDFInvalidDocumentException("Could not fond unicode values for charcodes " + cmapName.asString());
                        }
                    } else {
                        char[] uncd = pfToUnicodeCMap.toUnicode(charCode);
                        unicodes = new int[uncd.length];
                        // Each UTF-16 unit is copied as it is, so a surrogate pair gives two
                        // entries.
                        for (int j=0; j<uncd.length; j++) {
                            unicodes[j] = (int)uncd[j];
                        }
                    }                     
                }

                // Each result entry holds the code bytes at index 0. The int[] of Unicode values
                // is at index 1, and only when getUnicode is set.
                List value = new ArrayList(2);
                value.add(byteArr);
                if (getUnicode) {
                    value.add(unicodes);
                }
                result.add(value);
            }
            return result;
        }

        if (recognizedcmap == null) 
            recognizedcmap = pfEncoding.getPDFCMap();

        MIN_CODE_BYTES = recognizedcmap.getMinBytesNeeded();
        MAX_CODE_BYTES = recognizedcmap.getMaxBytesAllowed();
        
        int nxBytIncr = MIN_CODE_BYTES;
        byte[] byteArr = null;

        // Codes are read shortest first. Each code starts at the CMap's minimum width and grows by
        // one byte after each failed attempt, up to the maximum width or the input length. A match
        // consumes the bytes and resets the width to the minimum. When exactMatch is false, the
        // first attempt is accepted if it yields Unicode, or always when Unicode isn't requested.
        while (bytesread < bytes.length)
        {
            byteArr = new byte[nxBytIncr];
            int over = 0;

            for (int x=0; x<nxBytIncr; x++) {
                if ((bytesread+x) >= bytes.length) {
                    over++;
                } else {
                    byteArr[x] = bytes[bytesread+x];
                }
            } 

            // Near the end of input the unread positions are left as zeros at the tail. Shifting
            // moves the read bytes to the right and puts the zeros in front: one remaining byte
            // 0x41 read at width 2 becomes {0x00, 0x41}. bytesread then passes bytes.length and
            // the loop ends.
            if (over != 0) {
                shiftBytes (byteArr, over);
            }                           

            if(getUnicode) {
                // use font's ToUnicode Cmap if available
                PDFToUnicodeCMap pfToUnicodeCMap = font.getToUnicodeCMap();
                if (pfToUnicodeCMap == null) {
                    // get unicode from registered Cmap
                    unicodes = recognizedcmap.getUnicode(byteArr);
                } else {
                    char[] uncd = pfToUnicodeCMap.toUnicode((int)PDFCMapUtils.getCharCode(byteArr));
                    unicodes = new int[uncd.length];
                    for (int j=0; j<uncd.length; j++) {
                        // codePointAt is taken at every index. A surrogate pair therefore gives
                        // the full code point followed by the low surrogate alone, and the array
                        // keeps uncd.length entries.
                        unicodes[j] = Character.codePointAt(uncd, j);
                    }
                }
                if (unicodes != null) {
                    // In exact mode a code must also have a CID in the CMap; a Unicode value alone
                    // is not enough.
                    if (!exactMatch||recognizedcmap.getCID(byteArr)!=-1) {
                        exactmatch = true;
                        bytesread += nxBytIncr;
                        List output1 = new ArrayList();
                        output1.add(byteArr);
                        output1.add(unicodes);
                        result.add(output1);
                        nxBytIncr = MIN_CODE_BYTES;
                        continue;
                    } 
                }
            }  
             else {
                if (!exactMatch || recognizedcmap.getCID(byteArr)!= -1) {
                        exactmatch = true;
                        bytesread += nxBytIncr;
                        List output1 = new ArrayList();
                        output1.add(byteArr);
                        result.add(output1);
                        nxBytIncr = MIN_CODE_BYTES;                
                        continue;
                }
             }
             
            nxBytIncr++;
            exactmatch = false;         //read one more byte
                
            if(nxBytIncr > bytes.length || nxBytIncr > MAX_CODE_BYTES)
                break;                
        }

        // exactmatch records only whether the last attempt matched. Empty input never enters the
        // loop, so exactmatch stays false and the method throws.
        if (!exactmatch) {
            // Steps back to the widest width that was tried, which the message reports.
            nxBytIncr--;
            throwUndefinedCMapBytes(cmapName, bytes, bytesread, nxBytIncr);
        }
        return result;
    }
    
    /**
     * Shift and assign in the byte buffer to simulate following occurred according to the loop logic.
     * <pre>
     *  for (int b = 0; b < shiftCount; b++) {
     *      for (int k = bytes.length - 1; k > 0; k--) {
     *          bytes[k] = bytes[k - 1];
     *      }
     *      bytes[0] = 0;
     *  }
     *  </pre>
     * @param bytes byte buffer
     * @param shiftCount byte to shift
     */
    private static void shiftBytes(byte[] bytes, int shiftCount) {
        // Shifts right by shiftCount and zero-fills the front; {0x41, 0x00} shifted by 1 becomes
        // {0x00, 0x41}. Buffers of length 0 or 1, and shifts longer than the buffer, are left
        // unchanged. A shift equal to the length zeroes the buffer.
        if (bytes.length <= 1 || shiftCount > bytes.length) {
            return;
        }
        for (int k = bytes.length - 1; k >= 0; k--) {
            if (k >= shiftCount) {
                bytes[k] = bytes[k - shiftCount];
            } else {
                bytes[k] = 0;
            }
        }
    }
    
    private static void throwUndefinedCMapBytes(ASName cmapName, byte[] bytes, int bytesread, int NUM_BYTES)
        throws PDFInvalidDocumentException
    {
        final StringBuilder sb = new StringBuilder("Bytes ");
        for(int k = bytesread; k < NUM_BYTES && k < bytes.length; k++) {
            sb.append(bytes[k]).append(' ');
        }
        sb.append(" is not defined in CMap ").append(cmapName.asString());
        throw new PDFInvalidDocumentException(sb.toString());
    }
    
    /**
     * Unicode subtables are probed in the order (3,1), (0,1), (0,4), (0,3), (0,2), (0,0), and the
     * first found wins.
     */
    public static OpenTypeCmapPlatform probeThreeOneCmap(OpenTypeFont ttFont)
        throws InvalidFontException, UnsupportedFontException
    {
        OpenTypeCmapPlatform cmapPlatform = null;
        int windowCMap = -1;
        int platformId = -1;
        int platformEncId = -1;

        if (ttFont.cmap != null) {
            // First let's check if there is a 3 1 cmap. If there is, then let's 
            // try using it.
            windowCMap = ttFont.cmap.probe(3, 1);
            if (windowCMap != -1) {
                platformId = 3;
                platformEncId = 1;
                cmapPlatform = new OpenTypeCmapPlatform(windowCMap, platformId, platformEncId);
                return cmapPlatform;            
            }
            
            //Now check if there is a 0 1 cmap. If there is, then let's try using it.
            windowCMap = ttFont.cmap.probe(0, 1);
            if (windowCMap != -1) {
                platformId = 0;
                platformEncId = 1;
                cmapPlatform = new OpenTypeCmapPlatform(windowCMap, platformId, platformEncId);
                return cmapPlatform;            
            }

            // then the 0 4 cmap
            windowCMap = ttFont.cmap.probe(0, 4);
            if (windowCMap != -1) {
                platformId = 0;
                platformEncId = 4;
                cmapPlatform = new OpenTypeCmapPlatform(windowCMap, platformId, platformEncId);
                return cmapPlatform;            
            }

            // then the 0 3 cmap
            windowCMap = ttFont.cmap.probe(0, 3);
            if (windowCMap != -1) {
                platformId = 0;
                platformEncId = 3;
                cmapPlatform = new OpenTypeCmapPlatform(windowCMap, platformId, platformEncId);
                return cmapPlatform;            
            }

            // then the 0 2 cmap
	        windowCMap = ttFont.cmap.probe(0, 2);
            if (windowCMap != -1) {
                platformId = 0;
                platformEncId = 2;
                cmapPlatform = new OpenTypeCmapPlatform(windowCMap, platformId, platformEncId);
                return cmapPlatform;            
            }

            // and last the 0 0 cmap
		    windowCMap = ttFont.cmap.probe(0, 0);
            if (windowCMap != -1) {
                platformId = 0;
                platformEncId = 0;
                cmapPlatform = new OpenTypeCmapPlatform(windowCMap, platformId, platformEncId);
                return cmapPlatform;            
            }                  
        }
        
        // When no subtable is found, or there is no cmap table, offset, platform and specific id
        // are all -1. Callers test getOffset() against -1.
        cmapPlatform = new OpenTypeCmapPlatform(windowCMap, platformId, platformEncId);

        return cmapPlatform;  
    }
    
    public static OpenTypeCmapSubTableType getOpenTypeCmapSubTableType(PDFFontSimple simpleFont) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        OpenTypeCmapSubTableType type = null;
        PDFSimpleFontEncoding pfEncoding = simpleFont.getEncoding();
        PDFFontDescriptor pfDescriptor = simpleFont.getFontDescriptor();

        // No encoding or the Symbolic flag gives ThreeZero. A non-symbolic font with MacRoman,
        // WinAnsi or the Nonsymbolic flag gives ThreeOne; otherwise the result is null. A missing
        // descriptor counts as non-symbolic.
        if (pfEncoding != null) {
            if ((pfDescriptor == null) || ((pfDescriptor.getFlags() & PDFFontDescriptor.kSymbolic) == 0)) { // non-symbolic TT
                if (pfEncoding.isMacRomanEncoding() || pfEncoding.isWinAnsiEncoding() ||(pfDescriptor != null && (pfDescriptor.getFlags() & PDFFontDescriptor.kNonsymbolic) != 0)) {
                    type = OpenTypeCmapSubTableType.ThreeOne;
                    return type;
                }
            } else {
                type = OpenTypeCmapSubTableType.ThreeZero;
                return type;
            }
        } else {
            type = OpenTypeCmapSubTableType.ThreeZero;
            return type;
        }

        return type;
    }
    
    /**
     * Returns the code point under which the cmap maps the code, or 0 when none is found.
     */
    public static int charCode2CodePoint(
        int code,
        PDFFontSimple font14
        )
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, InvalidFontException,
            UnsupportedFontException
    {
        int codePoint = 0;
        FontData afeFontData = font14.getAFEFontData();
        if (afeFontData == null) {
            return codePoint;
        }
        afeFontData = unwrapFontData(afeFontData);

        if (afeFontData instanceof OpenTypeFont) {
            OpenTypeFont openTypeFont = (OpenTypeFont) afeFontData;
            OpenTypeCmapSubTableType type = getOpenTypeCmapSubTableType(font14);

            if (type == OpenTypeCmapSubTableType.ThreeZero) {

                if (openTypeFont.cmap != null) {
                    int gmap = -1;
                    int mac = openTypeFont.cmap.probe(3, 0);
                    if (mac != -1) {

                        // try mapping character code to the Unicode values
                        gmap = openTypeFont.cmap.getMapping(mac, code);
                        if (gmap != 0) {
                            return code;
                        }

                        // try mapping character code 0xF000 + Unicode
                        gmap = openTypeFont.cmap.getMapping(mac, code + 0xF000);
                        if (gmap != 0) {
                            return (0xF000 + code);
                        }

                        // try mapping character code 0xF100 + Unicode
                        gmap = openTypeFont.cmap.getMapping(mac, code + 0xF100);
                        if (gmap != 0) {
                            return (0xF100 + code);
                        }

                        // try mapping character code 0xF200 + Unicode
                        gmap = openTypeFont.cmap.getMapping(mac, code + 0xF200);
                        if (gmap != 0) {
                            return (0xF200 + code);
                        }

                        return codePoint;
                    } else {
                        //try MAC's cmap
                        if (openTypeFont.cmap.probe(1, 0) != -1) {
                            return code;
                        }
                        return codePoint;
                    }
                } else {
                    return codePoint;
                }

            } else if (type == OpenTypeCmapSubTableType.ThreeOne) {
                PDFSimpleFontEncoding pfEncoding = font14.getEncoding();
                String charName = pfEncoding.getGlyphName(code);

                if (charName == null && !pfEncoding.isMacRomanEncoding() && !pfEncoding.isWinAnsiEncoding()) {
                    charName = StandardEncoding.getEncoding().getGlyphName(code);
                }

                if (charName == null) {
                    return codePoint;
                }

                if (openTypeFont.cmap != null) {
                    int mac = -1;
                    // try a Unicode cmap first
                    OpenTypeCmapPlatform largestPlatform = probeThreeOneCmap(openTypeFont);
                    mac = largestPlatform.getOffset();

                    if (mac != -1) {

                        int[] encArray = GlyphNames.resolveAGNCNameIntoArray(
                                charName,
                                false);

                        // The glyph name's single code point is returned without checking that the
                        // cmap maps it.
                        if (encArray.length == 1) {
                            return encArray[0];
                        } else {
                            return codePoint;
                        }
                    } else if (openTypeFont.cmap.probe(1, 0) != -1) {  //Try Mac cmap
                        // The matching MacRoman index is returned. If no name matches, the result
                        // falls through to 0.
                        for (int i = 0; i < 256; i++) {
                            String glyphName =
                                MacRomanEncoding.getGlyphNameInAugmentedMacRomanEncoding(i);
                            if (charName.equals(glyphName)) {
                                return i;
                            }
                        }
                    } else {
                        return codePoint; //As no mac cmap and neither windows, return 0
                    }

                } else {
                    return 0;
                }

            }

        }
        return codePoint;  // no code point found
    }
    
    public static String charCode2glyphName(int charCode, PDFFontSimple simpleFont, FontData fontData) throws
        PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException,
        PDFFontException
    {
        if (fontData == null) return null;
        String glyphName = null;
        PDFSimpleFontEncoding encoding = simpleFont.getEncoding();

        FontData afeFontData = null;
		try {
			afeFontData = unwrapFontData(fontData);
		} catch (InvalidFontException | UnsupportedFontException e) {
			throw new PDFRuntimeException("Problem unwrapping AFE FontData", e);
		}

        // Only Type1 and CFF-based data consult the PDF encoding. TrueType data always gives null.
        boolean needToParse = (afeFontData instanceof Type1Font) ||
            (afeFontData instanceof NameKeyedFont) ||
            ((afeFontData instanceof OpenTypeFont && ((OpenTypeFont) afeFontData).getCFFFont() != null)) ;

        if (needToParse) {
            // Check whether the encoding dict has been discarded
            if (encoding != null) {
                glyphName = encoding.getGlyphName(charCode, simpleFont.getBaseFont(), isFontEmbedded(simpleFont));
            } else {
                glyphName = simpleFont.getGlyphNameFromImplicitBaseEncoding(charCode);  
            }
        }

        // The font program's own encoding fills gaps left by the PDF encoding.
        if (glyphName == null) {
            if (afeFontData instanceof Type1Font) {
                glyphName = ((Type1Font) afeFontData).charCode2GlyphName(charCode);
            } else if (afeFontData instanceof NameKeyedFont) {
                try {
                    int gid = ((NameKeyedFont) afeFontData).charCode2gid(charCode);
                    if (gid >= 0) {
                        glyphName = ((NameKeyedFont) afeFontData).getGlyphName(gid);
                    }
                } catch (FontEngineException e) {
                    throw new PDFFontException(e);
                }
            } else if ((afeFontData instanceof OpenTypeFont && ((OpenTypeFont) afeFontData).getCFFFont() != null)) {
                CFFFont cffFont = ((OpenTypeFont) afeFontData).getCFFFont();
                if (cffFont instanceof NameKeyedFont) {
                    try {
                        int gid = ((NameKeyedFont) cffFont).charCode2gid(charCode);
                        if (gid >= 0) {
                            glyphName = ((NameKeyedFont) cffFont).getGlyphName(gid);
                        }
                    } catch (FontEngineException e) {
                        throw new PDFInvalidDocumentException(e);
                    }
                }
            }
        }
        return glyphName;
    }    
    
    // try a best effort to get the glyph width. If we can't, just return 0.0. If the value returned is 0.0,
    // callers may need to fall back on some default implementation appropriate to them.
    // Without units per em, the advance is returned unscaled.
    public static double getGlyphWidthFromEmbeddedFontFile(final int code, final PDFFontSimple simpleFont) 
                    throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
    {
        double gWidthMilliUnits = 0.0;
        try {
            ASName baseFont = simpleFont.getBaseFont();
            // With no BaseFont or no font data, the width stays 0.0.
            if (baseFont != null) {
                FontData fontData = simpleFont.getAFEFontData();
                if (fontData != null) {
                    int gid = fontData.getGlyphForChar(code);
                    double gWidthEmUnits = fontData.getHorizontalAdvance(gid);
                    double unitsPerEmm = fontData.getUnitsPerEmX();
                    if (unitsPerEmm != 0) {
                        // Font units are scaled to 1000 per em: an advance of 1024 in a 2048-unit
                        // em gives 500.
                        gWidthMilliUnits = gWidthEmUnits * 1000 / unitsPerEmm;
                    } else {
                        gWidthMilliUnits = gWidthEmUnits;
                    }
                }
            }
        }  
        catch (InvalidFontException e) {
            throw new PDFIOException(e);
        } catch (UnsupportedFontException e) {
            throw new PDFIOException(e);
        }

        return gWidthMilliUnits;
    }    
    
    public static Hhea getFontHorizontalHeader(Font font) throws InvalidFontException, UnsupportedFontException, FontLoadingException
    {
        Hhea retFontHhead = null;
        FontData afeFontData = ((FontImpl)font).getFontData();
        afeFontData = unwrapFontData(afeFontData);

        // Only OpenType data carries hhea; other data returns null.
        if (afeFontData instanceof OpenTypeFont) {
            OpenTypeFont aFont = (OpenTypeFont) afeFontData;
            retFontHhead = ((OpenTypeFont)afeFontData).hhea;
        }

        return retFontHhead;
    }
    
    //Helper method to get appropriate char code depending on the Font
    static List<ArrayList> getCharCodeList(PDFFont font, byte[] stringBytes) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Type0 strings are split leniently here: no Unicode, no exact match, and an odd trailing
        // byte is dropped.
        return (font instanceof PDFFontType0 ? getCharCodes(stringBytes, false, false, (PDFFontType0)font, true) : font.getCharCodes(stringBytes, false));
    }
    
    public static void updateFontSubset(PDFFont font, ASString element) throws 
        PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException,
        PDFFontException, PDFInvalidParameterException
    {
        List<ArrayList> list = getCharCodeList(font, element.getBytes());
        PDFFontListener listener = PDFFontListener.getFontListener(font.getPDFDocument());
        for (int j = 0; j < list.size(); j++) {
            byte[] charBytes = (byte[]) (list.get(j)).get(0);
            // CharCode
            int charCode = (int) PDFCMapUtils.getCharCode(charBytes);

            // Each code is recorded with its byte width. The document must have a font listener.
            listener.addToFontCache(font, charCode, charBytes.length);
        }
    }

    public static CosObject getObjectBaseFont(CosObject cosFont) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        // 6: dictionary
        if (cosFont == null || cosFont.getType() != CosObject.t_Dictionary) {
            return null;
        }
        CosDictionary dict = (CosDictionary)cosFont;
        if (dict.getTypeName() != ASName.k_Font) {
            return null;
        }
        //Type3 fonts are skipped
        CosObject cosSubtype = dict.get(ASName.k_Subtype);
        boolean isType3 = (cosSubtype != null && cosSubtype.nameValue().equals(ASName.k_Type3));
        if (isType3) {
            return null;
        }
        CosObject cosBaseFont = dict.get(ASName.k_BaseFont);
        return cosBaseFont;
    }

    public static CosObject getObjectFontDescriptor(CosObject cosFont) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        if (cosFont == null || cosFont.getType() != CosObject.t_Dictionary) {
            return null;
        }
        CosDictionary dict = (CosDictionary)cosFont;
        if (dict.getTypeName() != ASName.k_Font) {
            return null;
        }
        CosObject cosFontDescriptor = dict.get(ASName.k_FontDescriptor);
        return cosFontDescriptor;
    }

    public static CosDictionary getObjectDescendantFont(CosObject cosFont) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        if (cosFont == null || cosFont.getType() != CosObject.t_Dictionary) {
            return null;
        }
        CosDictionary dict = (CosDictionary)cosFont;
        if (dict.getTypeName() != ASName.k_Font) {
            return null;
        }
        CosArray dFontList = dict.getCosArray(ASName.k_DescendantFonts);
        if (dFontList != null) {
            // Only the first descendant font is returned.
            CosDictionary descendantFont = dFontList.getCosDictionary(0);
            return descendantFont;
        }
        return null;
    }

    public static void replaceObjectBaseFont(CosObject cosFont, ASName newBaseFontName) 
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        if (cosFont == null || cosFont.getType() != CosObject.t_Dictionary) {
            return;
        }
        CosDictionary dict = (CosDictionary)cosFont;
        if (dict.getTypeName() != ASName.k_Font) {
            return;
        }
        //Figure out if it's TYPE3
        CosObject cosSubtype = dict.get(ASName.k_Subtype);
        boolean isType3 = (cosSubtype != null && cosSubtype.nameValue().equals(ASName.k_Type3));
        if (isType3) {
            return;
        }

        //Replace font name in Font Dictionary
        dict.put(ASName.k_BaseFont, newBaseFontName);

        // Replace font name in Font Descriptor
        CosObject cosFontDescriptor = dict.get(ASName.k_FontDescriptor);
        // If FontDescriptor is absent, as in a Type0 dictionary, or isn't a FontDescriptor
        // dictionary, only BaseFont changes.
        setDescriptorFontName(cosFontDescriptor, newBaseFontName);
    }
    
    private static void setDescriptorFontName(CosObject cosFontDescriptor, ASName fontName) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        if (cosFontDescriptor == null || cosFontDescriptor.getType() != CosObject.t_Dictionary) {
            return;
        }
        CosDictionary descDict = (CosDictionary) cosFontDescriptor;
        if (descDict.getTypeName() != ASName.k_FontDescriptor) {
            return;
        }
        descDict.put(ASName.k_FontName, fontName);
    }

}
