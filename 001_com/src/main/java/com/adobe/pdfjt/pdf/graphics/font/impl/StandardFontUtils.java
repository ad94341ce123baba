/*
 * Resolves font names to the 14 standard fonts and derives widths from them. A static block
 * expands the NAMES table into standardFontsNames, mapping every alias, and the PostScript name
 * itself, to the first entry of its row. The lookups first canonicalise a name through that map,
 * then ask the font engine's Base14 for the font. Widths for a simple font follow a chain: code,
 * glyph name, Unicode value through AdobeGlyphList, glyph id, then advance scaled to 1000 units
 * per em.
 */
package com.adobe.pdfjt.pdf.graphics.font.impl;

import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Base14;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The 14 standard fonts: their PostScript names, the other names documents use for them (such
 * as Arial for Helvetica or TimesNewRoman,Bold for Times-Bold), their font engine fonts and
 * their widths.
 */
public final class StandardFontUtils
{
    /**
     * Every name a standard font is known by, mapped to its PostScript name.
     */
    public static final Map<ASName, ASName> standardFontsNames = new LinkedHashMap<ASName, ASName>();

    /**
     * Each row's first entry is the PostScript name and the rest are aliases. Row order fixes the
     * order of getBase14Fonts and, because the map keeps insertion order, the order of
     * getStandardFontNames.
     */
    private static final String[][] NAMES = {
        { "Courier", "CourierNew", "CourierNewPS", "CourierNewPSMT" },
        { "Courier-Bold", "CourierNew,Bold", "Courier,Bold", "CourierNewPS-BoldMT", "CourierNew-Bold" },
        { "Courier-Oblique", "CourierNew,Italic", "Courier,Italic", "CourierNewPS-ItalicMT", "CourierNew-Italic" },
        { "Courier-BoldOblique", "CourierNew,BoldItalic", "Courier,BoldItalic", "CourierNewPS-BoldItalicMT",
          "CourierNew-BoldItalic" },
        { "Helvetica", "Arial", "ArialMT" },
        { "Helvetica-Bold", "Arial,Bold", "Arial-BoldMT", "Helvetica,Bold", "Arial-Bold" },
        { "Helvetica-Oblique", "Arial,Italic", "Arial-ItalicMT", "Helvetica,Italic", "Helvetica-Italic",
          "Arial-Italic" },
        { "Helvetica-BoldOblique", "Arial,BoldItalic", "Arial-BoldItalicMT", "Helvetica,BoldItalic",
          "Helvetica-BoldItalic", "Arial-BoldItalic" },
        { "Times-Roman", "TimesNewRoman", "TimesNewRomanPS", "TimesNewRomanPSMT", "Times" },
        { "Times-Bold", "TimesNewRoman,Bold", "TimesNewRoman-Bold", "TimesNewRomanPS-Bold", "TimesNewRomanPS-BoldMT",
          "Times,Bold" },
        { "Times-Italic", "TimesNewRoman,Italic", "TimesNewRoman-Italic", "TimesNewRomanPS-Italic",
          "TimesNewRomanPS-ItalicMT", "Times,Italic" },
        { "Times-BoldItalic", "TimesNewRoman,BoldItalic", "TimesNewRoman-BoldItalic", "TimesNewRomanPS-BoldItalic",
          "TimesNewRomanPS-BoldItalicMT", "Times,BoldItalic" },
        { "Symbol", "SymbolMT" },
        { "ZapfDingbats" } };

    /**
     * Fills the public map before any method can run. The PostScript name maps to itself, so
     * canonical names resolve too. A name appearing in two rows would keep the later row's value,
     * since put overwrites.
     */
    static
    {
        for (String[] names : NAMES)
        {
            // One ASName instance serves as the value for every name in a row, which lets
            // getStandardFontNames compare values with ==.
            ASName proper = ASName.create(names[0]);
            for (String name : names)
            {
                standardFontsNames.put(ASName.create(name), proper);
            }
        }
    }

    private StandardFontUtils()
    {
    }

    /**
     * The PostScript name of the standard font the name stands for, or null.
     */
    public static ASName getStandardFontProperName(ASName name)
    {
        // Exact match only: a difference in case or spacing misses and gives null.
        return name == null ? null : standardFontsNames.get(name);
    }

