/*
 * Holds the StandardEncoding as a 256-entry table of glyph names indexed by code. The constructor
 * derives the Unicode table from it through GlyphNameTables, and both go to the CharSetEncoding
 * base of a single shared instance. Codes 128 to 160 and many upper codes are null because the
 * encoding assigns no glyph to them.
 */
package com.adobe.pdfjt.pdf.graphics.font.encodings;

import com.adobe.pdfjt.core.types.ASName;

/**
 * The Adobe standard Latin text encoding (StandardEncoding), code to glyph name and Unicode, as the PDF reference lists it.
 */
public class StandardEncoding extends CharSetEncoding
{
    /**
     * Unlike WinAnsi and MacRoman, code 39 is quoteright and code 96 is quoteleft, so these bytes
     * give curly rather than straight quotes; the straight quotesingle sits at code 169 instead.
     */
    private static final String[] NAMES = {
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        "space", "exclam", "quotedbl", "numbersign", "dollar", "percent", "ampersand", "quoteright",
        "parenleft", "parenright", "asterisk", "plus", "comma", "hyphen", "period", "slash",
        "zero", "one", "two", "three", "four", "five", "six", "seven",
        "eight", "nine", "colon", "semicolon", "less", "equal", "greater", "question",
        "at", "A", "B", "C", "D", "E", "F", "G",
        "H", "I", "J", "K", "L", "M", "N", "O",
        "P", "Q", "R", "S", "T", "U", "V", "W",
        "X", "Y", "Z", "bracketleft", "backslash", "bracketright", "asciicircum", "underscore",
        "quoteleft", "a", "b", "c", "d", "e", "f", "g",
        "h", "i", "j", "k", "l", "m", "n", "o",
        "p", "q", "r", "s", "t", "u", "v", "w",
        "x", "y", "z", "braceleft", "bar", "braceright", "asciitilde", null,
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        null, "exclamdown", "cent", "sterling", "fraction", "yen", "florin", "section",
        "currency", "quotesingle", "quotedblleft", "guillemotleft", "guilsinglleft", "guilsinglright", "fi", "fl",
        null, "endash", "dagger", "daggerdbl", "periodcentered", null, "paragraph", "bullet",
        "quotesinglbase", "quotedblbase", "quotedblright", "guillemotright", "ellipsis", "perthousand", null, "questiondown",
        null, "grave", "acute", "circumflex", "tilde", "macron", "breve", "dotaccent",
        "dieresis", null, "ring", "cedilla", null, "hungarumlaut", "ogonek", "caron",
        "emdash", null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        null, "AE", null, "ordfeminine", null, null, null, null,
        "Lslash", "Oslash", "OE", "ordmasculine", null, null, null, null,
        null, "ae", null, null, null, "dotlessi", null, null,
        "lslash", "oslash", "oe", "germandbls", null, null, null, null,
    };

    /**
     * Declared after NAMES so the table is already filled when the constructor reads it.
     */
    private static final StandardEncoding INSTANCE = new StandardEncoding();

    private StandardEncoding()
    {
        // A null name gives 0 in the Unicode table for that code.
        super(ASName.k_StandardEncoding, GlyphNameTables.toChars(NAMES), NAMES);
    }

    /**
     * The shared instance; callers must not change it.
     */
    public static StandardEncoding getEncoding()
    {
        return INSTANCE;
    }
}
