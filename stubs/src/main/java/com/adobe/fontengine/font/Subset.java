// Stand-in for com.adobe.fontengine.font.Subset (Adobe's font engine AFE, not served by any registry):
// the glyphs picked for a subset font. The stand-in's font descriptions embed the whole font program
// (FontDataPDFFontDescription), so a glyph keeps its id in the subset: the subset ids handed out are the
// full font's glyph ids, and the subset spans glyph 0 (.notdef, always picked) to the highest id picked.
package com.adobe.fontengine.font;

import java.util.TreeSet;

public class Subset {
    private final TreeSet<Integer> fullGids = new TreeSet<Integer>();

    public Subset() {
        getSubsetGid(0);
    }

    /** Adds the glyph if needed and returns its index in the subset, which is its id in the full font. */
    public int getSubsetGid(int fullGid) {
        fullGids.add(fullGid);
        return fullGid;
    }

    /** The index in the subset of a glyph already added, or -1. */
    public int getExistingSubsetGid(int fullGid) {
        return fullGids.contains(fullGid) ? fullGid : -1;
    }

    public int getFullGid(int subsetGid) {
        return subsetGid;
    }

    public int getNumGlyphs() {
        return fullGids.last() + 1;
    }
}
