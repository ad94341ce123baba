/*
 * Pairs each supported script with a locale and a right-to-left flag; only ARABIC and HEBREW are
 * right-to-left, and VIETNAMESE and UNKNOWN carry a null locale, which getLocale returns as is.
 */
package com.adobe.pdfjt.pdf.content.processor;

import java.util.Locale;

/**
 * enum for supporting different scripts( ROMAN, HEBREW, ARABIC, THAI, VIETNAMESE). 
 *
 */
public enum CharacterScript
{
    ROMAN(Locale.ENGLISH, false),
    ARABIC(new Locale("ar", "SA"), true),
    HEBREW(new Locale("iw", "IL"), true),
    THAI(new Locale("th", "TH"), false),
    VIETNAMESE(null, false),
    UNKNOWN(null, false)
    ;


    private Locale locale;
    private boolean isRTL;

    CharacterScript(Locale localeID, boolean isRTL)
    {
        this.locale = localeID;
        this.isRTL = isRTL;
    }
    
    public Locale getLocale()
    {
        return locale;
    }
    
    public boolean isRTL()
    {
        return isRTL;
    }
}
