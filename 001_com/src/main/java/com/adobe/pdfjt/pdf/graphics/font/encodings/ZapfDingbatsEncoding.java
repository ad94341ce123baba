/*
 * Keeps two parallel 256-entry tables for the ZapfDingbats built-in encoding, one of glyph names
 * and one of Unicode values, and passes both directly to CharSetEncoding. zapfNameToPiName uses
 * the same pair in reverse: it first accepts a name already in the table, and otherwise finds the
 * code whose Unicode value equals the given name's and returns the font name at that code. Both
 * tables must stay aligned code for code, because editing one without the other breaks both the
 * encoding and the reverse lookup.
 */
package com.adobe.pdfjt.pdf.graphics.font.encodings;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.graphics.font.impl.AdobeGlyphList;

/**
 * The built-in encoding of the standard ZapfDingbats font: code to glyph name (a1 to a206) and to the Unicode dingbat.
 */
public class ZapfDingbatsEncoding extends CharSetEncoding
{
    /**
     * Indexed by code. The names follow the font's own numbering, not code order, so code 35 holds
     * a202 between a2 and a3. Codes 0 to 31, 127, 142 to 160, 240 and 255 are null.
     */
    private static final String[] NAMES = {
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        "space", "a1", "a2", "a202", "a3", "a4", "a5", "a119",
        "a118", "a117", "a11", "a12", "a13", "a14", "a15", "a16",
        "a105", "a17", "a18", "a19", "a20", "a21", "a22", "a23",
        "a24", "a25", "a26", "a27", "a28", "a6", "a7", "a8",
        "a9", "a10", "a29", "a30", "a31", "a32", "a33", "a34",
        "a35", "a36", "a37", "a38", "a39", "a40", "a41", "a42",
        "a43", "a44", "a45", "a46", "a47", "a48", "a49", "a50",
        "a51", "a52", "a53", "a54", "a55", "a56", "a57", "a58",
        "a59", "a60", "a61", "a62", "a63", "a64", "a65", "a66",
        "a67", "a68", "a69", "a70", "a71", "a72", "a73", "a74",
        "a203", "a75", "a204", "a76", "a77", "a78", "a79", "a81",
        "a82", "a83", "a84", "a97", "a98", "a99", "a100", null,
        "a89", "a90", "a93", "a94", "a91", "a92", "a205", "a85",
        "a206", "a86", "a87", "a88", "a95", "a96", null, null,
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
        null, "a101", "a102", "a103", "a104", "a106", "a107", "a108",
        "a112", "a111", "a110", "a109", "a120", "a121", "a122", "a123",
        "a124", "a125", "a126", "a127", "a128", "a129", "a130", "a131",
        "a132", "a133", "a134", "a135", "a136", "a137", "a138", "a139",
        "a140", "a141", "a142", "a143", "a144", "a145", "a146", "a147",
        "a148", "a149", "a150", "a151", "a152", "a153", "a154", "a155",
        "a156", "a157", "a158", "a159", "a160", "a161", "a163", "a164",
        "a196", "a165", "a192", "a166", "a167", "a168", "a169", "a170",
        "a171", "a172", "a173", "a162", "a174", "a175", "a176", "a177",
        "a178", "a179", "a193", "a180", "a199", "a181", "a200", "a182",
        null, "a201", "a183", "a184", "a197", "a185", "a194", "a198",
        "a186", "a195", "a187", "a188", "a189", "a190", "a191", null,
    };

