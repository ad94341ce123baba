// Stand-in for com.adobe.fontengine.fontmanagement.platform.PlatformFontDescription (Adobe's font engine AFE, not served by any registry):
// a font as named by an operating system, for a locale.
package com.adobe.fontengine.fontmanagement.platform;

import com.adobe.agl.util.ULocale;

public class PlatformFontDescription {
    private final ULocale locale;
    private final String platformName;

    public PlatformFontDescription(ULocale locale, String platformName) {
        this.locale = locale;
        this.platformName = platformName;
    }

    public ULocale getLocale() {
        return locale;
    }

    public String getPlatformName() {
        return platformName;
    }
}
