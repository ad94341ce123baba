/*
 * Adapts a PDF simple font and its font descriptor into the font engine's simple-font values
 * accessor, so the engine can query glyph names, widths and metrics straight from PDF objects. The
 * constructor checks the font's encoding, builds a StandardEncoding when the font has none and is
 * not symbolic, and caches the encoding, its differences, the Widths array and the missing width
 * in fields that later lookups read. Glyph names come from the differences first and the encoding
 * second, while widths are indexed from the font's first character code. Most metric getters read
 * the descriptor on each call and turn PDF exceptions into InvalidFontException or
 * UnsupportedFontException, while the family and PostScript name getters return null instead.
 */
package com.adobe.pdfjt.services.fontresources;

import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.Rect;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.fontmanagement.PDFSimpleFontValuesAccessor;
import com.adobe.fontengine.inlineformatting.css20.CSS20Attribute;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.PDFEncodingDifferences;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontStretch;
import com.adobe.pdfjt.pdf.graphics.font.PDFSimpleFontEncoding;
import com.adobe.pdfjt.pdf.graphics.font.encodings.CharSetEncoding;
import com.adobe.pdfjt.pdf.graphics.font.encodings.MacRomanEncoding;
import com.adobe.pdfjt.pdf.graphics.font.encodings.StandardCharSetEncodings;
import com.adobe.pdfjt.pdf.graphics.font.encodings.StandardEncoding;
import com.adobe.pdfjt.pdf.graphics.font.encodings.WinAnsiEncoding;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides information about the simple PDF font
 */
final class FauxFontSource extends PDFSimpleFontValuesAccessor
{
    /**
     * Creates a new FauxFontSource object.
     * @param doc
     * @param font
     * @param fontDescriptor
     * @throws InvalidFontException
     */
    public FauxFontSource(PDFDocument doc, PDFFontSimple font,
            PDFFontDescriptor fontDescriptor) throws InvalidFontException
    {
        // The font and descriptor are kept by reference; every later getter reads through them, so
        // neither may be null for the lookups that use it.
        _font = font;
        _fontDescriptor = fontDescriptor;

        try
        {
            // The encoding may be null when the font dictionary has none, and that case is handled
            // after the base-encoding check.
            PDFSimpleFontEncoding encoding = _font.getEncoding();

            if (encoding != null)
            {
                // Verify that the PDF Font Simple has one of the standard base encodings.
                // If it doesn't, it's malformed.
                CharSetEncoding baseEncoding = encoding.getBaseEncoding();

                // A null base encoding is accepted here: only a base encoding that is present and
                // is not MacRoman, WinAnsi or Standard makes the font invalid.
                if (baseEncoding != null)
                {
                    if (!(baseEncoding instanceof MacRomanEncoding)
                            && !(baseEncoding instanceof WinAnsiEncoding)
                            && !(baseEncoding instanceof StandardEncoding))
                    {
                        // Throwing from the constructor means no accessor is ever built for a font
                        // whose base encoding is outside the three accepted ones.
                        throw new InvalidFontException("Unable to create a simple font. Encoding "
                                + baseEncoding.getName().asString(true) + " is not one of the standard base "
                                + "encoding for a simple font.");
                    }
                }
            }

            if (encoding == null)
            {
                // Flag bit 4 marks a symbolic font, which needs a base encoding.
                if ((fontDescriptor.getFlags() & PDFFontDescriptor.kSymbolic) != 0)
                {
                    throw new InvalidFontException("Unable to create a simple font. Cannot find a base encoding "
                            + "for the symbolic font " + font.getBaseFont().asString(true) + ".");
                }
                else
                {
                    // A non-symbolic font with no encoding gets a new StandardEncoding instance
                    // built in the document, so from here on encoding is never null.
                    encoding = PDFSimpleFontEncoding.newInstance(doc,
                            StandardCharSetEncodings.get(ASName.k_StandardEncoding));
                }
            }

            // Differences are read from whichever encoding was chosen; a default StandardEncoding
            // built above may well have none.
            PDFEncodingDifferences diffs = encoding.getDifferences();

            _encoding = encoding;

            // When there are no differences the field stays null, which makes getGlyphName go
            // straight to the base encoding.
            if (diffs != null)
            {
                _differences = diffs;
            }

            // The widths array is indexed from the font's FirstChar, not from code zero;
            // getGlyphWidth applies that offset.
            _widths = _font.getWidths();
            // The missing width is the fallback for every code that falls outside the widths
            // array.
            _missingWidth = _fontDescriptor.getMissingWidth();
        }
        catch (PDFInvalidDocumentException e)
        {
            // Each of the five PDF exception types is rethrown as InvalidFontException with the
            // original kept as the cause, so callers only need to handle the font engine's types.
            throw new InvalidFontException("Unable to create a simple font.", e);
        }
        catch (PDFIOException e)
        {
            throw new InvalidFontException("Unable to create a simple font.", e);
        }
        catch (PDFUnsupportedFeatureException e)
        {
            throw new InvalidFontException("Unable to create a simple font.", e);
        }
        catch (PDFSecurityException e)
        {
            throw new InvalidFontException("Unable to create a simple font.", e);
        }
        catch (PDFInvalidParameterException e)
        {
            throw new InvalidFontException("Unable to create a simple font.", e);
        }
    }


