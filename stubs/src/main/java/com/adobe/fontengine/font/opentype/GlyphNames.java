// Stand-in for com.adobe.fontengine.font.opentype.GlyphNames (Adobe's font engine AFE, not served by any registry):
// glyph names and the Unicode values they stand for. The names "uniXXXX[XXXX...]" and "uXXXX[XX]" are
// resolved by the Adobe Glyph List naming rules; the list of named glyphs itself is taken from PDFBox's
// copy of the Adobe Glyph List (pdfbox is a dependency of the stand-ins).
package com.adobe.fontengine.font.opentype;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GlyphNames {
    private static final String GLYPH_LIST = "org/apache/pdfbox/resources/glyphlist/glyphlist.txt";

    private static Map<String, Integer> single;
    private static Map<String, List<Integer>> multi;

    private GlyphNames() {
    }

    private static synchronized void load() {
        if (single != null) {
            return;
        }
        Map<String, Integer> s = new HashMap<String, Integer>();
        Map<String, List<Integer>> m = new HashMap<String, List<Integer>>();
        InputStream in = GlyphNames.class.getClassLoader().getResourceAsStream(GLYPH_LIST);
        if (in != null) {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII))) {
                String line;
                while ((line = r.readLine()) != null) {
                    int semi = line.indexOf(';');
                    if (line.startsWith("#") || semi < 0) {
                        continue;
                    }
                    String[] codes = line.substring(semi + 1).trim().split(" ");
                    List<Integer> values = new ArrayList<Integer>();
                    for (String c : codes) {
                        values.add(Integer.parseInt(c, 16));
                    }
                    if (values.size() == 1) {
                        s.put(line.substring(0, semi), values.get(0));
                    } else {
                        m.put(line.substring(0, semi), values);
                    }
                }
            } catch (IOException | NumberFormatException e) {
                s.clear();
                m.clear();
            }
        }
        single = Collections.unmodifiableMap(s);
        multi = Collections.unmodifiableMap(m);
    }

    /** Glyph names that stand for one Unicode value. */
    public static Map<String, Integer> getAdobeGlyphNameList() {
        load();
        return single;
    }

    /** Glyph names that stand for a sequence of Unicode values. */
    public static Map<String, List<Integer>> getAdobeGlyphNameListMulti() {
        load();
        return multi;
    }

    /**
     * The Unicode values a glyph name stands for: the part before the first period is split at
     * underscores and each component is looked up (as a list name, "uniXXXX..." or "uXXXX[XX]").
     * Components that stand for nothing are left out; an unknown name gives an empty array.
     */
    public static int[] resolveAGNCNameIntoArray(String glyphName, boolean zapfDingbats) {
        load();
        List<Integer> out = new ArrayList<Integer>();
        int dot = glyphName.indexOf('.');
        String base = dot < 0 ? glyphName : glyphName.substring(0, dot);
        for (String component : base.split("_")) {
            resolveComponent(component, out);
        }
        int[] result = new int[out.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = out.get(i);
        }
        return result;
    }

    private static void resolveComponent(String c, List<Integer> out) {
        if (c.isEmpty()) {
            return;
        }
        Integer v = single.get(c);
        if (v != null) {
            out.add(v);
            return;
        }
        List<Integer> vs = multi.get(c);
        if (vs != null) {
            out.addAll(vs);
            return;
        }
        if (c.startsWith("uni") && c.length() > 3 && (c.length() - 3) % 4 == 0) {
            List<Integer> tmp = new ArrayList<Integer>();
            for (int i = 3; i < c.length(); i += 4) {
                int u = hex(c.substring(i, i + 4));
                if (u < 0 || (u >= 0xD800 && u <= 0xDFFF)) {
                    return;
                }
                tmp.add(u);
            }
            out.addAll(tmp);
        } else if (c.startsWith("u") && c.length() >= 5 && c.length() <= 7) {
            int u = hex(c.substring(1));
            if (u >= 0 && u <= 0x10FFFF && !(u >= 0xD800 && u <= 0xDFFF)) {
                out.add(u);
            }
        }
    }

    /** The value of upper-case hexadecimal digits, or -1. */
    private static int hex(String s) {
        int v = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            int d = (ch >= '0' && ch <= '9') ? ch - '0' : (ch >= 'A' && ch <= 'F') ? ch - 'A' + 10 : -1;
            if (d < 0) {
                return -1;
            }
            v = v * 16 + d;
        }
        return v;
    }
}
