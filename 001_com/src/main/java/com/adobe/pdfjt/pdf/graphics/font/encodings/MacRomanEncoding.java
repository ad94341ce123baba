/*
 * Defines two 256-entry code-to-glyph-name tables for Mac Roman. NAMES, the PDF MacRomanEncoding,
 * goes with the Unicode table derived from it through GlyphNameTables into the CharSetEncoding
 * base of the one shared instance. AUGMENTED_NAMES is used only by the static lookup by code. The
 * two tables agree at every code except the slots that NAMES leaves null and the augmented table
 * fills.
 */
package com.adobe.pdfjt.pdf.graphics.font.encodings;

import com.adobe.pdfjt.core.types.ASName;

/**
 * The Mac OS standard Roman encoding as PDF defines it (MacRomanEncoding), code to glyph name and Unicode. The augmented table adds the 15 Mac OS Roman characters the PDF encoding leaves out; it is used to look glyph names up in the (1,0) cmap of TrueType fonts.
 */
public class MacRomanEncoding extends CharSetEncoding
{
    /**
     * Indexed by code 0 to 255, with null marking a code that has no glyph, such as 0 to 31 and
     * 127. Code 32 and code 202 both hold space, so the same glyph name is reached from two codes
     * and a name-to-code lookup cannot be unique for it.
     */
    private static final String[] NAMES = {
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        "space", "exclam", "quotedbl", "numbersign", "dollar", "percent", "ampersand", "quotesingle",
        "parenleft", "parenright", "asterisk", "plus", "comma", "hyphen", "period", "slash",
        "zero", "one", "two", "three", "four", "five", "six", "seven",
        "eight", "nine", "colon", "semicolon", "less", "equal", "greater", "question",
        "at", "A", "B", "C", "D", "E", "F", "G",
        "H", "I", "J", "K", "L", "M", "N", "O",
        "P", "Q", "R", "S", "T", "U", "V", "W",
        "X", "Y", "Z", "bracketleft", "backslash", "bracketright", "asciicircum", "underscore",
        "grave", "a", "b", "c", "d", "e", "f", "g",
        "h", "i", "j", "k", "l", "m", "n", "o",
        "p", "q", "r", "s", "t", "u", "v", "w",
        "x", "y", "z", "braceleft", "bar", "braceright", "asciitilde", null,
        "Adieresis", "Aring", "Ccedilla", "Eacute", "Ntilde", "Odieresis", "Udieresis", "aacute",
        "agrave", "acircumflex", "adieresis", "atilde", "aring", "ccedilla", "eacute", "egrave",
        "ecircumflex", "edieresis", "iacute", "igrave", "icircumflex", "idieresis", "ntilde", "oacute",
        "ograve", "ocircumflex", "odieresis", "otilde", "uacute", "ugrave", "ucircumflex", "udieresis",
        "dagger", "degree", "cent", "sterling", "section", "bullet", "paragraph", "germandbls",
        "registered", "copyright", "trademark", "acute", "dieresis", null, "AE", "Oslash",
        null, "plusminus", null, null, "yen", "mu", null, null,
        null, null, null, "ordfeminine", "ordmasculine", null, "ae", "oslash",
        "questiondown", "exclamdown", "logicalnot", null, "florin", null, null, "guillemotleft",
        "guillemotright", "ellipsis", "space", "Agrave", "Atilde", "Otilde", "OE", "oe",
        "endash", "emdash", "quotedblleft", "quotedblright", "quoteleft", "quoteright", "divide", null,
        "ydieresis", "Ydieresis", "fraction", "currency", "guilsinglleft", "guilsinglright", "fi", "fl",
        "daggerdbl", "periodcentered", "quotesinglbase", "quotedblbase", "perthousand", "Acircumflex", "Ecircumflex", "Aacute",
        "Edieresis", "Egrave", "Iacute", "Icircumflex", "Idieresis", "Igrave", "Oacute", "Ocircumflex",
        null, "Ograve", "Uacute", "Ucircumflex", "Ugrave", "dotlessi", "circumflex", "tilde",
        "macron", "breve", "dotaccent", "ring", "cedilla", "hungarumlaut", "ogonek", "caron",
    };

