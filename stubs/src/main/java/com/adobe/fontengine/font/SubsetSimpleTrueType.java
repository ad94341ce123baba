// Stand-in for com.adobe.fontengine.font.SubsetSimpleTrueType (Adobe's font engine AFE, not served by any
// registry): the glyphs kept when a simple TrueType font is subset, with the cmap they are reached by.
package com.adobe.fontengine.font;

public class SubsetSimpleTrueType {
    private final int platformID;
    private final int specificID;
    private final int[] glyphIDs;
    private final String[] glyphNames;

    public SubsetSimpleTrueType(int platformID, int specificID, int[] glyphIDs, String[] glyphNames) {
        this.platformID = platformID;
        this.specificID = specificID;
        this.glyphIDs = glyphIDs;
        this.glyphNames = glyphNames;
    }
}
