// Stand-in for com.adobe.fontengine.font.type1.Type1Font (Adobe's font engine AFE, not served by any
// registry): the data of a Type 1 font. The stand-in reads the clear-text part (FontName, FamilyName,
// FontBBox, FontMatrix and an Encoding array) and, after eexec decryption, the order of the CharStrings
// (which gives the glyph ids) and each glyph's advance from its hsbw or sbw command. Glyph outlines are
// read by fontbox's Type1Font. A font without a program (the 14 standard fonts) is made from its AFM
// metrics: glyphs, advances, codes, bounding box and descriptor values, with characters mapped to glyphs
// through the Adobe Glyph List names.
package com.adobe.fontengine.font.type1;

import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.OutlineConsumer;
import com.adobe.fontengine.font.Rect;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.font.opentype.GlyphNames;

import org.apache.fontbox.afm.CharMetric;
import org.apache.fontbox.afm.FontMetrics;
import org.apache.fontbox.util.BoundingBox;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Type1Font extends FontData {
    private static final Pattern FONT_NAME = Pattern.compile("/FontName\\s*/(\\S+)");
    private static final Pattern FAMILY_NAME = Pattern.compile("/FamilyName\\s*\\(([^)]*)\\)");
    private static final Pattern FONT_BBOX = Pattern.compile("/FontBBox\\s*[\\[{]\\s*(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s*[\\]}]");
    private static final Pattern FONT_MATRIX = Pattern.compile("/FontMatrix\\s*\\[\\s*(\\S+)");
    private static final Pattern ENCODING_ENTRY = Pattern.compile("dup\\s+(\\d+)\\s*/(\\S+)\\s+put");
    private static final Pattern LEN_IV = Pattern.compile("/lenIV\\s+(\\d+)");
    private static final int EEXEC_KEY = 55665;
    private static final int CHARSTRING_KEY = 4330;

    private final boolean symbolic;
    private final Rect bbox;
    private final String[] encoding = new String[256];
    private final List<String> glyphNames = new ArrayList<String>();
    private final Map<String, Integer> gids = new HashMap<String, Integer>();
    private final List<Double> advances = new ArrayList<Double>();
    /** The glyph of each Unicode value, for a font made from AFM metrics. */
    private final Map<Integer, Integer> charGids = new HashMap<Integer, Integer>();
    private final double italicAngle;
    private final double stemV;
    private final double capHeight;
    private final double xHeight;
    /** The clear-text and the binary eexec part of a program, for fontbox to read outlines from. */
    private final byte[][] segments;
    private org.apache.fontbox.type1.Type1Font outlines;

    /**
     * A Type 1 font without a program, made from its AFM metrics: glyph 0 is .notdef, the others are the
     * AFM's CharMetrics in order, with their advances and codes.
     */
    public Type1Font(FontMetrics afm, String postscriptName, String familyName, boolean symbolic) {
        super(null, postscriptName, familyName, afm.getCharMetrics().size() + 1, 1000);
        this.symbolic = symbolic;
        BoundingBox b = afm.getFontBBox();
        this.bbox = new Rect(b.getLowerLeftX(), b.getLowerLeftY(), b.getUpperRightX(), b.getUpperRightY());
        this.italicAngle = afm.getItalicAngle();
        this.stemV = afm.getStandardVerticalWidth();
        this.capHeight = afm.getCapHeight();
        this.xHeight = afm.getXHeight();
        this.segments = null;
        glyphNames.add(".notdef");
        gids.put(".notdef", 0);
        advances.add(0.0);
        for (CharMetric m : afm.getCharMetrics()) {
            int gid = glyphNames.size();
            glyphNames.add(m.getName());
            gids.put(m.getName(), gid);
            advances.add((double) m.getWx());
            if (m.getCharacterCode() >= 0 && m.getCharacterCode() < 256) {
                encoding[m.getCharacterCode()] = m.getName();
            }
            int[] usv = GlyphNames.resolveAGNCNameIntoArray(m.getName(), false);
            if (usv.length == 1 && !charGids.containsKey(usv[0])) {
                charGids.put(usv[0], gid);
            }
        }
    }

    private Type1Font(byte[] program, String postscriptName, String familyName, double unitsPerEm, Rect bbox,
            Map<Integer, String> encodingEntries, List<String> names, List<Double> widths, byte[][] segments) {
        super(program, postscriptName, familyName, names.size(), unitsPerEm);
        this.symbolic = false;
        this.bbox = bbox;
        // In this stub a font read from a program always reports 0 for italic angle, StemV, cap
        // height and x-height, though a Type 1 program can carry ItalicAngle in its FontInfo
        // dictionary and StdVW in its Private dictionary.
        this.italicAngle = 0;
        this.stemV = 0;
        this.capHeight = 0;
        this.xHeight = 0;
        this.segments = segments;
        for (Map.Entry<Integer, String> e : encodingEntries.entrySet()) {
            if (e.getKey() < 256) {
                encoding[e.getKey()] = e.getValue();
            }
        }
        for (int i = 0; i < names.size(); i++) {
            glyphNames.add(names.get(i));
            gids.put(names.get(i), i);
        }
        advances.addAll(widths);
    }

    /** Reads a Type 1 program, as PFB segments or as clear text followed by the eexec part. */
    public static Type1Font read(byte[] p) throws InvalidFontException {
        byte[] clear;
        byte[] encrypted;
        if (p.length > 6 && (p[0] & 0xFF) == 0x80 && p[1] == 1) {
            int len1 = le32(p, 2);
            clear = slice(p, 6, len1);
            int seg2 = 6 + len1;
            if (seg2 + 6 > p.length || (p[seg2] & 0xFF) != 0x80 || p[seg2 + 1] != 2) {
                throw new InvalidFontException("The PFB font has no binary segment.");
            }
            encrypted = slice(p, seg2 + 6, le32(p, seg2 + 2));
        } else {
            String all = new String(p, StandardCharsets.ISO_8859_1);
            int e = all.indexOf("eexec");
            if (e < 0) {
                throw new InvalidFontException("The Type 1 font has no eexec part.");
            }
            int start = e + 5;
            while (start < p.length && (p[start] == '\r' || p[start] == '\n' || p[start] == ' ' || p[start] == '\t')) {
                start++;
            }
            // The clear part ends with "currentfile eexec", as a PFB first segment does.
            clear = slice(p, 0, e + 5);
            encrypted = slice(p, start, p.length - start);
            if (isHex(encrypted)) {
                encrypted = fromHex(encrypted);
            }
        }
        String text = new String(clear, StandardCharsets.ISO_8859_1);
        String ps = group(FONT_NAME, text);
        String family = group(FAMILY_NAME, text);
        double upem = 1000;
        String m = group(FONT_MATRIX, text);
        Rect bbox = new Rect();
        try {
            if (m != null && Double.parseDouble(m) != 0) {
                upem = 1 / Double.parseDouble(m);
            }
            Matcher b = FONT_BBOX.matcher(text);
            if (b.find()) {
                bbox = new Rect(Double.parseDouble(b.group(1)), Double.parseDouble(b.group(2)),
                        Double.parseDouble(b.group(3)), Double.parseDouble(b.group(4)));
            }
        } catch (NumberFormatException e) {
            throw new InvalidFontException("The Type 1 font has a malformed FontMatrix or FontBBox.", e);
        }
        Map<Integer, String> enc = new HashMap<Integer, String>();
        Matcher d = ENCODING_ENTRY.matcher(text);
        while (d.find()) {
            enc.put(Integer.parseInt(d.group(1)), d.group(2));
        }
        byte[] priv = decrypt(encrypted, EEXEC_KEY, 4);
        List<String> names = new ArrayList<String>();
        List<Double> widths = new ArrayList<Double>();
        readCharStrings(priv, names, widths);
        return new Type1Font(p, ps, family != null ? family : ps, upem, bbox, enc, names, widths,
                new byte[][] {clear, encrypted});
    }

    /** Collects the glyph names in CharStrings order and the advance each charstring sets. */
    private static void readCharStrings(byte[] priv, List<String> names, List<Double> widths) throws InvalidFontException {
        String s = new String(priv, StandardCharsets.ISO_8859_1);
        String lenIV = group(LEN_IV, s);
        int skip = lenIV == null ? 4 : Integer.parseInt(lenIV);
        int pos = s.indexOf("/CharStrings");
        if (pos < 0) {
            throw new InvalidFontException("The Type 1 font has no CharStrings.");
        }
        pos = s.indexOf("begin", pos);
        if (pos < 0) {
            throw new InvalidFontException("The Type 1 CharStrings are malformed.");
        }
        pos += 5;
        try {
            while (true) {
                while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                    pos++;
                }
                if (pos >= s.length() || s.charAt(pos) != '/') {
                    return;
                }
                int nameEnd = pos + 1;
                while (!Character.isWhitespace(s.charAt(nameEnd))) {
                    nameEnd++;
                }
                String name = s.substring(pos + 1, nameEnd);
                pos = nameEnd;
                while (Character.isWhitespace(s.charAt(pos))) {
                    pos++;
                }
                int numEnd = pos;
                while (Character.isDigit(s.charAt(numEnd))) {
                    numEnd++;
                }
                int len = Integer.parseInt(s.substring(pos, numEnd));
                // The RD token ("RD" or "-|") is followed by one space and then the charstring bytes.
                int rd = s.indexOf(' ', numEnd + 1);
                int data = rd + 1;
                byte[] cs = decrypt(slice(priv, data, len), CHARSTRING_KEY, skip);
                names.add(name);
                widths.add(advance(cs));
                pos = data + len;
                // Skip the ND token ("ND", "-|" or "|-").
                while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                    pos++;
                }
                while (pos < s.length() && !Character.isWhitespace(s.charAt(pos)) && s.charAt(pos) != '/') {
                    pos++;
                }
            }
        } catch (StringIndexOutOfBoundsException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new InvalidFontException("The Type 1 CharStrings are malformed.", e);
        }
    }

    /** The advance set by the first command of a charstring: hsbw (sbx wx) or sbw (sbx sby wx wy). */
    private static double advance(byte[] cs) {
        List<Integer> args = new ArrayList<Integer>();
        int i = 0;
        while (i < cs.length) {
            int v = cs[i] & 0xFF;
            if (v >= 32) {
                if (v <= 246) {
                    args.add(v - 139);
                    i += 1;
                } else if (v <= 250) {
                    args.add((v - 247) * 256 + (cs[i + 1] & 0xFF) + 108);
                    i += 2;
                } else if (v <= 254) {
                    args.add(-(v - 251) * 256 - (cs[i + 1] & 0xFF) - 108);
                    i += 2;
                } else {
                    args.add(((cs[i + 1] & 0xFF) << 24) | ((cs[i + 2] & 0xFF) << 16) | ((cs[i + 3] & 0xFF) << 8) | (cs[i + 4] & 0xFF));
                    i += 5;
                }
            } else if (v == 13 && args.size() >= 2) {
                return args.get(1);
            } else if (v == 12 && i + 1 < cs.length && (cs[i + 1] & 0xFF) == 7 && args.size() >= 3) {
                return args.get(2);
            } else {
                return 0;
            }
        }
        return 0;
    }

    private static byte[] decrypt(byte[] in, int key, int skip) {
        int r = key;
        byte[] out = new byte[Math.max(in.length - skip, 0)];
        for (int i = 0; i < in.length; i++) {
            int c = in[i] & 0xFF;
            int plain = c ^ (r >> 8);
            r = ((c + r) * 52845 + 22719) & 0xFFFF;
            if (i >= skip) {
                out[i - skip] = (byte) plain;
            }
        }
        return out;
    }

    private static boolean isHex(byte[] b) {
        for (int i = 0; i < Math.min(4, b.length); i++) {
            if (Character.digit((char) (b[i] & 0xFF), 16) < 0) {
                return false;
            }
        }
        return b.length >= 4;
    }

    private static byte[] fromHex(byte[] b) {
        byte[] out = new byte[b.length / 2];
        int n = 0;
        int hi = -1;
        for (byte x : b) {
            int d = Character.digit((char) (x & 0xFF), 16);
            if (d < 0) {
                continue;
            }
            if (hi < 0) {
                hi = d;
            } else {
                out[n++] = (byte) (hi * 16 + d);
                hi = -1;
            }
        }
        return java.util.Arrays.copyOf(out, n);
    }

    private static byte[] slice(byte[] p, int from, int len) {
        return java.util.Arrays.copyOfRange(p, from, Math.min(p.length, from + len));
    }

    private static int le32(byte[] p, int pos) {
        return (p[pos] & 0xFF) | ((p[pos + 1] & 0xFF) << 8) | ((p[pos + 2] & 0xFF) << 16) | ((p[pos + 3] & 0xFF) << 24);
    }

    private static String group(Pattern pattern, String text) {
        Matcher m = pattern.matcher(text);
        return m.find() ? m.group(1) : null;
    }

    @Override
    public boolean isSymbolic() throws InvalidFontException, UnsupportedFontException {
        return symbolic;
    }

    @Override
    public Rect getFontBBox() throws InvalidFontException, UnsupportedFontException {
        return bbox;
    }

    @Override
    public double getHorizontalAdvance(int gid) throws InvalidFontException, UnsupportedFontException {
        return gid >= 0 && gid < advances.size() ? advances.get(gid) : 0;
    }

    /** The glyph whose name stands for the Unicode value (fonts made from AFM metrics); otherwise 0. */
    @Override
    public int getGlyphForChar(int usv) throws InvalidFontException, UnsupportedFontException {
        // Only the AFM constructor fills charGids, so in this stub a font read from a program maps
        // no character and this always gives 0.
        Integer gid = charGids.get(usv);
        return gid == null ? 0 : gid;
    }

    @Override
    public double getItalicAngle() throws InvalidFontException, UnsupportedFontException {
        return italicAngle;
    }

    @Override
    public double getStemV() throws InvalidFontException, UnsupportedFontException {
        return stemV;
    }

    @Override
    public double getCapHeight() throws InvalidFontException, UnsupportedFontException {
        return capHeight;
    }

    @Override
    public double getXHeight() throws InvalidFontException, UnsupportedFontException {
        return xHeight;
    }

    /** Sends the outline of a glyph of the program, as fontbox reads it; a font without a program has none. */
    @Override
    public void getGlyphOutline(int gid, OutlineConsumer consumer)
            throws InvalidFontException, UnsupportedFontException {
        if (segments == null || gid < 0 || gid >= glyphNames.size()) {
            super.getGlyphOutline(gid, consumer);
            return;
        }
        try {
            if (outlines == null) {
                outlines = org.apache.fontbox.type1.Type1Font.createWithSegments(segments[0], segments[1]);
            }
            sendOutline(outlines.getPath(glyphNames.get(gid)), consumer);
        } catch (IOException e) {
            throw new InvalidFontException("The outline of glyph " + gid + " cannot be read.", e);
        }
    }

    @Override
    public String getGlyphName(int gid) throws InvalidFontException, UnsupportedFontException {
        return gid >= 0 && gid < glyphNames.size() ? glyphNames.get(gid) : (gid == 0 ? ".notdef" : null);
    }

    /** The glyph the font's own Encoding gives a code; 0 (.notdef) when it gives none. */
    public int charCode2gid(int charCode) {
        String name = charCode2GlyphName(charCode);
        return name == null ? 0 : glyphName2gid(name);
    }

    /** The name the font's own Encoding array gives a code, or null. */
    public String charCode2GlyphName(int charCode) {
        return charCode >= 0 && charCode < 256 ? encoding[charCode] : null;
    }

    public int glyphName2gid(String glyphName) {
        Integer gid = gids.get(glyphName);
        return gid == null ? 0 : gid;
    }
}