    /**
     * The Unicode value for each code, aligned with NAMES. 0 marks a code without a glyph, and
     * every code that is null in NAMES holds 0 here.
     */
    private static final char[] ZAPF_CHARS = {
        (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000,
        (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000,
        (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000,
        (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000,
        (char)0x0020, (char)0x2701, (char)0x2702, (char)0x2703, (char)0x2704, (char)0x260E, (char)0x2706, (char)0x2707,
        (char)0x2708, (char)0x2709, (char)0x261B, (char)0x261E, (char)0x270C, (char)0x270D, (char)0x270E, (char)0x270F,
        (char)0x2710, (char)0x2711, (char)0x2712, (char)0x2713, (char)0x2714, (char)0x2715, (char)0x2716, (char)0x2717,
        (char)0x2718, (char)0x2719, (char)0x271A, (char)0x271B, (char)0x271C, (char)0x271D, (char)0x271E, (char)0x271F,
        (char)0x2720, (char)0x2721, (char)0x2722, (char)0x2723, (char)0x2724, (char)0x2725, (char)0x2726, (char)0x2727,
        (char)0x2605, (char)0x2729, (char)0x272A, (char)0x272B, (char)0x272C, (char)0x272D, (char)0x272E, (char)0x272F,
        (char)0x2730, (char)0x2731, (char)0x2732, (char)0x2733, (char)0x2734, (char)0x2735, (char)0x2736, (char)0x2737,
        (char)0x2738, (char)0x2739, (char)0x273A, (char)0x273B, (char)0x273C, (char)0x273D, (char)0x273E, (char)0x273F,
        (char)0x2740, (char)0x2741, (char)0x2742, (char)0x2743, (char)0x2744, (char)0x2745, (char)0x2746, (char)0x2747,
        (char)0x2748, (char)0x2749, (char)0x274A, (char)0x274B, (char)0x25CF, (char)0x274D, (char)0x25A0, (char)0x274F,
        (char)0x2750, (char)0x2751, (char)0x2752, (char)0x25B2, (char)0x25BC, (char)0x25C6, (char)0x2756, (char)0x25D7,
        (char)0x2758, (char)0x2759, (char)0x275A, (char)0x275B, (char)0x275C, (char)0x275D, (char)0x275E, (char)0x0000,
        (char)0x2768, (char)0x2769, (char)0x276A, (char)0x276B, (char)0x276C, (char)0x276D, (char)0x276E, (char)0x276F,
        (char)0x2770, (char)0x2771, (char)0x2772, (char)0x2773, (char)0x2774, (char)0x2775, (char)0x0000, (char)0x0000,
        (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000,
        (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000, (char)0x0000,
        (char)0x0000, (char)0x2761, (char)0x2762, (char)0x2763, (char)0x2764, (char)0x2765, (char)0x2766, (char)0x2767,
        (char)0x2663, (char)0x2666, (char)0x2665, (char)0x2660, (char)0x2460, (char)0x2461, (char)0x2462, (char)0x2463,
        (char)0x2464, (char)0x2465, (char)0x2466, (char)0x2467, (char)0x2468, (char)0x2469, (char)0x2776, (char)0x2777,
        (char)0x2778, (char)0x2779, (char)0x277A, (char)0x277B, (char)0x277C, (char)0x277D, (char)0x277E, (char)0x277F,
        (char)0x2780, (char)0x2781, (char)0x2782, (char)0x2783, (char)0x2784, (char)0x2785, (char)0x2786, (char)0x2787,
        (char)0x2788, (char)0x2789, (char)0x278A, (char)0x278B, (char)0x278C, (char)0x278D, (char)0x278E, (char)0x278F,
        (char)0x2790, (char)0x2791, (char)0x2792, (char)0x2793, (char)0x2794, (char)0x2192, (char)0x2194, (char)0x2195,
        (char)0x2798, (char)0x2799, (char)0x279A, (char)0x279B, (char)0x279C, (char)0x279D, (char)0x279E, (char)0x279F,
        (char)0x27A0, (char)0x27A1, (char)0x27A2, (char)0x27A3, (char)0x27A4, (char)0x27A5, (char)0x27A6, (char)0x27A7,
        (char)0x27A8, (char)0x27A9, (char)0x27AA, (char)0x27AB, (char)0x27AC, (char)0x27AD, (char)0x27AE, (char)0x27AF,
        (char)0x0000, (char)0x27B1, (char)0x27B2, (char)0x27B3, (char)0x27B4, (char)0x27B5, (char)0x27B6, (char)0x27B7,
        (char)0x27B8, (char)0x27B9, (char)0x27BA, (char)0x27BB, (char)0x27BC, (char)0x27BD, (char)0x27BE, (char)0x0000,
    };

    /**
     * Declared after both tables so they are set when the constructor runs during class
     * initialisation.
     */
    private static final ZapfDingbatsEncoding INSTANCE = new ZapfDingbatsEncoding();

    private ZapfDingbatsEncoding()
    {
        // ZAPF_CHARS is used as given, not derived through GlyphNameTables as in the other
        // encodings, so the Unicode values come only from this table.
        super(ASName.k_ZapfDingbatsEncoding, ZAPF_CHARS, NAMES);
    }

    /**
     * The shared instance; callers must not change it.
     */
    public static ZapfDingbatsEncoding getEncoding()
    {
        return INSTANCE;
    }

    /**
     * Maps a glyph name used with the ZapfDingbats font to the font's own (Pi) glyph name, a1 to
     * a206: a name of the font is returned as it is; another name is mapped through its Unicode
     * value; null when the font has no such glyph.
     */
    public static String zapfNameToPiName(String glyphName)
    {
        // glyphName must be non-null, because equals is called on it. A name the font already has
        // is returned unchanged, and null slots never match. space is in the table, so it comes
        // back as space rather than as an aN name.
        for (String name : NAMES)
        {
            if (glyphName.equals(name))
            {
                return glyphName;
            }
        }
        // Otherwise the name is resolved to Unicode through the Adobe glyph list.
        char[] unicode = AdobeGlyphList.get().toUnicode(ASName.create(glyphName));
        // Unknown names, and names that map to more than one code unit, have no single dingbat to
        // match, so they give null.
        if (unicode == null || unicode.length != 1)
        {
            return null;
        }
        // Scans codes upward and returns the first match, so if two codes shared a value the lower
        // code would win.
        for (int code = 0; code < ZAPF_CHARS.length; code++)
        {
            // The null-name check keeps the zero-filled slots out of the match, so a name
            // resolving to 0 cannot pick code 0.
            if (NAMES[code] != null && ZAPF_CHARS[code] == unicode[0])
            {
                return NAMES[code];
            }
        }
        // No code with a glyph carries that Unicode value.
        return null;
    }
}