    @Override
    public String getFontFamily() throws InvalidFontException, UnsupportedFontException
    {
        try
        {
            // Unlike the metric getters, any read failure here yields null rather than an
            // exception, so callers cannot tell a failed read from an absent FontFamily entry.
            ASString fontFamily = _fontDescriptor.getFontFamily();
            return fontFamily == null ? null : fontFamily.toString();
        }
        catch (PDFInvalidDocumentException e)
        {
            return null;
        }
        catch (PDFIOException e)
        {
            return null;
        }
        catch (PDFUnsupportedFeatureException e)
        {
            return null;
        }
        catch (PDFSecurityException e)
        {
            return null;
        }
    }

    /**
     * Matches a whole name made of exactly six uppercase ASCII letters, a plus sign, then
     * anything, capturing the rest; "ABCDEF+Helvetica" gives group 1 "Helvetica", while
     * "ABCDE+Helvetica" (five letters) or "abcdef+Helvetica" does not match.
     */
    private static final Pattern subsetPrefixPattern = Pattern.compile("[A-Z]{6}[+](.*)");


    @Override
    public String getPostscriptName() throws InvalidFontException, UnsupportedFontException
    {
        try
        {
            // The name comes from the descriptor's FontName, not from the font dictionary's
            // BaseFont.
            final String source = _fontDescriptor.getFontName().asString(true);
            final Matcher matcher = subsetPrefixPattern.matcher(source);
            // matches() requires the whole string to fit the pattern, so a name with no subset tag
            // is returned unchanged.
            return matcher.matches() ? matcher.group(1) : source;
        }
        catch (PDFInvalidDocumentException e)
        {
            // Read failures return null, the same policy as getFontFamily.
            return null;
        }
        catch (PDFIOException e)
        {
            return null;
        }
        catch (PDFUnsupportedFeatureException e)
        {
            return null;
        }
        catch (PDFSecurityException e)
        {
            return null;
        }
    }


    @Override
    public String getGlyphName(int charCode)
            throws InvalidFontException, UnsupportedFontException
    {
        // Differences take precedence over the base encoding: with a Differences entry mapping
        // code 65 to a name, that name is returned even when the base encoding maps 65 to
        // something else.
        String res = null;

        if (_differences != null)
        {
            ASName name = _differences.toGlyphName(charCode);

            if (name != null)
            {
                res = name.asString(true);
            }
        }

        // The encoding is consulted only when the differences gave no name; the result stays null
        // if neither source maps the code.
        if (res == null && _encoding != null)
        {
            try
            {
                res = _encoding.getGlyphName(charCode);
            }
            catch (PDFException e)
            {
                // Encoding failures surface as UnsupportedFontException rather than
                // InvalidFontException, unlike the constructor.
                throw new UnsupportedFontException("Unable to get glyph name for character code " + charCode + ".", e);
            }
        }

        return res;
    }


