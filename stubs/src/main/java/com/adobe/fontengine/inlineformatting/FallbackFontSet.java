// Stand-in for com.adobe.fontengine.inlineformatting.FallbackFontSet (Adobe's font engine AFE, not served by any registry):
// fonts to use when no other font has a glyph, kept per locale in the order they were added.
package com.adobe.fontengine.inlineformatting;

import com.adobe.agl.util.ULocale;
import com.adobe.fontengine.font.Font;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FallbackFontSet implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<ULocale, List<Font>> fonts = new LinkedHashMap<ULocale, List<Font>>();

    public FallbackFontSet() {
    }

    public FallbackFontSet(FallbackFontSet other) {
        for (Map.Entry<ULocale, List<Font>> e : other.fonts.entrySet()) {
            fonts.put(e.getKey(), new ArrayList<Font>(e.getValue()));
        }
    }

    public void addFallbackFont(ULocale locale, Font font) {
        List<Font> list = fonts.get(locale);
        if (list == null) {
            list = new ArrayList<Font>();
            fonts.put(locale, list);
        }
        list.add(font);
    }

    /**
     * The fallback fonts for the locale: those of the locale itself first, then those of each less
     * specific locale up to the root.
     */
    public Iterator<Font> getFallbackFonts(ULocale locale) {
        List<Font> result = new ArrayList<Font>();
        for (ULocale l = locale; l != null; l = l.getFallback()) {
            List<Font> list = fonts.get(l);
            if (list != null) {
                result.addAll(list);
            }
            if (l.equals(ULocale.ROOT)) {
                break;
            }
        }
        return result.iterator();
    }

    @Override
    public String toString() {
        return "FallbackFontSet " + fonts;
    }
}
