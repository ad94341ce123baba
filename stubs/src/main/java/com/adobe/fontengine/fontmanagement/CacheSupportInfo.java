// Stand-in for com.adobe.fontengine.fontmanagement.CacheSupportInfo (Adobe's font engine AFE, not served by any registry):
// what a font cache records about a font; here its type (the class name of its font data, e.g. "Type1Font").
package com.adobe.fontengine.fontmanagement;

public class CacheSupportInfo {
    private final String fontType;

    public CacheSupportInfo(String fontType) {
        this.fontType = fontType;
    }

    public String getFontType() {
        return fontType;
    }
}