    /**
     * All the names of the standard font the name stands for, its PostScript name first; null
     * when it is not a standard font.
     */
    public static String[] getStandardFontNames(ASName name)
    {
        ASName proper = getStandardFontProperName(name);
        if (proper == null)
        {
            return null;
        }
        List<String> names = new ArrayList<String>();
        // Scans the whole map; insertion order puts the PostScript name first, e.g. Helvetica
        // gives Helvetica, Arial, ArialMT.
        for (Map.Entry<ASName, ASName> entry : standardFontsNames.entrySet())
        {
            // The identity comparison holds because each row shares one value instance from the
            // static block.
            if (entry.getValue() == proper)
            {
                names.add(entry.getKey().asString());
            }
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * The font engine's standard font of that PostScript name (or, with useAliases, of any of
     * its names); null when there is none. The PDF exceptions are part of the contract for
     * lookups that consult the document's font resources; this lookup itself does not raise them.
     */
    public static Font getBase14Font(String name, boolean useAliases)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (name == null)
        {
            return null;
        }
        // Without aliases the name goes to the font engine unchanged, so Arial is looked up under
        // that exact name.
        String psName = name;
        if (useAliases)
        {
            ASName proper = getStandardFontProperName(ASName.create(name));
            // An unknown name passes through as given rather than failing.
            if (proper != null)
            {
                psName = proper.asString();
            }
        }
        return Base14.fromPSName(psName);
    }

    /**
     * The font engine's 14 standard fonts.
     */
    public static Font[] getBase14Fonts()
    {
        // One slot per row, in table order; each slot holds whatever fromPSName returns for that
        // row's PostScript name.
        Font[] fonts = new Font[NAMES.length];
        for (int i = 0; i < NAMES.length; i++)
        {
            fonts[i] = Base14.fromPSName(NAMES[i][0]);
        }
        return fonts;
    }

    /**
     * The widths, in thousandths of the text size, of the 256 codes of the simple font as the
     * standard font it names draws them: each code's glyph (through the font's encoding) is
     * looked up in the font engine's standard font. A code without a glyph has width 0.
     */
    public static int[] getStandardFontWidths(PDFFontSimple font)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The base font may be an alias, so it is canonicalised first, e.g. Arial,Bold becomes
        // Helvetica-Bold.
        ASName proper = getStandardFontProperName(font.getBaseFont());
        Font base = proper == null ? null : Base14.fromPSName(proper.asString());
        if (base == null)
        {
            throw new PDFInvalidDocumentException("Not a standard font: " + font.getBaseFont());
        }
        // Entries start at 0, so every skipped code keeps width 0.
        int[] widths = new int[256];
        try
        {
            // The cast requires the Base14 font to be a FontImpl; any other font would raise
            // ClassCastException.
            FontData data = ((FontImpl)base).getFontData();
            // Converts font units to thousandths of an em: with 2048 units per em, an advance of
            // 1024 becomes round(1024 * 1000 / 2048) = 500.
            double scale = 1000.0 / data.getUnitsPerEmX();
            for (int code = 0; code < widths.length; code++)
            {
                String glyphName = font.charCode2glyphName(code);
                // A glyph name the glyph list cannot map, or no glyph name at all, leaves the code
                // at width 0.
                char[] unicode = glyphName == null ? null : AdobeGlyphList.get().toUnicode(ASName.create(glyphName));
                if (unicode == null || unicode.length == 0)
                {
                    continue;
                }
                // Only the first Unicode value of a multi-character mapping is used.
                int gid = data.getGlyphForChar(unicode[0]);
                // Glyph id 0 counts as no glyph, so its width stays 0.
                if (gid > 0)
                {
                    widths[code] = (int)Math.round(data.getHorizontalAdvance(gid) * scale);
                }
            }
        }
        catch (FontEngineException e)
        {
            // Both kinds of failure become one document exception that carries the cause.
            throw new PDFInvalidDocumentException("Standard font widths unavailable for " + proper, e);
        }
        catch (PDFFontException e)
        {
            throw new PDFInvalidDocumentException("Standard font widths unavailable for " + proper, e);
        }
        return widths;
    }
}
