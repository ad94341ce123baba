/*
 * Maps each code of the Symbol font's built-in encoding to a glyph name and, through
 * GlyphNameTables, to Unicode, then hands both tables to CharSetEncoding for one shared instance.
 * The names are the Symbol font's own, such as universal, theta1 or parenlefttp. The Unicode value
 * of each is whatever the Adobe glyph list returns for it, or 0 when the list has none.
 */
package com.adobe.pdfjt.pdf.graphics.font.encodings;

import com.adobe.pdfjt.core.types.ASName;

/**
 * The built-in encoding of the standard Symbol font, code to glyph name and Unicode.
 */
public class SymbolEncoding extends CharSetEncoding
{
    /**
     * Codes 65 to 90 and 97 to 122 hold Greek letters in Latin keyboard order, so code 67 is Chi
     * and code 70 is Phi rather than C and F. From code 160 the table carries math symbols and the
     * separate pieces of tall brackets, braces and integrals. Codes 0 to 31, 127 to 159, 240 and
     * 255 have no glyph.
     */
    private static final String[] NAMES = {
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        "space", "exclam", "universal", "numbersign", "existential", "percent", "ampersand", "suchthat",
        "parenleft", "parenright", "asteriskmath", "plus", "comma", "minus", "period", "slash",
        "zero", "one", "two", "three", "four", "five", "six", "seven",
        "eight", "nine", "colon", "semicolon", "less", "equal", "greater", "question",
        "congruent", "Alpha", "Beta", "Chi", "Delta", "Epsilon", "Phi", "Gamma",
        "Eta", "Iota", "theta1", "Kappa", "Lambda", "Mu", "Nu", "Omicron",
        "Pi", "Theta", "Rho", "Sigma", "Tau", "Upsilon", "sigma1", "Omega",
        "Xi", "Psi", "Zeta", "bracketleft", "therefore", "bracketright", "perpendicular", "underscore",
        "radicalex", "alpha", "beta", "chi", "delta", "epsilon", "phi", "gamma",
        "eta", "iota", "phi1", "kappa", "lambda", "mu", "nu", "omicron",
        "pi", "theta", "rho", "sigma", "tau", "upsilon", "omega1", "omega",
        "xi", "psi", "zeta", "braceleft", "bar", "braceright", "similar", null,
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        "Euro", "Upsilon1", "minute", "lessequal", "fraction", "infinity", "florin", "club",
        "diamond", "heart", "spade", "arrowboth", "arrowleft", "arrowup", "arrowright", "arrowdown",
        "degree", "plusminus", "second", "greaterequal", "multiply", "proportional", "partialdiff", "bullet",
        "divide", "notequal", "equivalence", "approxequal", "ellipsis", "arrowvertex", "arrowhorizex", "carriagereturn",
        "aleph", "Ifraktur", "Rfraktur", "weierstrass", "circlemultiply", "circleplus", "emptyset", "intersection",
        "union", "propersuperset", "reflexsuperset", "notsubset", "propersubset", "reflexsubset", "element", "notelement",
        "angle", "gradient", "registerserif", "copyrightserif", "trademarkserif", "product", "radical", "dotmath",
        "logicalnot", "logicaland", "logicalor", "arrowdblboth", "arrowdblleft", "arrowdblup", "arrowdblright", "arrowdbldown",
        "lozenge", "angleleft", "registersans", "copyrightsans", "trademarksans", "summation", "parenlefttp", "parenleftex",
        "parenleftbt", "bracketlefttp", "bracketleftex", "bracketleftbt", "bracelefttp", "braceleftmid", "braceleftbt", "braceex",
        null, "angleright", "integral", "integraltp", "integralex", "integralbt", "parenrighttp", "parenrightex",
        "parenrightbt", "bracketrighttp", "bracketrightex", "bracketrightbt", "bracerighttp", "bracerightmid", "bracerightbt", null,
    };

    /**
     * Declared after NAMES, which the constructor reads during class initialisation; the reverse
     * order would pass null tables.
     */
    private static final SymbolEncoding INSTANCE = new SymbolEncoding();

    private SymbolEncoding()
    {
        // The Unicode table is built once here from the Symbol-specific names.
        super(ASName.k_SymbolEncoding, GlyphNameTables.toChars(NAMES), NAMES);
    }

    /**
     * The shared instance; callers must not change it.
     */
    public static SymbolEncoding getEncoding()
    {
        return INSTANCE;
    }
}
