package com.adobe.pdfjt.core.fontset;

import com.adobe.agl.util.ULocale;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.fontmanagement.Platform;
import com.adobe.fontengine.fontmanagement.postscript.PostscriptFontDescription;
import com.adobe.fontengine.inlineformatting.FallbackFontSet;
import com.adobe.fontengine.inlineformatting.css20.CSS20FontDescription;
import com.adobe.fontengine.inlineformatting.css20.CSS20GenericFontFamily;
import com.adobe.pdfjt.core.exceptions.PDFFontException;

import java.io.Serializable;
import java.util.Locale;

/**
 * A set of interfaces used to control the font-set with which PDFJT creates fonts from PDF 
 * documents.  
 */
public interface PDFFontSet extends Serializable
{
    /** Arabic locale, to be used as a parameter of <code>addFallbackFont</code> */
    public static final Locale ARABIC = new Locale("ar");
    /** Thai locale, to be used as a parameter of <code>addFallbackFont</code> */
    public static final Locale THAI = new Locale("th");
    /** Hebrew locale, to be used as a parameter of <code>addFallbackFont</code> */
    public static final Locale HEBREW = new Locale("he");
    
    /**
     *
     * Indicates if a fallback or default font is to be used in the absence of information about
     * some characters in a font.
     * @return <code>true</code> if a fallback or a default font is set,
     *         <code>false</code> otherwise
     * @throws PDFFontException if some error occurs on the fonts.
     */
    boolean hasRootFallback() throws PDFFontException;

    /**
     * Adds the font to the font set.
     *
     * @param font the font to be added
     * @throws PDFFontException if there is an error loading the font.
     */
    void addFont(Font font) throws PDFFontException;

    /**
     * Adds the font to the font set for the given platform and Locale.
     *  
     * @param font the font to add
     * @param platform the platform to add
     * @param locale the locale to load for this platform
     * @throws PDFFontException if there is an error loading the font.
     */
    void addFont(Font font, Platform platform, ULocale locale) throws PDFFontException;

    /**
     * Adds the font to the font set with the given descriptions.
     * @param font the font to add.
     * @param postscriptFontDescription the PostScript font descriptions.
     * @param css20FontDescriptions the CSS 2.0 font descriptions.
     * @throws PDFFontException if there is an error loading the font.
     */
    void addFont(Font font,PostscriptFontDescription[] postscriptFontDescription,
                    CSS20FontDescription[] css20FontDescriptions) throws PDFFontException;

    /**
     * Adds the fonts to the font set.
     * @param fonts the fonts to add
     * @throws PDFFontException if there is an error loading the font.
     */
    void addFont(Font[] fonts) throws PDFFontException;

    /**
     * Adds the fonts to the font set for the given platform and Locale.
     *
     * @param fonts the fonts to add
     * @param platform the platform to add
     * @param locale the locale to load for this platform
     * @throws PDFFontException if there is an error loading the font.
     */
    void addFont(Font[] fonts, Platform platform, ULocale locale) throws PDFFontException;

    /**
     * Adds a font to the list of fallback fonts for the given locale.
     *
     * @param locale the locale to consider this fallback font for
     * @param font contains the font data
     * @throws PDFFontException if there is an error loading the font.
     */
    void addFallbackFont(Locale locale, Font font) throws PDFFontException;

    /**
     * Adds fonts to the list of fallback fonts for the given locale.
     *
     * @param locale the locale to consider this fallback font for
     * @param fonts contains the font data
     * @throws PDFFontException if there is an error loading the font.
     */
    void addFallbackFont(Locale locale, Font[] fonts) throws PDFFontException;

    /**
     * Assigns font family names to a generic font family.
     *
     * @param genericFamily the generic font family name for which a mapping is to be added
     * @param fontFamilyName the font family name whose fonts should be added to the mapping
     * @throws PDFFontException if there is an error loading the font.
     */
    void setGenericFontFamilyName(CSS20GenericFontFamily genericFamily, String[] fontFamilyName)
            throws PDFFontException;


    /**
     *
     * Indicates if errors that take place during font loading should be ignored.
     *
     * @param ignoreFontLoadingErrors <code>true</code> if errors during font
     * set loading should be ignored, <code>false</code> otherwise.
     */
    void setIgnoreFontLoadingErrors(boolean ignoreFontLoadingErrors);

    /**
     *
     * Retrieves the fallback font set.
     *
     * @return the fallback font set.
     * @throws PDFFontException if the fallback font set cannot be retrieved.
     */
    public FallbackFontSet getFallbackFontSet() throws PDFFontException;
}
