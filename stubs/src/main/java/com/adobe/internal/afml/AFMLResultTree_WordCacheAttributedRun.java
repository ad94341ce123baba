// Stand-in for com.adobe.internal.afml.AFMLResultTree_WordCacheAttributedRun (the AFML text layout engine of Adobe, not served by any
// registry): the glyphs of a formatted word: per element the glyph id,
// the characters it shows, advance and placement (in scaled points) and its styles.
package com.adobe.internal.afml;

import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.inlineformatting.ElementAttribute;
import com.adobe.fontengine.inlineformatting.InterElementAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class AFMLResultTree_WordCacheAttributedRun {
    private final String string;
    private final List<Integer> elements = new ArrayList<Integer>();
    private final List<TreeSet<Integer>> charIndexes = new ArrayList<TreeSet<Integer>>();
    private final List<double[]> metrics = new ArrayList<double[]>();
    private final List<Map<ElementAttribute, Object>> styles = new ArrayList<Map<ElementAttribute, Object>>();
    private final List<Map<InterElementAttribute, Object>> interStyles = new ArrayList<Map<InterElementAttribute, Object>>();

    public AFMLResultTree_WordCacheAttributedRun(String string) {
        this.string = string != null ? string : "";
    }

    /** Appends a glyph showing the characters at charIndexes. */
    public void addElement(int glyphId, TreeSet<Integer> chars, double advanceX, double placementX, double placementY) {
        elements.add(glyphId);
        charIndexes.add(chars);
        metrics.add(new double[] {advanceX, placementX, placementY});
        styles.add(new HashMap<ElementAttribute, Object>());
        interStyles.add(new HashMap<InterElementAttribute, Object>());
    }

    public void setElementStyle(int index, ElementAttribute attribute, Object value) {
        styles.get(index).put(attribute, value);
    }

    public void setInterElementStyleBefore(int index, InterElementAttribute attribute, Object value) {
        interStyles.get(index).put(attribute, value);
    }

    public String getString() {
        return string;
    }

    public int size() {
        return elements.size();
    }

    public int elementAt(int index) {
        return elements.get(index);
    }

    public TreeSet<Integer> getCharSetIndexForElementAt(int index) {
        return charIndexes.get(index);
    }

    public double getAdvanceXInScaledPoints(int index)
            throws UnsupportedFontException, InvalidFontException, FontLoadingException {
        return metrics.get(index)[0];
    }

    public double getPlacementXInScaledPoints(int index)
            throws UnsupportedFontException, InvalidFontException, FontLoadingException {
        return metrics.get(index)[1];
    }

    public double getPlacementYInScaledPoints(int index)
            throws UnsupportedFontException, InvalidFontException, FontLoadingException {
        return metrics.get(index)[2];
    }

    public Object getElementStyle(int index, ElementAttribute attribute) {
        return styles.get(index).get(attribute);
    }

    public Object getInterElementStyleBefore(int index, InterElementAttribute attribute) {
        Object v = index < interStyles.size() ? interStyles.get(index).get(attribute) : null;
        return v != null ? v : Boolean.FALSE;
    }

    /** The first index from start (below limit) where the style differs from the one at start, else limit. */
    public int getSubrunLimit(int start, int limit, ElementAttribute attribute) {
        Object first = getElementStyle(start, attribute);
        for (int i = start + 1; i < limit; i++) {
            Object v = getElementStyle(i, attribute);
            if (first == null ? v != null : !first.equals(v))
                return i;
        }
        return limit;
    }
}
