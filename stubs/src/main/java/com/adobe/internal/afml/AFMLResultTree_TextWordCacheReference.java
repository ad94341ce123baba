// Stand-in for com.adobe.internal.afml.AFMLResultTree_TextWordCacheReference (the AFML text layout engine of Adobe, not served by any
// registry): a word of text placed by the layout: a range of glyphs of an\n// attributed run.
package com.adobe.internal.afml;

public class AFMLResultTree_TextWordCacheReference extends AFMLResultTree__Abstract {
    private final AFMLResultTree_WordCacheAttributedRun run;
    private final int firstGlyphIndex;
    private final int lastGlyphIndex;

    public AFMLResultTree_TextWordCacheReference(AFMLAttributeMap attributes, AFMLResultTree_WordCacheAttributedRun run,
            int firstGlyphIndex, int lastGlyphIndex) {
        super(AFMLTreeNode__TypeId.ResultTree_TextWordReference, AFMLTreeNode__ClassId.NodeClassId_ResultTreeWordReference, attributes);
        this.run = run;
        this.firstGlyphIndex = firstGlyphIndex;
        this.lastGlyphIndex = lastGlyphIndex;
    }

    public AFMLResultTree_WordCacheAttributedRun getAttributedRun() {
        return run;
    }

    public int getFirstGlyphIndex() {
        return firstGlyphIndex;
    }

    public int getLastGlyphIndex() {
        return lastGlyphIndex;
    }

    /** True when every character the word shows is white space. */
    public boolean isAllSpace() {
        return run.getString().trim().isEmpty();
    }
}
