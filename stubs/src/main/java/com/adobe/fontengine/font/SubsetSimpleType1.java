// Stand-in for com.adobe.fontengine.font.SubsetSimpleType1 (Adobe's font engine AFE, not served by any
// registry): the glyph names kept when a simple Type 1 font is subset.
package com.adobe.fontengine.font;

public class SubsetSimpleType1 {
    private final String[] glyphNames;

    public SubsetSimpleType1(String[] glyphNames) {
        this.glyphNames = glyphNames;
    }
}
