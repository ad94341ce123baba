// Stand-in for com.adobe.fontengine.font.cff.CIDKeyedFont (Adobe's font engine AFE, not served by any
// registry): a CID-keyed CFF font; its charset gives the CID of each glyph.
package com.adobe.fontengine.font.cff;

import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.ROS;
import com.adobe.fontengine.font.UnsupportedFontException;

public class CIDKeyedFont extends CFFFont {

    private final ROS ros;
    private final int cidCount;

    CIDKeyedFont(byte[] program, Parsed f) {
        super(program, f);
        this.ros = f.rosValue;
        this.cidCount = f.cidCount;
    }

    @Override
    public ROS getROS() throws InvalidFontException, UnsupportedFontException {
        return ros;
    }

    @Override
    public int getCIDCount() throws InvalidFontException, UnsupportedFontException {
        return cidCount;
    }

    @Override
    public int getGlyphCid(int gid) throws InvalidFontException, UnsupportedFontException {
        return gid >= 0 && gid < charset.length ? charset[gid] : 0;
    }

    /** The glyph with the CID, or 0. */
    public int cid2gid(int cid) {
        for (int g = 0; g < charset.length; g++) {
            if (charset[g] == cid) {
                return g;
            }
        }
        return 0;
    }
}
