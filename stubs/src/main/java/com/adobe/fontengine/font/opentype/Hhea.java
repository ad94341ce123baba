// Stand-in for com.adobe.fontengine.font.opentype.Hhea (Adobe's font engine AFE, not served by any registry):
// the horizontal header table: ascender and descender in font units.
package com.adobe.fontengine.font.opentype;

public class Hhea {
    private final int ascender;
    private final int descender;

    public Hhea(int ascender, int descender) {
        this.ascender = ascender;
        this.descender = descender;
    }

    public int getAscender() {
        return ascender;
    }

    public int getDescender() {
        return descender;
    }
}
