// Stand-in for com.adobe.fontengine.font.cff.NameKeyedFont (Adobe's font engine AFE, not served by any
// registry): a name-keyed CFF font. Codes lead to glyphs through a custom encoding of the font (the
// predefined Standard and Expert encodings are not built in); names lead to glyphs when they are the
// font's own strings.
package com.adobe.fontengine.font.cff;

import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;

import java.util.Map;

public class NameKeyedFont extends CFFFont {
    private final Map<Integer, Integer> encoding;

    NameKeyedFont(byte[] program, Parsed f) {
        super(program, f);
        this.encoding = f.encoding;
    }

    public int charCode2gid(int charCode) {
        Integer gid = encoding == null ? null : encoding.get(charCode);
        return gid == null ? 0 : gid;
    }

    public int glyphName2gid(String glyphName) {
        for (int g = 0; g < charset.length; g++) {
            if (glyphName.equals(sidName(charset[g]))) {
                return g;
            }
        }
        return 0;
    }

    @Override
    public String getGlyphName(int gid) throws InvalidFontException, UnsupportedFontException {
        return gid == 0 ? ".notdef" : gid > 0 && gid < charset.length ? sidName(charset[gid]) : null;
    }
}
