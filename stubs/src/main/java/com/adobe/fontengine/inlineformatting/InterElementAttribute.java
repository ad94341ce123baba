// Stand-in for com.adobe.fontengine.inlineformatting.InterElementAttribute (Adobe's font engine AFE, not served by any registry):
// the keys of the styles that lie between two glyphs of a formatted run.
package com.adobe.fontengine.inlineformatting;

public final class InterElementAttribute {
    private final String name;

    InterElementAttribute(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
