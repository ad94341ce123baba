// Stand-in for com.adobe.fontengine.font.cff.CFFFont (Adobe's font engine AFE, not served by any registry):
// the data of a CFF font program, name-keyed or CID-keyed. The stand-in reads the Top DICT (FontBBox,
// FontMatrix, ROS, CIDCount), the CharStrings count, the charset, custom encodings and each glyph's width from the
// start of its Type 2 charstring; glyph outlines are read by fontbox's CFFParser. Glyph names
// are known only for glyphs named by the font's own strings (the 391 standard strings are not built in).
package com.adobe.fontengine.font.cff;

import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.OutlineConsumer;
import com.adobe.fontengine.font.ROS;
import com.adobe.fontengine.font.Rect;
import com.adobe.fontengine.font.UnsupportedFontException;

import org.apache.fontbox.cff.CFFCIDFont;
import org.apache.fontbox.cff.CFFParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CFFFont extends FontData {
    private static final int STANDARD_STRINGS = 391;

    /** The font's own strings (SID 391 on), indexed by SID - 391. */
    protected final List<String> strings;
    /** The SID (name-keyed) or CID (CID-keyed) of each glyph. */
    protected final int[] charset;
    private final double[] widths;
    private final Rect bbox;
    private org.apache.fontbox.cff.CFFFont outlines;

    CFFFont(byte[] program, Parsed f) {
        super(program, f.name, f.family, f.charset.length, f.upem);
        this.strings = f.strings;
        this.charset = f.charset;
        this.widths = f.widths;
        this.bbox = f.bbox;
    }

    /** Reads a bare CFF program (as in a FontFile3 stream). */
    public static CFFFont read(byte[] p) throws InvalidFontException {
        try {
            Parsed f = new Parsed(p);
            return f.ros ? new CIDKeyedFont(p, f) : new NameKeyedFont(p, f);
        } catch (ArrayIndexOutOfBoundsException | NegativeArraySizeException e) {
            throw new InvalidFontException("The CFF font is truncated.", e);
        }
    }

    @Override
    public Rect getFontBBox() throws InvalidFontException, UnsupportedFontException {
        return bbox;
    }

    @Override
    public double getHorizontalAdvance(int gid) throws InvalidFontException, UnsupportedFontException {
        return gid >= 0 && gid < widths.length ? widths[gid] : 0;
    }

    /** Sends the outline of a glyph, as fontbox reads it (a CID-keyed font's charstrings by CID). */
    @Override
    public void getGlyphOutline(int gid, OutlineConsumer consumer) throws InvalidFontException, UnsupportedFontException {
        if (gid < 0 || gid >= numGlyphs) {
            super.getGlyphOutline(gid, consumer);
            return;
        }
        try {
            if (outlines == null) {
                outlines = new CFFParser().parse(program).get(0);
            }
            int key = outlines instanceof CFFCIDFont ? getGlyphCid(gid) : gid;
            sendOutline(outlines.getType2CharString(key).getPath(), consumer);
        } catch (IOException e) {
            throw new InvalidFontException("The outline of glyph " + gid + " cannot be read.", e);
        }
    }

    /** The name a SID stands for, when it is one of the font's own strings; otherwise null. */
    protected String sidName(int sid) {
        int i = sid - STANDARD_STRINGS;
        return i >= 0 && i < strings.size() ? strings.get(i) : null;
    }

    /** The parts of a CFF program the stand-in reads. */
    static final class Parsed {
        String name;
        String family;
        double upem = 1000;
        Rect bbox = new Rect();
        boolean ros;
        ROS rosValue;
        int cidCount;
        List<String> strings = new ArrayList<String>();
        int[] charset;
        double[] widths;
        /** Custom encoding: code to glyph, or null. */
        Map<Integer, Integer> encoding;

        private final byte[] p;

        Parsed(byte[] p) throws InvalidFontException {
            this.p = p;
            int[] nameIndex = index(p[2] & 0xFF);
            List<byte[]> names = items(nameIndex);
            name = names.isEmpty() ? null : new String(names.get(0), StandardCharsets.ISO_8859_1);
            int[] topIndex = index(nameIndex[0]);
            int[] stringIndex = index(topIndex[0]);
            for (byte[] s : items(stringIndex)) {
                strings.add(new String(s, StandardCharsets.ISO_8859_1));
            }
            List<byte[]> tops = items(topIndex);
            if (tops.isEmpty()) {
                throw new InvalidFontException("The CFF font has no Top DICT.");
            }
            Map<Integer, double[]> top = dict(tops.get(0));
            family = top.containsKey(3) && string((int) top.get(3)[0]) != null ? string((int) top.get(3)[0]) : name;
            if (top.containsKey(1207) && top.get(1207)[0] != 0) {
                upem = 1 / top.get(1207)[0];
            }
            if (top.containsKey(5)) {
                double[] b = top.get(5);
                bbox = new Rect(b[0], b[1], b[2], b[3]);
            }
            ros = top.containsKey(1230);
            if (ros) {
                double[] r = top.get(1230);
                rosValue = new ROS(string((int) r[0]), string((int) r[1]), (int) r[2]);
                cidCount = top.containsKey(1234) ? (int) top.get(1234)[0] : 8720;
            }
            if (!top.containsKey(17)) {
                throw new InvalidFontException("The CFF font has no CharStrings.");
            }
            int[] charStrings = index((int) top.get(17)[0]);
            int n = charStrings[1];
            charset = readCharset(top.containsKey(15) ? (int) top.get(15)[0] : 0, n);
            if (!ros && top.containsKey(16) && top.get(16)[0] > 1) {
                encoding = readEncoding((int) top.get(16)[0]);
            }
            widths = new double[n];
            List<byte[]> glyphs = items(charStrings);
            if (ros && top.containsKey(1236) && top.containsKey(1237)) {
                List<byte[]> fds = items(index((int) top.get(1236)[0]));
                int[] fdSelect = readFDSelect((int) top.get(1237)[0], n);
                double[][] fdWidths = new double[fds.size()][];
                for (int i = 0; i < fds.size(); i++) {
                    fdWidths[i] = privateWidths(dict(fds.get(i)));
                }
                for (int g = 0; g < n; g++) {
                    int fd = fdSelect[g] < fdWidths.length ? fdSelect[g] : 0;
                    widths[g] = width(glyphs.get(g), fdWidths[fd]);
                }
            } else {
                double[] w = privateWidths(top);
                for (int g = 0; g < n; g++) {
                    widths[g] = width(glyphs.get(g), w);
                }
            }
        }

        private String string(int sid) {
            int i = sid - STANDARD_STRINGS;
            return i >= 0 && i < strings.size() ? strings.get(i) : null;
        }

        /** {end of the INDEX, count, offSize, start of data - 1} for the INDEX at pos. */
        private int[] index(int pos) {
            int count = u16(pos);
            if (count == 0) {
                return new int[] {pos + 2, 0, 0, pos + 2};
            }
            int offSize = p[pos + 2] & 0xFF;
            int data = pos + 3 + (count + 1) * offSize - 1;
            return new int[] {data + offset(pos + 3 + count * offSize, offSize), count, offSize, pos};
        }

        private List<byte[]> items(int[] idx) {
            List<byte[]> out = new ArrayList<byte[]>();
            int pos = idx[3];
            int count = idx[1];
            int offSize = idx[2];
            if (count == 0) {
                return out;
            }
            int data = pos + 3 + (count + 1) * offSize - 1;
            for (int i = 0; i < count; i++) {
                int a = offset(pos + 3 + i * offSize, offSize);
                int b = offset(pos + 3 + (i + 1) * offSize, offSize);
                out.add(java.util.Arrays.copyOfRange(p, data + a, data + b));
            }
            return out;
        }

        private int offset(int pos, int size) {
            int v = 0;
            for (int i = 0; i < size; i++) {
                v = (v << 8) | (p[pos + i] & 0xFF);
            }
            return v;
        }

        private int u16(int pos) {
            return ((p[pos] & 0xFF) << 8) | (p[pos + 1] & 0xFF);
        }

        /** Operators (escaped ones as 1200 + second byte) with their operands. */
        private static Map<Integer, double[]> dict(byte[] d) {
            Map<Integer, double[]> out = new HashMap<Integer, double[]>();
            List<Double> ops = new ArrayList<Double>();
            int i = 0;
            while (i < d.length) {
                int b = d[i] & 0xFF;
                if (b <= 21) {
                    int op = b;
                    i++;
                    if (b == 12) {
                        op = 1200 + (d[i++] & 0xFF);
                    }
                    double[] a = new double[ops.size()];
                    for (int k = 0; k < a.length; k++) {
                        a[k] = ops.get(k);
                    }
                    out.put(op, a);
                    ops.clear();
                } else if (b == 28) {
                    ops.add((double) (short) (((d[i + 1] & 0xFF) << 8) | (d[i + 2] & 0xFF)));
                    i += 3;
                } else if (b == 29) {
                    ops.add((double) (((d[i + 1] & 0xFF) << 24) | ((d[i + 2] & 0xFF) << 16) | ((d[i + 3] & 0xFF) << 8) | (d[i + 4] & 0xFF)));
                    i += 5;
                } else if (b == 30) {
                    StringBuilder sb = new StringBuilder();
                    i++;
                    String[] nib = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "E", "E-", "", "-", ""};
                    boolean end = false;
                    while (!end) {
                        int x = d[i++] & 0xFF;
                        for (int nb : new int[] {x >> 4, x & 0xF}) {
                            if (nb == 0xF) {
                                end = true;
                                break;
                            }
                            sb.append(nib[nb]);
                        }
                    }
                    ops.add(sb.length() == 0 ? 0 : Double.parseDouble(sb.toString()));
                } else if (b >= 32 && b <= 246) {
                    ops.add((double) (b - 139));
                    i++;
                } else if (b >= 247 && b <= 250) {
                    ops.add((double) ((b - 247) * 256 + (d[i + 1] & 0xFF) + 108));
                    i += 2;
                } else if (b >= 251 && b <= 254) {
                    ops.add((double) (-(b - 251) * 256 - (d[i + 1] & 0xFF) - 108));
                    i += 2;
                } else {
                    i++;
                }
            }
            return out;
        }

        /** {defaultWidthX, nominalWidthX} from the Private DICT the given DICT points to. */
        private double[] privateWidths(Map<Integer, double[]> owner) {
            if (!owner.containsKey(18)) {
                return new double[] {0, 0};
            }
            double[] pr = owner.get(18);
            int size = (int) pr[0];
            int off = (int) pr[1];
            Map<Integer, double[]> priv = dict(java.util.Arrays.copyOfRange(p, off, off + size));
            return new double[] {priv.containsKey(20) ? priv.get(20)[0] : 0, priv.containsKey(21) ? priv.get(21)[0] : 0};
        }

        private int[] readCharset(int off, int n) {
            int[] cs = new int[n];
            // Charset offsets 0, 1 and 2 name the predefined ISOAdobe, Expert and ExpertSubset
            // charsets, but the stub gives every glyph its own index as SID for all three. Per the
            // CFF spec that is right only for ISOAdobe, whose glyphs 0 to 228 carry SIDs 0 to 228
            // in order, so a font on the Expert or ExpertSubset charset gets other SIDs, and so
            // other names, here than the spec gives it.
            if (off <= 2) {
                for (int g = 0; g < n; g++) {
                    cs[g] = g;
                }
                return cs;
            }
            int format = p[off] & 0xFF;
            int pos = off + 1;
            int g = 1;
            while (g < n) {
                if (format == 0) {
                    cs[g++] = u16(pos);
                    pos += 2;
                } else {
                    int first = u16(pos);
                    int left = format == 1 ? p[pos + 2] & 0xFF : u16(pos + 2);
                    pos += format == 1 ? 3 : 4;
                    for (int k = 0; k <= left && g < n; k++) {
                        cs[g++] = first + k;
                    }
                }
            }
            return cs;
        }

        private Map<Integer, Integer> readEncoding(int off) {
            Map<Integer, Integer> enc = new HashMap<Integer, Integer>();
            int format = p[off] & 0xFF;
            int pos = off + 1;
            int g = 1;
            if ((format & 0x7F) == 0) {
                int count = p[pos++] & 0xFF;
                for (int k = 0; k < count; k++) {
                    enc.put(p[pos++] & 0xFF, g++);
                }
            } else {
                int ranges = p[pos++] & 0xFF;
                for (int r = 0; r < ranges; r++) {
                    int first = p[pos] & 0xFF;
                    int left = p[pos + 1] & 0xFF;
                    pos += 2;
                    for (int k = 0; k <= left; k++) {
                        enc.put(first + k, g++);
                    }
                }
            }
            if ((format & 0x80) != 0) {
                int sups = p[pos++] & 0xFF;
                for (int s = 0; s < sups; s++) {
                    int code = p[pos] & 0xFF;
                    int sid = u16(pos + 1);
                    pos += 3;
                    for (int k = 0; k < charset.length; k++) {
                        if (charset[k] == sid) {
                            enc.put(code, k);
                            break;
                        }
                    }
                }
            }
            return enc;
        }

        private int[] readFDSelect(int off, int n) {
            int[] fd = new int[n];
            int format = p[off] & 0xFF;
            if (format == 0) {
                for (int g = 0; g < n; g++) {
                    fd[g] = p[off + 1 + g] & 0xFF;
                }
            } else if (format == 3) {
                int ranges = u16(off + 1);
                for (int r = 0; r < ranges; r++) {
                    int rec = off + 3 + 3 * r;
                    int first = u16(rec);
                    int next = u16(rec + 3);
                    for (int g = first; g < next && g < n; g++) {
                        fd[g] = p[rec + 2] & 0xFF;
                    }
                }
            }
            return fd;
        }

        /** The width a Type 2 charstring gives: nominalWidthX plus an extra first operand, else defaultWidthX. */
        private static double width(byte[] cs, double[] w) {
            int args = 0;
            double first = 0;
            int i = 0;
            while (i < cs.length) {
                int b = cs[i] & 0xFF;
                double v;
                if (b == 28) {
                    v = (short) (((cs[i + 1] & 0xFF) << 8) | (cs[i + 2] & 0xFF));
                    i += 3;
                } else if (b == 255) {
                    v = ((((cs[i + 1] & 0xFF) << 24) | ((cs[i + 2] & 0xFF) << 16) | ((cs[i + 3] & 0xFF) << 8) | (cs[i + 4] & 0xFF))) / 65536.0;
                    i += 5;
                } else if (b >= 32 && b <= 246) {
                    v = b - 139;
                    i++;
                } else if (b >= 247 && b <= 250) {
                    v = (b - 247) * 256 + (cs[i + 1] & 0xFF) + 108;
                    i += 2;
                } else if (b >= 251 && b <= 254) {
                    v = -(b - 251) * 256 - (cs[i + 1] & 0xFF) - 108;
                    i += 2;
                } else {
                    boolean hasWidth;
                    switch (b) {
                        case 1: case 3: case 18: case 23: case 19: case 20:
                            hasWidth = args % 2 == 1;
                            break;
                        case 21:
                            hasWidth = args == 3;
                            break;
                        case 4: case 22:
                            hasWidth = args == 2;
                            break;
                        case 14:
                            hasWidth = args == 1 || args == 5;
                            break;
                        default:
                            hasWidth = false;
                    }
                    return hasWidth ? w[1] + first : w[0];
                }
                if (args == 0) {
                    first = v;
                }
                args++;
            }
            return w[0];
        }
    }
}
