// Stand-in for com.adobe.fontengine.font.opentype.Post (Adobe's font engine AFE, not served by any registry):
// the PostScript table with the glyph names of a TrueType font. The stand-in reads the names a format 2
// table stores itself; the 258 standard Macintosh names are not built in, so glyphs named by them are not
// found.
package com.adobe.fontengine.font.opentype;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Post {
    private static final int STANDARD_NAMES = 258;

    private final Map<String, Integer> gids = new HashMap<String, Integer>();

    /** The post table at off in the font data, or none (null data). */
    Post(byte[] p, int off, int numGlyphs) {
        if (p == null || OpenTypeFont.u32(p, off) != 0x00020000) {
            return;
        }
        int count = Math.min(OpenTypeFont.u16(p, off + 32), numGlyphs);
        int[] nameIndex = new int[count];
        for (int g = 0; g < count; g++) {
            nameIndex[g] = OpenTypeFont.u16(p, off + 34 + 2 * g);
        }
        int pos = off + 34 + 2 * OpenTypeFont.u16(p, off + 32);
        Map<Integer, String> names = new HashMap<Integer, String>();
        for (int i = STANDARD_NAMES; pos < p.length; i++) {
            int len = p[pos] & 0xFF;
            if (pos + 1 + len > p.length) {
                break;
            }
            names.put(i, new String(p, pos + 1, len, StandardCharsets.ISO_8859_1));
            pos += 1 + len;
        }
        for (int g = count - 1; g >= 0; g--) {
            String name = names.get(nameIndex[g]);
            if (name != null) {
                gids.put(name, g);
            }
        }
    }

    /** The glyph with the name, or 0. */
    public int glyphName2gid(String glyphName) {
        Integer gid = gids.get(glyphName);
        return gid == null ? 0 : gid;
    }
}
