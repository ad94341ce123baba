/*
 * Wraps a PDF font dictionary, reads and writes its Type, Subtype, BaseFont, Name and ToUnicode
 * entries, and leaves metrics, code-to-glyph mapping and writing mode to subclasses. It also finds
 * a font-engine Font for the dictionary and caches it. getAFEFont loads the embedded font file
 * named by the font descriptor. Without one, it looks up the BaseFont name in a font set, which is
 * either the one given to setFontSet or the one in the document options. getAFEFontData and
 * applyHeuristicsToGetSpaceCharWidth build on that lookup and on the subclass charCode2gid.
 * resetAFEFont clears the cache so that the next call repeats the lookup.
 */
package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.Rect;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.fontmanagement.FontLoader;
import com.adobe.fontengine.fontmanagement.postscript.PostscriptFontDescription;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.fontset.impl.PDFFontSetImpl;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFCMapUtils;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public abstract class PDFFont extends PDFCosDictionary implements PDFFontCommon
{
    /**
     * Cached engine font. Null means it is not yet found, or the last lookup found nothing, in
     * which case each getAFEFont call tries again.
     */
    private Font afeFont = null;
    /**
     * Font set used for name lookups in place of the document options' set. Null means the
     * options' set is used.
     */
    private PDFFontSet fontSet;

    protected PDFFont(final CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public PDFFont(final PDFDocument document) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Creates a new dictionary in the document and marks it as a font. Every other entry is
        // left for the caller or subclass to set.
        super(newCosDictionary(document));
        setDictionaryNameValue(ASName.k_Type, ASName.k_Font);
    }

    public PDFFont(final PDFDocument document, final Font afeFont)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(newCosDictionary(document));
        setDictionaryNameValue(ASName.k_Type, ASName.k_Font);
        // A font given here fills the cache, so getAFEFont returns it without reading the
        // descriptor or any font set.
        this.afeFont = afeFont;
    }

    /**
     * Returns the BaseFont name, or an empty string when it is absent or cannot be read. A
     * PDFException is never passed on to the caller.
     */
    public String toString()
    {
        String baseFontStr;

        try
        {
            final ASName baseFont = getBaseFont();
            baseFontStr = baseFont != null ? baseFont.asString(true) : "";
        }
        catch (final PDFException ex)
        {
            baseFontStr = "";
        }

        return baseFontStr;
    }

    public ASName getSubtype() throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        return getDictionaryNameValue(ASName.k_Subtype);
    }

    /**
     * Same result as getSubtype, under the spelling that PDFFontCommon declares.
     */
    public ASName getSubType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getSubtype();
    }

    public FontData getAFEFontData() throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        try
        {
            if (afeFont == null)
            {
                // Called only for its side effect of filling afeFont. Its return value is not
                // needed.
                getAFEFont();
            }

            if (afeFont == null)
            {
                // Still null when there is no embedded file and no font-set match, for example a
                // Type3 font without a font file.
                return null;
            }

            // Relies on the found Font being a FontImpl, because only that type exposes
            // getFontData here.
            return ((FontImpl) afeFont).getFontData();
        }
        catch (final InvalidFontException ifp)
        {
            // Font-engine failures are wrapped so that callers only deal with PDF exception types.
            throw new PDFIOException(ifp);
        }
        catch (final UnsupportedFontException ufp)
        {
            throw new PDFIOException(ufp);
        }
        catch (final FontLoadingException fle)
        {
            throw new PDFIOException(fle);
        }
    }

    protected static ASRectangle getRectangleCoords(final Rect rect)
    {
        if (rect != null)
        {
            // Copies the corners in order xmin, ymin, xmax, ymax into the lower-left and
            // upper-right coordinates.
            return new ASRectangle(rect.xmin, rect.ymin, rect.xmax, rect.ymax);
        }

        // If the rect is null, return a default rect
        return new ASRectangle(0.0, 0.0, 0.0, 0.0);
    }

    // ****************************************************************************
    // Implementation of the PDFFontCommon Interface
    public ASName getBaseFont() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getCosDictionary().getName(ASName.k_BaseFont);
    }

    private boolean hasBaseFont() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Lets getAFEFont test for the BaseFont key before it calls asString on the value.
        return getCosDictionary().containsKey(ASName.k_BaseFont);
    }

    public void setBaseFont(final ASName baseFont)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryNameValue(ASName.k_BaseFont, baseFont);
    }

    public ASName getName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getCosDictionary().getName(ASName.k_Name);
    }

    public abstract PDFWritingMode getWritingMode()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

    public abstract double getGlyphWidth(int charCode)
            throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException;

    public abstract double getGlyphWidth(byte[] charCode)
            throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException;

    public abstract double getGlyphHeight(byte[] byteCodes)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

    public abstract double getGlyphDisplacement(int charCode)
            throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException;

    public abstract double getAscent() throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException;

    public abstract double getDescent() throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException;

    public abstract ASRectangle getBBox() throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException;

    public abstract char[] getUnicode(long charCode)
            throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException;

    public abstract byte[] getSpaceCharCode()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

    public abstract List getCharCodes(byte[] glyphIDs, boolean isSymbolic)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

    public PDFToUnicodeCMap getToUnicodeCMap()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Returns null when the font has no ToUnicode entry.
        final CosObject toUnicodeCMapObj = getCosDictionary().get(ASName.k_ToUnicode);
        if (toUnicodeCMapObj != null)
        {
            return PDFToUnicodeCMap.getInstance(toUnicodeCMapObj);
        }
        return null;
    }

    public void setToUnicodeCMap(final PDFToUnicodeCMap cmap)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null cmap removes the ToUnicode entry instead of storing an empty value.
        if (cmap == null)
        {
            removeValue(ASName.k_ToUnicode);
        }
        else
        {
            setDictionaryStreamValue(ASName.k_ToUnicode, cmap.getCosStream());
        }
    }

    /**
     * Call this after the descriptor, font file or font set changes, so that the next getAFEFont
     * looks the font up again.
     */
    public void resetAFEFont()
    {
        afeFont = null;
    }

    public Font getAFEFont() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, FontLoadingException
    {
        return getAFEFont(false);
    }

    /**
     * The fallback flag only reaches the font-set lookup. Loading an embedded file ignores it, and
     * once a font is cached it is returned whatever flag is passed.
     */
    public Font getAFEFont(final boolean fallback) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, FontLoadingException
    {
        Font font = this.afeFont;
        if (font == null)
        {
            // An embedded font file in the descriptor takes priority over any lookup by name.
            final PDFFontFile fontFile = PDFFontUtils.getFontFileFromFontDescriptor(PDFFontUtils.getPDFFontDescriptor(this));

            if (fontFile != null)
            {
                InputByteStream stream = null;
                InputStream inStream = null;

                try
                {
                    stream = fontFile.getStream();
                    inStream = stream.toInputStream();

                    final long length = stream.length();

                    final FontLoader fontLoader = new FontLoader();
                    // Reads the whole font program from the stream, using the stream's length in
                    // bytes.
                    font = fontLoader.load(inStream, (int) length, true);
                }
                catch (final IOException ioe)
                {
                    throw new PDFIOException(ioe);
                }
                finally
                {
                    // Closes the byte stream first and then the InputStream. A failure while
                    // closing is rethrown as PDFIOException.
                    if (stream != null)
                    {
                        try
                        {
                            stream.close();
                        }
                        catch (final IOException ioe)
                        {
                            throw new PDFIOException(ioe);
                        }
                    }

                    if (inStream != null)
                    {
                        try
                        {
                            inStream.close();
                        }
                        catch (final IOException ioe)
                        {
                            throw new PDFIOException(ioe);
                        }
                    }
                }
            }
            else
            {
                // Type3 fonts are never looked up by name, so without an embedded file their font
                // stays null.
                if (!(this instanceof PDFFontType3))
                {
                    try
                    {
                        String baseFont = null;

                        if (this instanceof PDFFontType0)
                        {
                            // A Type0 font is looked up by its descendant CIDFont's BaseFont, not
                            // by its own.
                            baseFont = ((PDFFontType0) this).getDescendantFont().getBaseFont().asString(true);
                        }
                        else if (hasBaseFont())
                        {
                            baseFont = getBaseFont().asString(true);
                        }

                        // With no usable name, font stays null and null is cached.
                        if (baseFont != null)
                        {
                            PDFFontSetImpl fontSet;

                            // A set given to setFontSet wins over the document options' set.
                            if (this.fontSet != null)
                            {
                                fontSet = (PDFFontSetImpl) this.fontSet;
                            }
                            else
                            {
                                fontSet = (PDFFontSetImpl) getPDFDocument().getCosDocument().getOptions().getFontSet();
                            }
                            if (fontSet != null)
                            {
                                // The document locale is passed along with the PostScript name so
                                // the font set can choose by language.
                                final Locale language = getPDFDocument().getCosDocument().getOptions().getDocLocale();
                                final PostscriptFontDescription fontDesc = new PostscriptFontDescription(baseFont);
                                font = fontSet.getPSFont(fontDesc, language, fallback);
                            }
                        }
                    }
                    catch (final PDFFontException fe)
                    {
                        throw new PDFIOException(fe);
                    }
                }
            }
            // The result is cached even when it is null. A null is then retried on the next call,
            // because the field is still null.
            this.afeFont = font;
        }

        return font;
    }

    public abstract int charCode2gid(int charCode)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException;

    public abstract PDFFontDescriptor getFontDescriptor()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

    /**
     * Does not clear the cache. Call resetAFEFont as well if a font was already found with the old
     * set.
     */
    public void setFontSet(final PDFFontSet fontSet)
    {
        this.fontSet = fontSet;
    }

    /**
     * Returns true only for a subset font whose space character code maps to a glyph ID below 1.
     * For example, a space code of 0x20 that maps to gid 0 gives true, and one that maps to gid 3
     * gives false. Fonts that are not subsets, and any exception during the mapping, give false.
     */
    public boolean applyHeuristicsToGetSpaceCharWidth()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (!PDFFontUtils.isSubsetFont(this))
            return false;
        try
        {
            // The space code bytes become one numeric code, which is narrowed to int for
            // charCode2gid.
            long charCode = PDFCMapUtils.getCharCode(getSpaceCharCode());
            long gid = charCode2gid((int)charCode);
            if (gid < 1)
                return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }
}
