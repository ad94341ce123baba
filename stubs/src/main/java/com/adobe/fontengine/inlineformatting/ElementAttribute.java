// Stand-in for com.adobe.fontengine.inlineformatting.ElementAttribute (Adobe's font engine AFE, not served by any registry):
// the keys of the per-glyph styles of a formatted run.
package com.adobe.fontengine.inlineformatting;

public final class ElementAttribute {
    /** The font a glyph is shown with. */
    public static final ElementAttribute font = new ElementAttribute("font");
    /** The bidirectional embedding level of a glyph. */
    public static final ElementAttribute bidiLevel = new ElementAttribute("bidiLevel");

    private final String name;

    private ElementAttribute(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
