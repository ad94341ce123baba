// Stand-in for com.adobe.fontengine.inlineformatting.css20.CSS20FontSet (Adobe's font engine AFE, not served by any registry):
// a font set that finds fonts by CSS 2.0 properties: the first family of the request that has fonts
// (generic families are replaced by the names set for them) gives the candidates, and among them the one
// with the nearest style and weight is taken; without candidates the fallback fonts of the locale are used.
package com.adobe.fontengine.inlineformatting.css20;

import com.adobe.agl.util.ULocale;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.fontmanagement.FontResolutionPriority;
import com.adobe.fontengine.fontmanagement.NamedFontMap;
import com.adobe.fontengine.inlineformatting.FallbackFontSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CSS20FontSet implements Serializable {
    private static final long serialVersionUID = 1L;

    private final NamedFontMap families;
    private final Map<Font, List<CSS20FontDescription>> descriptions = new IdentityHashMap<Font, List<CSS20FontDescription>>();
    private final Map<CSS20GenericFontFamily, String[]> generic = new EnumMap<CSS20GenericFontFamily, String[]>(CSS20GenericFontFamily.class);
    private FallbackFontSet fallbackFonts;

    public CSS20FontSet(CSS20FontSet other) {
        families = new NamedFontMap(other == null ? null : other.families);
        if (other != null) {
            for (Map.Entry<Font, List<CSS20FontDescription>> e : other.descriptions.entrySet()) {
                descriptions.put(e.getKey(), new ArrayList<CSS20FontDescription>(e.getValue()));
            }
            generic.putAll(other.generic);
            fallbackFonts = other.fallbackFonts;
        }
    }

    private static String key(String family) {
        return family.trim().toLowerCase();
    }

    public FontResolutionPriority setResolutionPriority(FontResolutionPriority priority) {
        return families.setResolutionPriority(priority);
    }

    public void setFallbackFonts(FallbackFontSet fallbackFonts) {
        this.fallbackFonts = fallbackFonts;
    }

    public void setGenericFont(CSS20GenericFontFamily family, String[] familyNames) {
        generic.put(family, familyNames);
    }

    public boolean isEmpty() {
        return families.isEmpty();
    }

    public void addFont(Font font) throws UnsupportedFontException, InvalidFontException, FontLoadingException {
        for (CSS20FontDescription d : font.getCSS20FontDescription()) {
            addFont(d, font);
        }
    }

    public void addFont(CSS20FontDescription description, Font font) {
        families.add(key(description.getFamilyName()), font);
        List<CSS20FontDescription> list = descriptions.get(font);
        if (list == null) {
            list = new ArrayList<CSS20FontDescription>();
            descriptions.put(font, list);
        }
        list.add(description);
    }

    public Font findFont(CSS20Attribute attribute, ULocale locale)
            throws InvalidFontException, UnsupportedFontException, FontLoadingException {
        for (String family : attribute.getFamilyNamesArray()) {
            for (String name : expand(family)) {
                Font f = best(name, attribute);
                if (f != null) {
                    return f;
                }
            }
        }
        if (fallbackFonts != null) {
            Iterator<Font> it = fallbackFonts.getFallbackFonts(locale);
            if (it.hasNext()) {
                return it.next();
            }
        }
        return null;
    }

    private List<String> expand(String family) {
        List<String> names = new ArrayList<String>();
        if (family == null) {
            return names;
        }
        for (CSS20GenericFontFamily g : CSS20GenericFontFamily.values()) {
            if (g.name().replace('_', '-').equalsIgnoreCase(family.trim()) && generic.get(g) != null) {
                for (String n : generic.get(g)) {
                    names.add(n);
                }
                return names;
            }
        }
        names.add(family);
        return names;
    }

    private Font best(String family, CSS20Attribute attribute) {
        List<Font> candidates = families.all(key(family));
        List<Font> best = new ArrayList<Font>();
        int bestScore = Integer.MAX_VALUE;
        for (Font f : candidates) {
            for (CSS20FontDescription d : descriptions.get(f)) {
                if (!key(d.getFamilyName()).equals(key(family))) {
                    continue;
                }
                int score = Math.abs(d.getWeight() - attribute.getWeight().getValue())
                        + (d.getStyle() == attribute.getStyle() ? 0 : 1000);
                if (score < bestScore) {
                    bestScore = score;
                    best.clear();
                }
                if (score == bestScore && !best.contains(f)) {
                    best.add(f);
                }
            }
        }
        return families.choose(best);
    }

    @Override
    public String toString() {
        return "CSS20FontSet " + families;
    }
}