    @Override
    public double getGlyphWidth(int charCode)
            throws InvalidFontException, UnsupportedFontException
    {
        try
        {
            // FirstChar and LastChar are read from the font on every call instead of being cached
            // with the widths.
            int firstChar = _font.getFirstChar();
            int lastChar = _font.getLastChar();

            // All three bounds are needed: with FirstChar 32, LastChar 126 and 95 widths, code 65
            // reads index 33, code 31 fails the first test, and if the array had only 20 entries
            // code 65 would fail the length test instead of overrunning the array.
            if (firstChar <= charCode && charCode <= lastChar &&
                    charCode - firstChar < _widths.length)
            {
                return _widths[ charCode - firstChar ];
            }
            else
            {
                // Codes outside the range or beyond the array length all share the descriptor's
                // missing width.
                return _missingWidth;
            }
        }
        catch (PDFIOException e)
        {
            throw new InvalidFontException("Unable to get Glyph width.", e);
        }
        catch (PDFUnsupportedFeatureException e)
        {
            throw new UnsupportedFontException("Unable to get Glyph width.", e);
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new InvalidFontException("Unable to get Glyph width.", e);
        }
        catch (PDFSecurityException e)
        {
            throw new InvalidFontException("Unable to get Glyph width.", e);
        }
    }



    @Override
    public double getAscent() throws InvalidFontException, UnsupportedFontException
    {
        double res;
        // The descriptor is read on each call; nothing beyond the constructor's fields is cached.
        try
        {
            res = _fontDescriptor.getAscent();
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new InvalidFontException("Unable to get font Ascent.", e);
        }
        catch (PDFIOException e)
        {
            throw new InvalidFontException("Unable to get font Ascent.", e);
        }
        catch (PDFUnsupportedFeatureException e)
        {
            throw new UnsupportedFontException("Unable to get font Ascent.", e);
        }
        catch (PDFSecurityException e)
        {
            throw new InvalidFontException("Unable to get font Ascent.", e);
        }

        return res;
    }


    @Override
    public double getDescent() throws InvalidFontException, UnsupportedFontException
    {
        double res;

        try
        {
            // The descent is passed through with the sign stored in the descriptor, so no sign is
            // forced here.
            res = _fontDescriptor.getDescent();
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new InvalidFontException("Unable to get font Descent.", e);
        }
        catch (PDFIOException e)
        {
            throw new InvalidFontException("Unable to get font Descent.", e);
        }
        catch (PDFUnsupportedFeatureException e)
        {
            throw new UnsupportedFontException("Unable to get font Descent.", e);
        }
        catch (PDFSecurityException e)
        {
            throw new InvalidFontException("Unable to get font Descent.", e);
        }

        return res;
    }


    @Override
    public double getLeading() throws InvalidFontException, UnsupportedFontException
    {
        double res;

        try
        {
            // Leading is read as stored in the descriptor and is not derived from ascent and
            // descent.
            res = _fontDescriptor.getLeading();
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new InvalidFontException("Unable to get font Leading.", e);
        }
        catch (PDFIOException e)
        {
            throw new InvalidFontException("Unable to get font Leading.", e);
        }
        catch (PDFUnsupportedFeatureException e)
        {
            throw new UnsupportedFontException("Unable to get font Leading.", e);
        }
        catch (PDFSecurityException e)
        {
            throw new InvalidFontException("Unable to get font Leading.", e);
        }

        return res;
    }


    @Override
    public double getCapHeight() throws InvalidFontException, UnsupportedFontException
    {
        double res;

        try
        {
            // Cap height follows the same read-and-translate pattern as the other descriptor
            // metrics.
            res = _fontDescriptor.getCapHeight();
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new InvalidFontException("Unable to get font Cap Height.", e);
        }
        catch (PDFIOException e)
        {
            throw new InvalidFontException("Unable to get font Cap Height.", e);
        }
        catch (PDFUnsupportedFeatureException e)
        {
            throw new UnsupportedFontException("Unable to get font Cap Height.", e);
        }
        catch (PDFSecurityException e)
        {
            throw new InvalidFontException("Unable to get font Cap Height.", e);
        }

        return res;
    }


