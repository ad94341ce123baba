/*
 * Turns a code-indexed array of glyph names into a parallel array of chars by asking the Adobe
 * glyph list for each name's Unicode value. The encoding classes pass their NAMES tables through
 * it when their single instance is built.
 */
package com.adobe.pdfjt.pdf.graphics.font.encodings;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.graphics.font.impl.AdobeGlyphList;

/**
 * Builds the Unicode table of an encoding from its glyph names through the Adobe glyph list.
 */
final class GlyphNameTables
{
    private GlyphNameTables()
    {
    }

    /**
     * The first Unicode value of each name; 0 for a missing or unknown name.
     */
    static char[] toChars(String[] names)
    {
        char[] chars = new char[names.length];
        for (int i = 0; i < names.length; i++)
        {
            if (names[i] != null)
            {
                char[] unicode = AdobeGlyphList.get().toUnicode(ASName.create(names[i]));
                // A name that maps to several code units keeps only the first; unknown names leave
                // the slot at 0.
                if (unicode != null && unicode.length > 0)
                {
                    chars[i] = unicode[0];
                }
            }
        }
        return chars;
    }
}
