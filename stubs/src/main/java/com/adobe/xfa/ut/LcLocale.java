// Stand-in for com.adobe.xfa.ut.LcLocale (the XFA forms engine of Adobe, not served by any registry):
// a locale given by a name such as "en_US" or "de-CH", handed on to java.util.Locale.
package com.adobe.xfa.ut;

import java.util.Locale;

public class LcLocale {
    private final Locale locale;
    private final String name;

    public LcLocale(String name) {
        this.name = name != null ? name : "";
        this.locale = Locale.forLanguageTag(this.name.replace('_', '-'));
    }

    /** The name of the locale the process runs in. */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    /** True when the name gives a known language. */
    public boolean isValid() {
        if (locale.getLanguage().isEmpty())
            return false;
        for (Locale l : Locale.getAvailableLocales()) {
            if (l.getLanguage().equals(locale.getLanguage()))
                return true;
        }
        return false;
    }

    /** The ISO name, language and country joined by "_", e.g. "en_US". */
    public String getIsoName() {
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }

    public String getName() {
        return name;
    }
}