    @Override
    public double getXHeight() throws InvalidFontException, UnsupportedFontException
    {
        double res;

        try
        {
            // X height is taken straight from the descriptor with no fallback derived from the
            // other metrics.
            res = _fontDescriptor.getXHeight();
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new InvalidFontException("Unable to get font Cap Height.", e);
        }
        catch (PDFIOException e)
        {
            throw new InvalidFontException("Unable to get font Cap Height.", e);
        }
        catch (PDFUnsupportedFeatureException e)
        {
            throw new UnsupportedFontException("Unable to get font Cap Height.", e);
        }
        catch (PDFSecurityException e)
        {
            throw new InvalidFontException("Unable to get font Cap Height.", e);
        }

        return res;
    }


    @Override
    public int getFontWeight() throws InvalidFontException, UnsupportedFontException
    {
        int res;

        try
        {
            // The weight is returned as the integer the descriptor reports, with no mapping to
            // other scales.
            res = _fontDescriptor.getFontWeight();
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new InvalidFontException("Unable to get font Cap Height.", e);
        }
        catch (PDFIOException e)
        {
            throw new InvalidFontException("Unable to get font Cap Height.", e);
        }
        catch (PDFUnsupportedFeatureException e)
        {
            throw new UnsupportedFontException("Unable to get font Cap Height.", e);
        }
        catch (PDFSecurityException e)
        {
            throw new InvalidFontException("Unable to get font Cap Height.", e);
        }

        return res;
    }


    /**
     * Maps each of the nine named PDF stretch values to the CSS value of the same name, comparing
     * by reference; any other value, including null when the descriptor has no stretch, falls
     * through to NORMAL.
     */
    private static CSS20Attribute.CSSStretchValue toCssStretch(final PDFFontStretch stretch)
    {
        if (stretch == PDFFontStretch.ULTRA_CONDENSED)
        {
            return CSS20Attribute.CSSStretchValue.ULTRACONDENSED;
        }
        else if (stretch == PDFFontStretch.EXTRA_CONDENSED)
        {
            return CSS20Attribute.CSSStretchValue.EXTRACONDENSED;
        }
        else if (stretch == PDFFontStretch.CONDENSED)
        {
            return CSS20Attribute.CSSStretchValue.CONDENSED;
        }
        else if (stretch == PDFFontStretch.SEMI_CONDENSED)
        {
            return CSS20Attribute.CSSStretchValue.SEMICONDENSED;
        }
        else if (stretch == PDFFontStretch.NORMAL)
        {
            return CSS20Attribute.CSSStretchValue.NORMAL;
        }
        else if (stretch == PDFFontStretch.SEMI_EXPANDED)
        {
            return CSS20Attribute.CSSStretchValue.SEMIEXPANDED;
        }
        else if (stretch == PDFFontStretch.EXPANDED)
        {
            return CSS20Attribute.CSSStretchValue.EXPANDED;
        }
        else if (stretch == PDFFontStretch.EXTRA_EXPANDED)
        {
            return CSS20Attribute.CSSStretchValue.EXTRAEXPANDED;
        }
        else if (stretch == PDFFontStretch.ULTRA_EXPANDED)
        {
            return CSS20Attribute.CSSStretchValue.ULTRAEXPANDED;
        }
        else
        {
            // Defaulting to NORMAL means getFontStretch never returns null.
            return CSS20Attribute.CSSStretchValue.NORMAL;
        }
    }


    @Override
    public CSS20Attribute.CSSStretchValue getFontStretch()
            throws InvalidFontException, UnsupportedFontException
    {
        final CSS20Attribute.CSSStretchValue res;

        try
        {
            // The conversion itself cannot throw, so every caught exception comes from reading the
            // descriptor.
            res = toCssStretch(_fontDescriptor.getFontStretch());
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new InvalidFontException("Unable to get font Cap Height.", e);
        }
        catch (PDFIOException e)
        {
            throw new InvalidFontException("Unable to get font Cap Height.", e);
        }
        catch (PDFUnsupportedFeatureException e)
        {
            throw new UnsupportedFontException("Unable to get font Cap Height.", e);
        }
        catch (PDFSecurityException e)
        {
            throw new InvalidFontException("Unable to get font Cap Height.", e);
        }

        return res;
    }


