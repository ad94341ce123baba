/*
 * Carries a font PostScript name and a locale, both fixed at construction, plus a boolean alias
 * flag that callers may change later.
 */
package com.adobe.pdfjt.services.fontresources;

public class FontMatchingParameters
{
    private String fontPostscriptName;
    private java.util.Locale locale;

    public FontMatchingParameters(
        String fontName,
        java.util.Locale locale
        )
    {
        this.fontPostscriptName = fontName;
        this.locale = locale;
    }

    /**
     * Starts as true, and only setUseAliasStandardFontNames changes it; nothing in this class
     * reads it except its getter.
     */
    private boolean useAliasStandardFontNames = true;

    public String getFontPostscriptName()
    {
        return fontPostscriptName;
    }

    public java.util.Locale getLocale()
    {
        return locale;
    }

    public void setUseAliasStandardFontNames(boolean flag)
    {
        this.useAliasStandardFontNames = flag;
    }

    public boolean isUseAliasStandardFontNames()
    {
        return useAliasStandardFontNames;
    }
}
