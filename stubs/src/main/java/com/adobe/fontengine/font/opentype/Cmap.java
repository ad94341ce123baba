// Stand-in for com.adobe.fontengine.font.opentype.Cmap (Adobe's font engine AFE, not served by any registry):
// the cmap table of an OpenType font. Each subtable is named by platform and encoding id and found by
// its byte offset in the table; the stand-in reads subtable formats 0, 4, 6 and 12 (other formats map
// every code to glyph 0).
package com.adobe.fontengine.font.opentype;

import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;

public class Cmap {

    /** Told about each subtable of the cmap in turn. */
    public interface CmapSelector {
        void cmapFound(int platformID, int platformSpecificID, int offset)
                throws InvalidFontException, UnsupportedFontException;
    }

    private final byte[] data;
    private final int start;
    private final int[] platformIDs;
    private final int[] specificIDs;
    private final int[] offsets;

    /** A cmap without subtables. */
    public Cmap() {
        this(null, 0);
    }

    /** The cmap table found at start in the font data (null data: no subtables). */
    Cmap(byte[] data, int start) {
        this.data = data;
        this.start = start;
        int n = data == null ? 0 : OpenTypeFont.u16(data, start + 2);
        platformIDs = new int[n];
        specificIDs = new int[n];
        offsets = new int[n];
        for (int i = 0; i < n; i++) {
            int rec = start + 4 + 8 * i;
            platformIDs[i] = OpenTypeFont.u16(data, rec);
            specificIDs[i] = OpenTypeFont.u16(data, rec + 2);
            offsets[i] = OpenTypeFont.u32(data, rec + 4);
        }
    }

    /** Reports each subtable, in the order of the table, with its offset. */
    public void enumerateCmaps(CmapSelector selector) throws InvalidFontException, UnsupportedFontException {
        for (int i = 0; i < offsets.length; i++) {
            selector.cmapFound(platformIDs[i], specificIDs[i], offsets[i]);
        }
    }

    /** The offset of the subtable for a platform and encoding, or -1. */
    public int probe(int platformID, int platformSpecificID) throws InvalidFontException, UnsupportedFontException {
        int i = getCmapSubtableIndex(platformID, platformSpecificID);
        return i < 0 ? -1 : offsets[i];
    }

    /** The index of the subtable for a platform and encoding, or -1. */
    public int getCmapSubtableIndex(int platformID, int platformSpecificID) throws InvalidFontException, UnsupportedFontException {
        for (int i = 0; i < offsets.length; i++) {
            if (platformIDs[i] == platformID && specificIDs[i] == platformSpecificID) {
                return i;
            }
        }
        return -1;
    }

    /** The offset itself when a subtable starts there, or -1. */
    public int getOffset(int offset) throws InvalidFontException, UnsupportedFontException {
        for (int o : offsets) {
            if (o == offset) {
                return offset;
            }
        }
        return -1;
    }

    /** The glyph the subtable at offset gives for a code; 0 when it gives none. */
    public int getMapping(int offset, int code) throws InvalidFontException, UnsupportedFontException {
        if (offset < 0 || getOffset(offset) < 0) {
            return 0;
        }
        try {
            int t = start + offset;
            switch (OpenTypeFont.u16(data, t)) {
                case 0:
                    return code >= 0 && code < 256 ? data[t + 6 + code] & 0xFF : 0;
                case 4:
                    return format4(t, code);
                case 6: {
                    int first = OpenTypeFont.u16(data, t + 6);
                    int count = OpenTypeFont.u16(data, t + 8);
                    return code >= first && code < first + count ? OpenTypeFont.u16(data, t + 10 + 2 * (code - first)) : 0;
                }
                case 12: {
                    int groups = OpenTypeFont.u32(data, t + 12);
                    for (int g = 0; g < groups; g++) {
                        int rec = t + 16 + 12 * g;
                        long startCode = OpenTypeFont.u32(data, rec) & 0xFFFFFFFFL;
                        long endCode = OpenTypeFont.u32(data, rec + 4) & 0xFFFFFFFFL;
                        if (code >= startCode && code <= endCode) {
                            return (int) (OpenTypeFont.u32(data, rec + 8) + (code - startCode));
                        }
                    }
                    return 0;
                }
                default:
                    return 0;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new InvalidFontException("The cmap subtable at " + offset + " is truncated.", e);
        }
    }

    private int format4(int t, int code) {
        if (code < 0 || code > 0xFFFF) {
            return 0;
        }
        int segX2 = OpenTypeFont.u16(data, t + 6);
        int ends = t + 14;
        int starts = ends + segX2 + 2;
        int deltas = starts + segX2;
        int rangeOffsets = deltas + segX2;
        for (int s = 0; s < segX2; s += 2) {
            int end = OpenTypeFont.u16(data, ends + s);
            if (code > end) {
                continue;
            }
            int first = OpenTypeFont.u16(data, starts + s);
            if (code < first) {
                return 0;
            }
            int delta = OpenTypeFont.u16(data, deltas + s);
            int ro = OpenTypeFont.u16(data, rangeOffsets + s);
            if (ro == 0) {
                return (code + delta) & 0xFFFF;
            }
            int g = OpenTypeFont.u16(data, rangeOffsets + s + ro + 2 * (code - first));
            return g == 0 ? 0 : (g + delta) & 0xFFFF;
        }
        return 0;
    }
}
