// Stand-in for com.adobe.fontengine.font.opentype.OpenTypeFont (Adobe's font engine AFE, not served by any
// registry): the data of an OpenType or TrueType font, with its tables. The stand-in reads the tables that
// are cheap to read: head (units per em, bounding box), maxp (glyph count), hhea and hmtx (line metrics,
// advances), cmap, post (glyph names, italic angle), name (PostScript and family names), OS/2 (embedding rights,
// weight, cap height and x-height; before version 2 these are the tops of the H and x glyphs) and, for TrueType
// outlines, loca and glyf. A font with CFF outlines carries its CFF font (read by CFFFont, which gives its
// outlines); a TrueType font has none.
package com.adobe.fontengine.font.opentype;

import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.LineMetrics;
import com.adobe.fontengine.font.Matrix;
import com.adobe.fontengine.font.OutlineConsumer;
import com.adobe.fontengine.font.ROS;
import com.adobe.fontengine.font.Rect;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.font.cff.CFFFont;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class OpenTypeFont extends FontData {
    private static final int HEAD_MAGIC = 0x5F0F3CF5;
    private static final int OS2_RESTRICTED = 0x0002;
    private static final int OS2_PREVIEW_AND_PRINT = 0x0004;
    private static final int OS2_EDITABLE = 0x0008;

    public final Cmap cmap;
    public final Hhea hhea;
    public final Post post;
    private final CFFFont cffFont;

    private final Map<Integer, Integer> tables;
    private final Rect bbox;
    private final int numberOfHMetrics;
    private final int lineGap;
    private final int fsType;
    private final boolean longLoca;
    private final double italicAngle;
    private final int weightClass;
    private final int capHeight;
    private final int xHeight;

    private OpenTypeFont(byte[] p, String postscriptName, String familyName, int numGlyphs, int unitsPerEm,
            Map<Integer, Integer> tables, CFFFont cffFont) {
        super(p, postscriptName, familyName, numGlyphs, unitsPerEm);
        this.tables = tables;
        int head = tables.get(tag("head"));
        bbox = new Rect((short) u16(p, head + 36), (short) u16(p, head + 38), (short) u16(p, head + 40), (short) u16(p, head + 42));
        longLoca = u16(p, head + 50) != 0;
        Integer h = tables.get(tag("hhea"));
        hhea = h == null ? null : new Hhea((short) u16(p, h + 4), (short) u16(p, h + 6));
        lineGap = h == null ? 0 : (short) u16(p, h + 8);
        numberOfHMetrics = h == null ? 0 : u16(p, h + 34);
        Integer c = tables.get(tag("cmap"));
        cmap = c == null ? null : new Cmap(p, c);
        Integer os2 = tables.get(tag("OS/2"));
        fsType = os2 == null ? 0 : u16(p, os2 + 8);
        weightClass = os2 == null ? 400 : u16(p, os2 + 4);
        // sxHeight and sCapHeight are in OS/2 tables of version 2 and later.
        boolean heights = os2 != null && u16(p, os2) >= 2;
        xHeight = heights ? (short) u16(p, os2 + 86) : -1;
        capHeight = heights ? (short) u16(p, os2 + 88) : -1;
        Integer pt = tables.get(tag("post"));
        italicAngle = pt == null ? 0 : u32(p, pt + 4) / 65536.0;
        post = cffFont != null ? null : pt == null ? new Post(null, 0, 0) : new Post(p, pt, numGlyphs);
        this.cffFont = cffFont;
    }

    /** Reads an OpenType or TrueType font program. */
    public static OpenTypeFont read(byte[] p) throws InvalidFontException {
        try {
            boolean cff = u32(p, 0) == tag("OTTO");
            Map<Integer, Integer> tables = new HashMap<Integer, Integer>();
            CFFFont cffFont = null;
            int numTables = u16(p, 4);
            for (int i = 0; i < numTables; i++) {
                int rec = 12 + 16 * i;
                tables.put(u32(p, rec), u32(p, rec + 8));
                if (cff && u32(p, rec) == tag("CFF ")) {
                    int off = u32(p, rec + 8);
                    cffFont = CFFFont.read(java.util.Arrays.copyOfRange(p, off, off + u32(p, rec + 12)));
                }
            }
            Integer maxp = tables.get(tag("maxp"));
            Integer head = tables.get(tag("head"));
            if (maxp == null || head == null) {
                throw new InvalidFontException("The font has no maxp or head table.");
            }
            if (Head.isFontHeaderValidationRequired() && u32(p, head + 12) != HEAD_MAGIC) {
                throw new InvalidFontException("The font header has a wrong magic number.");
            }
            Integer name = tables.get(tag("name"));
            String ps = name == null ? null : name(p, name, 6);
            String family = name == null ? null : name(p, name, 1);
            return new OpenTypeFont(p, ps, family, u16(p, maxp + 4), u16(p, head + 18), tables, cffFont);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new InvalidFontException("The font tables are truncated.", e);
        }
    }

    public CFFFont getCFFFont() {
        return cffFont;
    }

    /** The CID of a glyph: from the CFF font's charset when it is CID-keyed, else the glyph id. */
    @Override
    public int getGlyphCid(int gid) throws InvalidFontException, UnsupportedFontException {
        return cffFont == null ? gid : cffFont.getGlyphCid(gid);
    }

    @Override
    public ROS getROS() throws InvalidFontException, UnsupportedFontException {
        return cffFont == null ? null : cffFont.getROS();
    }

    @Override
    public int getCIDCount() throws InvalidFontException, UnsupportedFontException {
        return cffFont == null ? numGlyphs : cffFont.getCIDCount();
    }

    @Override
    public boolean isTrueType() {
        return cffFont == null;
    }

    @Override
    public Rect getFontBBox() throws InvalidFontException, UnsupportedFontException {
        return bbox;
    }

    @Override
    public LineMetrics getLineMetrics() throws InvalidFontException, UnsupportedFontException {
        return hhea == null ? new LineMetrics(bbox.ymax, -bbox.ymin, 0)
                : new LineMetrics(hhea.getAscender(), -hhea.getDescender(), lineGap);
    }

    @Override
    public double getHorizontalAdvance(int gid) throws InvalidFontException, UnsupportedFontException {
        Integer hmtx = tables.get(tag("hmtx"));
        if (hmtx == null || numberOfHMetrics == 0 || gid < 0 || gid >= numGlyphs) {
            return 0;
        }
        try {
            return u16(program, hmtx + 4 * Math.min(gid, numberOfHMetrics - 1));
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new InvalidFontException("The hmtx table is truncated.", e);
        }
    }

    /** The glyph from the Unicode subtable (3,10), (3,1) or (0,*); a symbol font (3,0) is tried at U+F000 + code too. */
    @Override
    public int getGlyphForChar(int usv) throws InvalidFontException, UnsupportedFontException {
        if (cmap == null) {
            return 0;
        }
        int[][] unicode = {{3, 10}, {3, 1}, {0, 4}, {0, 3}, {0, 6}, {0, 0}, {0, 1}, {0, 2}};
        for (int[] pe : unicode) {
            int offset = cmap.probe(pe[0], pe[1]);
            if (offset >= 0) {
                return cmap.getMapping(offset, usv);
            }
        }
        int symbol = cmap.probe(3, 0);
        if (symbol >= 0) {
            int gid = cmap.getMapping(symbol, usv);
            return gid != 0 || usv > 0xFF ? gid : cmap.getMapping(symbol, 0xF000 + usv);
        }
        return 0;
    }

    @Override
    public boolean isSymbolic() throws InvalidFontException, UnsupportedFontException {
        return cmap != null && cmap.probe(3, 0) >= 0;
    }

    @Override
    public double getItalicAngle() throws InvalidFontException, UnsupportedFontException {
        return italicAngle;
    }

    /**
     * The font has no stem width, so it is estimated from the OS/2 weight class as PDF writers do
     * (50 + (weight / 65)^2 in a 1000-unit em: 88 for regular, 166 for bold), here in font units.
     */
    @Override
    public double getStemV() throws InvalidFontException, UnsupportedFontException {
        return (50 + Math.pow(weightClass / 65.0, 2)) * unitsPerEm / 1000;
    }

    /** The cap height from OS/2, or (an older OS/2 table) the top of the glyph of H. */
    @Override
    public double getCapHeight() throws InvalidFontException, UnsupportedFontException {
        return capHeight >= 0 ? capHeight : glyphTop(getGlyphForChar('H'));
    }

    /** The x-height from OS/2, or (an older OS/2 table) the top of the glyph of x. */
    @Override
    public double getXHeight() throws InvalidFontException, UnsupportedFontException {
        return xHeight >= 0 ? xHeight : glyphTop(getGlyphForChar('x'));
    }

    /** The yMax of a TrueType glyph's header; 0 for .notdef, an empty glyph or a font without glyf. */
    private int glyphTop(int gid) throws InvalidFontException {
        try {
            int g = gid <= 0 ? -1 : glyphOffset(gid);
            return g < 0 ? 0 : (short) u16(program, g + 8);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new InvalidFontException("The glyf table is truncated.", e);
        }
    }

    @Override
    public boolean canEmbedForPrintAndPreview() throws InvalidFontException, UnsupportedFontException {
        return (fsType & OS2_RESTRICTED) == 0 || (fsType & (OS2_PREVIEW_AND_PRINT | OS2_EDITABLE)) != 0;
    }

    @Override
    public boolean canEmbedForEditting() throws InvalidFontException, UnsupportedFontException {
        return (fsType & (OS2_RESTRICTED | OS2_PREVIEW_AND_PRINT)) == 0 || (fsType & OS2_EDITABLE) != 0;
    }

    /** Sends a glyph outline to the consumer (in font units, with the em matrix set first); CFF outlines from the CFF font. */
    @Override
    public void getGlyphOutline(int gid, OutlineConsumer consumer) throws InvalidFontException, UnsupportedFontException {
        if (cffFont != null) {
            cffFont.getGlyphOutline(gid, consumer);
            return;
        }
        consumer.setMatrix(new Matrix(1 / unitsPerEm, 0, 0, 1 / unitsPerEm, 0, 0));
        if (cffFont == null) {
            try {
                outline(gid, consumer, 0, 0, 0);
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new InvalidFontException("The outline of glyph " + gid + " is truncated.", e);
            }
        }
        consumer.endchar();
    }

    /** Where a TrueType glyph starts in the program; -1 for an empty glyph or a font without glyf. */
    private int glyphOffset(int gid) {
        Integer loca = tables.get(tag("loca"));
        Integer glyf = tables.get(tag("glyf"));
        if (loca == null || glyf == null || gid < 0 || gid >= numGlyphs) {
            return -1;
        }
        int from = longLoca ? u32(program, loca + 4 * gid) : 2 * u16(program, loca + 2 * gid);
        int to = longLoca ? u32(program, loca + 4 * gid + 4) : 2 * u16(program, loca + 2 * gid + 2);
        return to <= from ? -1 : glyf + from;
    }

    private void outline(int gid, OutlineConsumer c, double dx, double dy, int depth) throws InvalidFontException {
        int g = depth > 8 ? -1 : glyphOffset(gid);
        if (g < 0) {
            return;
        }
        int contours = (short) u16(program, g);
        if (contours >= 0) {
            simpleOutline(g, contours, c, dx, dy);
            return;
        }
        int pos = g + 10;
        int flags;
        do {
            flags = u16(program, pos);
            int component = u16(program, pos + 2);
            pos += 4;
            double ox;
            double oy;
            if ((flags & 0x0001) != 0) {
                ox = (short) u16(program, pos);
                oy = (short) u16(program, pos + 2);
                pos += 4;
            } else {
                ox = program[pos];
                oy = program[pos + 1];
                pos += 2;
            }
            // Components placed by point matching (ARGS_ARE_XY_VALUES clear) are drawn without offset;
            // component scales are not applied.
            if ((flags & 0x0002) == 0) {
                ox = 0;
                oy = 0;
            }
            pos += (flags & 0x0008) != 0 ? 2 : (flags & 0x0040) != 0 ? 4 : (flags & 0x0080) != 0 ? 8 : 0;
            outline(component, c, dx + ox, dy + oy, depth + 1);
        } while ((flags & 0x0020) != 0);
    }

    private void simpleOutline(int g, int contours, OutlineConsumer c, double dx, double dy) {
        int[] ends = new int[contours];
        for (int i = 0; i < contours; i++) {
            ends[i] = u16(program, g + 10 + 2 * i);
        }
        int points = contours == 0 ? 0 : ends[contours - 1] + 1;
        int pos = g + 10 + 2 * contours;
        pos += 2 + u16(program, pos);
        int[] flags = new int[points];
        for (int i = 0; i < points; i++) {
            int f = program[pos++] & 0xFF;
            flags[i] = f;
            if ((f & 0x08) != 0) {
                int repeat = program[pos++] & 0xFF;
                for (int r = 0; r < repeat && i + 1 < points; r++) {
                    flags[++i] = f;
                }
            }
        }
        double[] xs = new double[points];
        double[] ys = new double[points];
        pos = coordinates(flags, xs, pos, 0x02, 0x10);
        coordinates(flags, ys, pos, 0x04, 0x20);
        int first = 0;
        for (int k = 0; k < contours; k++) {
            contour(flags, xs, ys, first, ends[k], c, dx, dy);
            first = ends[k] + 1;
        }
    }

    private int coordinates(int[] flags, double[] v, int pos, int shortBit, int sameBit) {
        int value = 0;
        for (int i = 0; i < flags.length; i++) {
            if ((flags[i] & shortBit) != 0) {
                int d = program[pos++] & 0xFF;
                value += (flags[i] & sameBit) != 0 ? d : -d;
            } else if ((flags[i] & sameBit) == 0) {
                value += (short) u16(program, pos);
                pos += 2;
            }
            v[i] = value;
        }
        return pos;
    }

    /** One closed contour of on-curve and quadratic off-curve points. */
    private static void contour(int[] flags, double[] xs, double[] ys, int first, int last, OutlineConsumer c,
            double dx, double dy) {
        int n = last - first + 1;
        if (n <= 0) {
            return;
        }
        // Start on an on-curve point, or, when there is none, midway between the last and first points.
        int s = -1;
        for (int i = 0; i < n; i++) {
            if ((flags[first + i] & 1) != 0) {
                s = i;
                break;
            }
        }
        double sx = s >= 0 ? xs[first + s] : (xs[first] + xs[last]) / 2;
        double sy = s >= 0 ? ys[first + s] : (ys[first] + ys[last]) / 2;
        int count = s >= 0 ? n - 1 : n;
        int base = s >= 0 ? s + 1 : 0;
        c.moveto(sx + dx, sy + dy);
        boolean pending = false;
        double cx = 0;
        double cy = 0;
        for (int k = 0; k <= count; k++) {
            // The last step goes back to the start point, which is on the curve.
            boolean closing = k == count;
            int i = closing ? -1 : first + (base + k) % n;
            double x = closing ? sx : xs[i];
            double y = closing ? sy : ys[i];
            boolean on = closing || (flags[i] & 1) != 0;
            if (on) {
                if (pending) {
                    c.curveto(cx + dx, cy + dy, x + dx, y + dy);
                } else {
                    c.lineto(x + dx, y + dy);
                }
                pending = false;
            } else {
                if (pending) {
                    c.curveto(cx + dx, cy + dy, (cx + x) / 2 + dx, (cy + y) / 2 + dy);
                }
                cx = x;
                cy = y;
                pending = true;
            }
        }
    }

    /** The first name record with the id, from the Windows (UTF-16) or Macintosh platform. */
    private static String name(byte[] p, int table, int nameId) {
        int count = u16(p, table + 2);
        int strings = table + u16(p, table + 4);
        for (int i = 0; i < count; i++) {
            int rec = table + 6 + 12 * i;
            int platform = u16(p, rec);
            if (u16(p, rec + 6) != nameId || (platform != 1 && platform != 3)) {
                continue;
            }
            return new String(p, strings + u16(p, rec + 10), u16(p, rec + 8),
                    platform == 3 ? StandardCharsets.UTF_16BE : StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static int tag(String t) {
        return (t.charAt(0) << 24) | (t.charAt(1) << 16) | (t.charAt(2) << 8) | t.charAt(3);
    }

    static int u16(byte[] p, int pos) {
        return ((p[pos] & 0xFF) << 8) | (p[pos + 1] & 0xFF);
    }

    static int u32(byte[] p, int pos) {
        return (u16(p, pos) << 16) | u16(p, pos + 2);
    }
}
