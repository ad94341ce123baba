/*
 * Answers whether a glyph name belongs to the MacExpertEncoding character set by looking it up in
 * a fixed hash set of names. It holds no code positions and no Unicode values, so it cannot map
 * codes to glyphs or glyphs to text; the name test is all it offers. The set is filled once when
 * the class is initialised and nothing here changes it afterwards.
 */
package com.adobe.pdfjt.pdf.graphics.font.encodings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The glyphs of the MacExpertEncoding: the expert character set of small capitals, old-style
 * and superior/inferior figures, fractions and ligatures.
 */
public final class MacExpertEncoding
{
    /**
     * Names are stored without order or codes. Lookup is exact and case-sensitive, so Asmall
     * matches but asmall and a bare A do not. Ordinary names such as comma, space, period, hyphen
     * and fi are in the set too, so those glyphs pass the test as well as the expert forms.
     */
    private static final Set<String> GLYPH_NAMES = new HashSet<String>(Arrays.asList(
        "AEsmall", "Aacutesmall", "Acircumflexsmall", "Acutesmall", "Adieresissmall", "Agravesmall",
        "Aringsmall", "Asmall", "Atildesmall", "Brevesmall", "Bsmall", "Caronsmall",
        "Ccedillasmall", "Cedillasmall", "Circumflexsmall", "Csmall", "Dieresissmall", "Dotaccentsmall",
        "Dsmall", "Eacutesmall", "Ecircumflexsmall", "Edieresissmall", "Egravesmall", "Esmall",
        "Ethsmall", "Fsmall", "Gravesmall", "Gsmall", "Hsmall", "Hungarumlautsmall",
        "Iacutesmall", "Icircumflexsmall", "Idieresissmall", "Igravesmall", "Ismall", "Jsmall",
        "Ksmall", "Lslashsmall", "Lsmall", "Macronsmall", "Msmall", "Nsmall",
        "Ntildesmall", "OEsmall", "Oacutesmall", "Ocircumflexsmall", "Odieresissmall", "Ogoneksmall",
        "Ogravesmall", "Oslashsmall", "Osmall", "Otildesmall", "Psmall", "Qsmall",
        "Ringsmall", "Rsmall", "Scaronsmall", "Ssmall", "Thornsmall", "Tildesmall",
        "Tsmall", "Uacutesmall", "Ucircumflexsmall", "Udieresissmall", "Ugravesmall", "Usmall",
        "Vsmall", "Wsmall", "Xsmall", "Yacutesmall", "Ydieresissmall", "Ysmall",
        "Zcaronsmall", "Zsmall", "ampersandsmall", "asuperior", "bsuperior", "centinferior",
        "centoldstyle", "centsuperior", "colon", "colonmonetary", "comma", "commainferior",
        "commasuperior", "dollarinferior", "dollaroldstyle", "dollarsuperior", "dsuperior", "eightinferior",
        "eightoldstyle", "eightsuperior", "esuperior", "exclamdownsmall", "exclamsmall", "ff",
        "ffi", "ffl", "fi", "figuredash", "fiveeighths", "fiveinferior",
        "fiveoldstyle", "fivesuperior", "fl", "fourinferior", "fouroldstyle", "foursuperior",
        "fraction", "hyphen", "hypheninferior", "hyphensuperior", "isuperior", "lsuperior",
        "msuperior", "nineinferior", "nineoldstyle", "ninesuperior", "nsuperior", "onedotenleader",
        "oneeighth", "onefitted", "onehalf", "oneinferior", "oneoldstyle", "onequarter",
        "onesuperior", "onethird", "osuperior", "parenleftinferior", "parenleftsuperior", "parenrightinferior",
        "parenrightsuperior", "period", "periodinferior", "periodsuperior", "questiondownsmall", "questionsmall",
        "rsuperior", "rupiah", "semicolon", "seveneighths", "seveninferior", "sevenoldstyle",
        "sevensuperior", "sixinferior", "sixoldstyle", "sixsuperior", "space", "ssuperior",
        "threeeighths", "threeinferior", "threeoldstyle", "threequarters", "threequartersemdash", "threesuperior",
        "tsuperior", "twodotenleader", "twoinferior", "twooldstyle", "twosuperior", "twothirds",
        "zeroinferior", "zerooldstyle", "zerosuperior"
    ));

    /**
     * Not instantiable; only the static test is used.
     */
    private MacExpertEncoding()
    {
    }

    /**
     * Whether the encoding has a glyph of that name.
     */
    public static boolean contains(String glyphName)
    {
        // A null name gives false, since HashSet accepts a null lookup and no null is stored.
        return GLYPH_NAMES.contains(glyphName);
    }
}
