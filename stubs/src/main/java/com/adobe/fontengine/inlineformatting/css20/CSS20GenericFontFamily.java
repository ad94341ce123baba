// Stand-in for com.adobe.fontengine.inlineformatting.css20.CSS20GenericFontFamily (Adobe's font engine AFE, not served by any registry):
// the generic font families of CSS 2.0.
package com.adobe.fontengine.inlineformatting.css20;

public enum CSS20GenericFontFamily {
    SERIF, SANS_SERIF, CURSIVE, FANTASY, MONOSPACE
}
