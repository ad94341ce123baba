// Stand-in for com.adobe.fontengine.font.Subset (Adobe's font engine AFE, not served by any registry):
// the glyphs picked for a subset font, in the order they were added; glyph 0 (.notdef) is always first.
package com.adobe.fontengine.font;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Subset {
    private final List<Integer> fullGids = new ArrayList<Integer>();
    private final Map<Integer, Integer> subsetGids = new HashMap<Integer, Integer>();

    public Subset() {
        getSubsetGid(0);
    }

    /** Adds the glyph if needed and returns its index in the subset. */
    public int getSubsetGid(int fullGid) {
        Integer gid = subsetGids.get(fullGid);
        if (gid == null) {
            gid = fullGids.size();
            fullGids.add(fullGid);
            subsetGids.put(fullGid, gid);
        }
        return gid;
    }

    /** The index in the subset of a glyph already added, or -1. */
    public int getExistingSubsetGid(int fullGid) {
        Integer gid = subsetGids.get(fullGid);
        return gid == null ? -1 : gid;
    }

    public int getFullGid(int subsetGid) {
        return fullGids.get(subsetGid);
    }

    public int getNumGlyphs() {
        return fullGids.size();
    }
}
