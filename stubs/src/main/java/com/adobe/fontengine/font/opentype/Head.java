// Stand-in for com.adobe.fontengine.font.opentype.Head (Adobe's font engine AFE, not served by any registry):
// the font header table; the engine-wide switch for checking it (its magic number) when fonts are loaded.
package com.adobe.fontengine.font.opentype;

public class Head {
    private static volatile boolean fontHeaderValidationRequired = true;

    public static void setFontHeaderValidationRequired(boolean required) {
        fontHeaderValidationRequired = required;
    }

    static boolean isFontHeaderValidationRequired() {
        return fontHeaderValidationRequired;
    }
}
