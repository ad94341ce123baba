// Stand-in for com.adobe.fontengine.inlineformatting.css20.CSS20FontDescription (Adobe's font engine AFE, not served by any registry):
// a font as CSS 2.0 describes it: family, style, variant, stretch and weight.
package com.adobe.fontengine.inlineformatting.css20;

public class CSS20FontDescription {
    private final String familyName;
    private final CSS20Attribute.CSSStyleValue style;
    private final CSS20Attribute.CSSVariantValue variant;
    private final CSS20Attribute.CSSStretchValue stretch;
    private final int weight;

    public CSS20FontDescription(String familyName, CSS20Attribute.CSSStyleValue style,
            CSS20Attribute.CSSVariantValue variant, CSS20Attribute.CSSStretchValue stretch, int weight) {
        this.familyName = familyName;
        this.style = style;
        this.variant = variant;
        this.stretch = stretch;
        this.weight = weight;
    }

    /**
     * The description of a font known by its family and PostScript name: style and weight are read
     * from the style part of the PostScript name ("Family-BoldItalic").
     */
    public static CSS20FontDescription fromPostscriptName(String familyName, String psName) {
        String styleName = psName == null || psName.indexOf('-') < 0 ? "" : psName.substring(psName.indexOf('-') + 1);
        String s = styleName.toLowerCase();
        CSS20Attribute.CSSStyleValue style = s.contains("italic") ? CSS20Attribute.CSSStyleValue.ITALIC
                : s.contains("oblique") ? CSS20Attribute.CSSStyleValue.OBLIQUE : CSS20Attribute.CSSStyleValue.NORMAL;
        int weight = s.contains("bold") ? CSS20Attribute.CSSWeightValue.BOLD.getValue()
                : CSS20Attribute.CSSWeightValue.NORMAL.getValue();
        String family = familyName.equals(psName) && psName.indexOf('-') > 0
                ? psName.substring(0, psName.indexOf('-')) : familyName;
        return new CSS20FontDescription(family, style, CSS20Attribute.CSSVariantValue.NORMAL,
                CSS20Attribute.CSSStretchValue.NORMAL, weight);
    }

    public String getFamilyName() {
        return familyName;
    }

    public CSS20Attribute.CSSStyleValue getStyle() {
        return style;
    }

    public CSS20Attribute.CSSVariantValue getVariant() {
        return variant;
    }

    public CSS20Attribute.CSSStretchValue getStretch() {
        return stretch;
    }

    public int getWeight() {
        return weight;
    }
}
