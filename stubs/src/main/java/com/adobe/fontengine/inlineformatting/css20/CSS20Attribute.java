// Stand-in for com.adobe.fontengine.inlineformatting.css20.CSS20Attribute (Adobe's font engine AFE, not served by any registry):
// the CSS 2.0 font properties a font is searched by: families, style, variant, stretch, weight and size.
package com.adobe.fontengine.inlineformatting.css20;

public class CSS20Attribute {

    public enum CSSStyleValue {
        NORMAL, ITALIC, OBLIQUE;

        /** The value of a CSS font-style keyword; NORMAL for null or an unknown keyword. */
        public static CSSStyleValue parse(String s) {
            for (CSSStyleValue v : values()) {
                if (v.name().equalsIgnoreCase(s == null ? "" : s.trim())) {
                    return v;
                }
            }
            return NORMAL;
        }

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    public enum CSSVariantValue {
        NORMAL, SMALL_CAPS;

        @Override
        public String toString() {
            return name().toLowerCase().replace('_', '-');
        }
    }

    public enum CSSStretchValue {
        ULTRACONDENSED, EXTRACONDENSED, CONDENSED, SEMICONDENSED, NORMAL,
        SEMIEXPANDED, EXPANDED, EXTRAEXPANDED, ULTRAEXPANDED;

        @Override
        public String toString() {
            String n = name().toLowerCase();
            int i = n.indexOf("condensed") > 0 ? n.indexOf("condensed") : n.indexOf("expanded");
            return i > 0 ? n.substring(0, i) + "-" + n.substring(i) : n;
        }
    }

    public enum CSSWeightValue {
        W100(100), W200(200), W300(300), NORMAL(400), W500(500), W600(600), BOLD(700), W800(800), W900(900);

        private final int value;

        CSSWeightValue(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The value of a CSS font-weight ("normal", "bold" or 100..900); NORMAL otherwise. */
        public static CSSWeightValue parse(String s) {
            String t = s == null ? "" : s.trim();
            if ("bold".equalsIgnoreCase(t)) {
                return BOLD;
            }
            for (CSSWeightValue v : values()) {
                if (String.valueOf(v.value).equals(t)) {
                    return v;
                }
            }
            return NORMAL;
        }
    }

    private final String[] familyNames;
    private final CSSStyleValue style;
    private final CSSVariantValue variant;
    private final CSSStretchValue stretch;
    private final CSSWeightValue weight;
    private final double pointSize;

    public CSS20Attribute(String[] familyNames, CSSStyleValue style, CSSVariantValue variant,
            CSSStretchValue stretch, CSSWeightValue weight, double pointSize) {
        this.familyNames = familyNames;
        this.style = style;
        this.variant = variant;
        this.stretch = stretch;
        this.weight = weight;
        this.pointSize = pointSize;
    }

    public String[] getFamilyNamesArray() {
        return familyNames;
    }

    public CSSStyleValue getStyle() {
        return style;
    }

    public CSSWeightValue getWeight() {
        return weight;
    }
}