    @Override
    public int getFlags() throws InvalidFontException, UnsupportedFontException
    {
        int res;

        try
        {
            // The flags are returned as the raw bit set, the same value the constructor tested for
            // the symbolic bit.
            res = _fontDescriptor.getFlags();
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new InvalidFontException("Unable to get font flags.", e);
        }
        catch (PDFIOException e)
        {
            throw new InvalidFontException("Unable to get font flags.", e);
        }
        catch (PDFUnsupportedFeatureException e)
        {
            throw new UnsupportedFontException("Unable to get font flags.", e);
        }
        catch (PDFSecurityException e)
        {
            throw new InvalidFontException("Unable to get font flags.", e);
        }

        return res;
    }


    @Override
    public Rect getFontBBox() throws InvalidFontException, UnsupportedFontException
    {
        Rect res = null;

        try
        {
            ASRectangle asBbox = _fontDescriptor.getFontBBox();

            // A descriptor without a bounding box yields null instead of an empty rectangle, so
            // callers must check for null.
            if (asBbox == null)
            {
                res = null;
            }
            else
            {
                // The corners are passed in left, bottom, right, top order, taken field by field
                // from the PDF rectangle.
                res = new Rect(asBbox.left(), asBbox.bottom(), asBbox.right(), asBbox.top());
            }
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new InvalidFontException("Unable to get font bounding box.", e);
        }
        catch (PDFIOException e)
        {
            throw new InvalidFontException("Unable to get font bounding box.", e);
        }
        catch (PDFUnsupportedFeatureException e)
        {
            throw new UnsupportedFontException("Unable to get font bounding box.", e);
        }
        catch (PDFSecurityException e)
        {
            throw new InvalidFontException("Unable to get font bounding box.", e);
        }

        return res;
    }


    @Override
    public double getItalicAngle() throws InvalidFontException, UnsupportedFontException
    {
        double res;

        try
        {
            // The italic angle is passed through as stored, with no unit conversion.
            res = _fontDescriptor.getItalicAngle();
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new InvalidFontException("Unable to get font italic angle.", e);
        }
        catch (PDFIOException e)
        {
            throw new InvalidFontException("Unable to get font italic angle.", e);
        }
        catch (PDFUnsupportedFeatureException e)
        {
            throw new UnsupportedFontException("Unable to get font italic angle.", e);
        }
        catch (PDFSecurityException e)
        {
            throw new InvalidFontException("Unable to get font italic angle.", e);
        }

        return res;
    }


    @Override
    public double getStemV() throws InvalidFontException, UnsupportedFontException
    {
        double res;

        try
        {
            // StemV is read from the descriptor on each call like the other metrics.
            res = _fontDescriptor.getStemV();
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new InvalidFontException("Unable to get font StemV.", e);
        }
        catch (PDFIOException e)
        {
            throw new InvalidFontException("Unable to get font StemV.", e);
        }
        catch (PDFUnsupportedFeatureException e)
        {
            throw new UnsupportedFontException("Unable to get font StemV.", e);
        }
        catch (PDFSecurityException e)
        {
            throw new InvalidFontException("Unable to get font StemV.", e);
        }

        return res;
    }


    /**
     * Source of FirstChar and LastChar for width lookups; set once in the constructor.
     */
    private PDFFontSimple _font = null;
    /**
     * Source of every metric, the flags, the names and the missing width; set once in the
     * constructor.
     */
    private PDFFontDescriptor _fontDescriptor = null;
    /**
     * Either the font's own encoding or a StandardEncoding built in the constructor; the
     * constructor throws before it could be left null.
     */
    private PDFSimpleFontEncoding _encoding = null;
    /**
     * Stays null when the chosen encoding has no Differences, which sends every glyph-name lookup
     * to the encoding.
     */
    private PDFEncodingDifferences _differences = null;
    /**
     * Widths for codes starting at FirstChar, so index zero belongs to code FirstChar.
     */
    private int[] _widths;
    /**
     * Width returned for any code with no entry in the widths array.
     */
    private double _missingWidth;

}
