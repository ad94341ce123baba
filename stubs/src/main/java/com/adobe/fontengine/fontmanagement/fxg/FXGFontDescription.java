// Stand-in for com.adobe.fontengine.fontmanagement.fxg.FXGFontDescription (Adobe's font engine AFE, not served by any registry):
// a font as named in FXG files, for a locale.
package com.adobe.fontengine.fontmanagement.fxg;

import com.adobe.agl.util.ULocale;

public class FXGFontDescription {
    private final ULocale locale;
    private final String familyName;

    public FXGFontDescription(ULocale locale, String familyName) {
        this.locale = locale;
        this.familyName = familyName;
    }

    public ULocale getLocale() {
        return locale;
    }

    public String getFamilyName() {
        return familyName;
    }
}
