package com.adobe.pdfjt.core.fontset.impl;

import com.adobe.pdfjt.core.types.ASName;

import java.util.HashMap;
import java.util.Map;

/**
 * Names under which the standard 14 fonts, and the fonts with the same metrics that stand in for
 * them, are found: the PostScript name of the standard font, the names PDF files use for it (such
 * as "Arial,Bold" for Helvetica-Bold) and the PostScript names of the common metric-compatible
 * fonts.
 */
final class CoreFontUtils
{
    /**
     * Each row begins with the standard name. The Symbol and ZapfDingbats rows have two names
     * each; the others have three. A name placed in two rows would map to the later one.
     */
    private static final String[][] GROUPS = {
        { "Helvetica", "Arial", "ArialMT" },
        { "Helvetica-Bold", "Arial,Bold", "Arial-BoldMT" },
        { "Helvetica-Oblique", "Arial,Italic", "Arial-ItalicMT" },
        { "Helvetica-BoldOblique", "Arial,BoldItalic", "Arial-BoldItalicMT" },
        { "Times-Roman", "TimesNewRoman", "TimesNewRomanPSMT" },
        { "Times-Bold", "TimesNewRoman,Bold", "TimesNewRomanPS-BoldMT" },
        { "Times-Italic", "TimesNewRoman,Italic", "TimesNewRomanPS-ItalicMT" },
        { "Times-BoldItalic", "TimesNewRoman,BoldItalic", "TimesNewRomanPS-BoldItalicMT" },
        { "Courier", "CourierNew", "CourierNewPSMT" },
        { "Courier-Bold", "CourierNew,Bold", "CourierNewPS-BoldMT" },
        { "Courier-Oblique", "CourierNew,Italic", "CourierNewPS-ItalicMT" },
        { "Courier-BoldOblique", "CourierNew,BoldItalic", "CourierNewPS-BoldItalicMT" },
        { "Symbol", "SymbolMT" },
        { "ZapfDingbats", "ZapfDingbatsITC" },
    };

    /**
     * Each row array is shared by all of its keys. The map is filled once when the class loads and
     * is only read after that.
     */
    private static final Map<ASName, String[]> BY_NAME = new HashMap<ASName, String[]>();

    static
    {
        for (String[] group : GROUPS)
        {
            for (String name : group)
            {
                BY_NAME.put(ASName.create(name), group);
            }
        }
    }

    private CoreFontUtils()
    {
    }

    /**
     * The names of the standard font the name stands for, the standard name first; null when the
     * name is none of them.
     */
    static String[] getStandardFontNames(ASName name)
    {
        String[] group = BY_NAME.get(name);
        // The lookup is exact on the interned name, so "arial" in lower case gives null.
        // "Arial,Bold" gives {Helvetica-Bold, Arial,Bold, Arial-BoldMT}. The clone keeps callers
        // from changing the shared row.
        return group == null ? null : group.clone();
    }
}
