// Stand-in for com.adobe.agl.util.ULocale (Adobe's AGL text library, its repackaging of ICU, not served by any registry):
// a locale, handed on to com.ibm.icu.util.ULocale.
package com.adobe.agl.util;

import java.io.Serializable;
import java.util.Locale;

public final class ULocale implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final ULocale ROOT = new ULocale(com.ibm.icu.util.ULocale.ROOT);

    private final com.ibm.icu.util.ULocale icu;

    private ULocale(com.ibm.icu.util.ULocale icu) {
        this.icu = icu;
    }

    public static ULocale forLocale(Locale locale) {
        return locale == null ? null : new ULocale(com.ibm.icu.util.ULocale.forLocale(locale));
    }

    public static ULocale getDefault() {
        return new ULocale(com.ibm.icu.util.ULocale.getDefault());
    }

    public static String getLanguage(String localeID) {
        return com.ibm.icu.util.ULocale.getLanguage(localeID);
    }

    public String getName() {
        return icu.getName();
    }

    /** The locale one step less specific, or null for the root locale. */
    public ULocale getFallback() {
        com.ibm.icu.util.ULocale f = icu.getFallback();
        return f == null ? null : new ULocale(f);
    }

    public Locale toLocale() {
        return icu.toLocale();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ULocale && icu.equals(((ULocale) o).icu);
    }

    @Override
    public int hashCode() {
        return icu.hashCode();
    }

    @Override
    public String toString() {
        return icu.toString();
    }
}