    /**
     * Created during class initialisation after NAMES, because static fields initialise in textual
     * order; moving this line above NAMES would hand null tables to the constructor.
     */
    private static final MacRomanEncoding INSTANCE = new MacRomanEncoding();

    private MacRomanEncoding()
    {
        // The Unicode table is derived from NAMES here, once; a null name gives 0 for its code.
        super(ASName.k_MacRomanEncoding, GlyphNameTables.toChars(NAMES), NAMES);
    }

    /**
     * The shared instance; callers must not change it.
     */
    public static MacRomanEncoding getEncoding()
    {
        return INSTANCE;
    }

    /**
     * Same layout as NAMES with the empty upper slots filled, for example code 173 is notequal and
     * code 240 is apple where NAMES has null. It is declared after INSTANCE, which does no harm
     * because the constructor does not read it.
     */
    private static final String[] AUGMENTED_NAMES = {
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        "space", "exclam", "quotedbl", "numbersign", "dollar", "percent", "ampersand", "quotesingle",
        "parenleft", "parenright", "asterisk", "plus", "comma", "hyphen", "period", "slash",
        "zero", "one", "two", "three", "four", "five", "six", "seven",
        "eight", "nine", "colon", "semicolon", "less", "equal", "greater", "question",
        "at", "A", "B", "C", "D", "E", "F", "G",
        "H", "I", "J", "K", "L", "M", "N", "O",
        "P", "Q", "R", "S", "T", "U", "V", "W",
        "X", "Y", "Z", "bracketleft", "backslash", "bracketright", "asciicircum", "underscore",
        "grave", "a", "b", "c", "d", "e", "f", "g",
        "h", "i", "j", "k", "l", "m", "n", "o",
        "p", "q", "r", "s", "t", "u", "v", "w",
        "x", "y", "z", "braceleft", "bar", "braceright", "asciitilde", null,
        "Adieresis", "Aring", "Ccedilla", "Eacute", "Ntilde", "Odieresis", "Udieresis", "aacute",
        "agrave", "acircumflex", "adieresis", "atilde", "aring", "ccedilla", "eacute", "egrave",
        "ecircumflex", "edieresis", "iacute", "igrave", "icircumflex", "idieresis", "ntilde", "oacute",
        "ograve", "ocircumflex", "odieresis", "otilde", "uacute", "ugrave", "ucircumflex", "udieresis",
        "dagger", "degree", "cent", "sterling", "section", "bullet", "paragraph", "germandbls",
        "registered", "copyright", "trademark", "acute", "dieresis", "notequal", "AE", "Oslash",
        "infinity", "plusminus", "lessequal", "greaterequal", "yen", "mu", "partialdiff", "summation",
        "product", "pi", "integral", "ordfeminine", "ordmasculine", "Omega", "ae", "oslash",
        "questiondown", "exclamdown", "logicalnot", "radical", "florin", "approxequal", "Delta", "guillemotleft",
        "guillemotright", "ellipsis", "space", "Agrave", "Atilde", "Otilde", "OE", "oe",
        "endash", "emdash", "quotedblleft", "quotedblright", "quoteleft", "quoteright", "divide", "lozenge",
        "ydieresis", "Ydieresis", "fraction", "currency", "guilsinglleft", "guilsinglright", "fi", "fl",
        "daggerdbl", "periodcentered", "quotesinglbase", "quotedblbase", "perthousand", "Acircumflex", "Ecircumflex", "Aacute",
        "Edieresis", "Egrave", "Iacute", "Icircumflex", "Idieresis", "Igrave", "Oacute", "Ocircumflex",
        "apple", "Ograve", "Uacute", "Ucircumflex", "Ugrave", "dotlessi", "circumflex", "tilde",
        "macron", "breve", "dotaccent", "ring", "cedilla", "hungarumlaut", "ogonek", "caron",
    };

    /**
     * The glyph name of the code in the augmented MacRoman encoding, or null.
     */
    public static String getGlyphNameInAugmentedMacRomanEncoding(int code)
    {
        // Codes outside 0 to 255 give null instead of an array index error, so any int may be
        // passed; for example 65 gives A and 300 gives null.
        return (code < 0 || code > 255) ? null : AUGMENTED_NAMES[code];
    }
}
