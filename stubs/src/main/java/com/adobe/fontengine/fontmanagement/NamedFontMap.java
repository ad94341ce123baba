// Part of the stand-in for Adobe's font engine AFE, not served by any registry: fonts filed under
// names, as the engine's font sets keep them, with the choice between fonts of the same name made by the
// set's FontResolutionPriority.
package com.adobe.fontengine.fontmanagement;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.FontEngineException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NamedFontMap implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, List<Font>> fonts = new LinkedHashMap<String, List<Font>>();
    private FontResolutionPriority priority = FontResolutionPriority.FIRST;

    public NamedFontMap() {
    }

    public NamedFontMap(NamedFontMap other) {
        if (other != null) {
            priority = other.priority;
            for (Map.Entry<String, List<Font>> e : other.fonts.entrySet()) {
                fonts.put(e.getKey(), new ArrayList<Font>(e.getValue()));
            }
        }
    }

    /** Sets the priority and returns the one it replaces. */
    public FontResolutionPriority setResolutionPriority(FontResolutionPriority p) {
        FontResolutionPriority old = priority;
        priority = p;
        return old;
    }

    public void add(String name, Font font) {
        if (name == null) {
            return;
        }
        List<Font> list = fonts.get(name);
        if (list == null) {
            list = new ArrayList<Font>();
            fonts.put(name, list);
        }
        if (!list.contains(font)) {
            list.add(font);
        }
    }

    public boolean isEmpty() {
        return fonts.isEmpty();
    }

    public List<Font> all(String name) {
        List<Font> list = fonts.get(name);
        return list == null ? new ArrayList<Font>() : list;
    }

    public Font find(String name) {
        return choose(all(name));
    }

    /** Picks one font of those that answer to a name, by the priority. */
    public Font choose(List<Font> list) {
        if (list.isEmpty()) {
            return null;
        }
        boolean last = priority == FontResolutionPriority.INTELLIGENT_LAST;
        if (priority != FontResolutionPriority.FIRST) {
            for (int i = 0; i < list.size(); i++) {
                Font f = list.get(last ? list.size() - 1 - i : i);
                if (embeddable(f)) {
                    return f;
                }
            }
        }
        return last ? list.get(list.size() - 1) : list.get(0);
    }

    private static boolean embeddable(Font f) {
        try {
            return f instanceof FontImpl && ((FontImpl) f).getFontData().getProgram() != null;
        } catch (FontEngineException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return priority + " " + fonts.keySet();
    }
}
