package com.adobe.pdfjt.core.fontset.impl;

import com.adobe.agl.util.ULocale;
import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.fontmanagement.FontLoader;
import com.adobe.fontengine.fontmanagement.FontResolutionPriority;
import com.adobe.fontengine.fontmanagement.Platform;
import com.adobe.fontengine.fontmanagement.platform.PlatformFontResolver;
import com.adobe.fontengine.fontmanagement.platform.PlatformFontSearchAttributes;
import com.adobe.fontengine.fontmanagement.postscript.PSNameResolver;
import com.adobe.fontengine.fontmanagement.postscript.PostscriptFontDescription;
import com.adobe.fontengine.inlineformatting.FallbackFontSet;
import com.adobe.fontengine.inlineformatting.PDF16RichTextFormatter;
import com.adobe.fontengine.inlineformatting.css20.CSS20FontDescription;
import com.adobe.fontengine.inlineformatting.css20.CSS20FontSet;
import com.adobe.fontengine.inlineformatting.css20.CSS20GenericFontFamily;
import com.adobe.fontengine.inlineformatting.css20.FamilyNameNormalizer;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.types.ASName;

import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * An implementation of {@link com.adobe.pdfjt.core.fontset.PDFFontSet}.
 */
public class PDFFontSetImpl implements PDFFontSet
{
    /**
     * Aggregates a CSS set, a PostScript name resolver, a platform resolver and a fallback set,
     * plus a map of extra names filled by addFont. getPSFont consults them in a fixed order.
     */
    private static final long serialVersionUID = 2L;


    private final CSS20FontSet cssFontSet;

    private final PSNameResolver psFontSet;

    private final FallbackFontSet fallbackFontSet;

    private final PlatformFontResolver platformFontSet;

    /**
     * When true, add failures are swallowed and that font is skipped. It may be left registered in
     * some sets but not others, because nothing is rolled back.
     */
    private boolean ignoreFontLoadingErrors;
    /**
     * FontEngine family name mangler.
     *
     * Strips spaces and hyphens from family names for the platform font resolver.
     */
    private static final class AcrobatPlatformNameMangler
        implements FamilyNameNormalizer
    {
        private static final long serialVersionUID = 1L;

        /** {@inheritDoc} */
        @Override
        public String normalize( String familyName )
        {
            // Removes every space and hyphen, so "Foo Bar-Bold" becomes "FooBarBold". This is
            // stricter than FontNameResolver, which keeps hyphens.
            StringBuilder builder = new StringBuilder();
            final char[] chars = familyName.toCharArray();
            for ( int i = 0; i < chars.length; i++ )
            {
                switch ( chars[ i ] )
                {
                    case ' ':
                    case '-':
                        continue;

                    default:
                        builder.append( chars[ i ] );
                }
            }
            return builder.toString();
        }
    };

    /**
     * Creates an empty PDFFontSet.
     *
     * @throws PDFFontException
     */
    public PDFFontSetImpl() throws PDFFontException
    {
        // This defaults to INTELLIGENT_LAST, whereas the copy constructor given null uses
        // INTELLIGENT.
        this( FontResolutionPriority.INTELLIGENT_LAST );
    }

    public PDFFontSetImpl( final FontResolutionPriority resolutionPriority) throws PDFFontException
    {
        fallbackFontSet = new FallbackFontSet();

        cssFontSet = PDF16RichTextFormatter.getFontSetInstance();
        cssFontSet.setResolutionPriority(resolutionPriority);
        // The CSS set holds this same fallback instance, so addFallbackFont also affects CSS
        // resolution.
        cssFontSet.setFallbackFonts( fallbackFontSet );

        psFontSet = FontLoader.getPSNameResolverInstance();
        psFontSet.setResolutionPriority(resolutionPriority);

        platformFontSet = FontLoader.getPlatformFontResolverInstance( new AcrobatPlatformNameMangler() );
        platformFontSet.setResolutionPriority(resolutionPriority);
    }

    /**
     * Creates a PDFFontSetImpl by cloning another {@link PDFFontSet}. If the passed fontSet is null,
     * then a new PDFFontSet with intelligent resolution priority is created.
     *
     * @param fontSet an existing PDFFontSet
     * @throws PDFFontException
     */
    public PDFFontSetImpl(PDFFontSetImpl fontSet) throws PDFFontException
    {
        if(fontSet == null)
        {
            fallbackFontSet = new FallbackFontSet();

            cssFontSet = PDF16RichTextFormatter.getFontSetInstance();
            cssFontSet.setResolutionPriority( FontResolutionPriority.INTELLIGENT);
            cssFontSet.setFallbackFonts( fallbackFontSet );

            psFontSet = FontLoader.getPSNameResolverInstance();
            psFontSet.setResolutionPriority(FontResolutionPriority.INTELLIGENT);

            platformFontSet = FontLoader.getPlatformFontResolverInstance(new AcrobatPlatformNameMangler());
            platformFontSet.setResolutionPriority(FontResolutionPriority.INTELLIGENT);
        }
        else
        {
            cssFontSet = PDF16RichTextFormatter.getFontSetInstance(fontSet.cssFontSet);
            psFontSet = FontLoader.getPSNameResolverInstance(fontSet.psFontSet);

            // The copied fallback set is attached to the copied CSS set at the next steps, so
            // later fallback additions reach this instance's CSS set rather than the source's.
            fallbackFontSet = new FallbackFontSet(fontSet.fallbackFontSet);
            platformFontSet = FontLoader.getPlatformFontResolverInstance(fontSet.platformFontSet);

            cssFontSet.setFallbackFonts( fallbackFontSet );
            this.ignoreFontLoadingErrors = fontSet.ignoreFontLoadingErrors;

            if (!fontSet.resolvedNamesMap.isEmpty())
            {
                // resolvedNamesMap is already initialized here, because field initializers run
                // before the constructor body. The map is independent of the source, but the Font
                // values are shared.
                resolvedNamesMap.putAll(fontSet.resolvedNamesMap);
            }
        }
    }

    @Override
    public boolean hasRootFallback() throws PDFFontException
    {
        // True only if at least one fallback font is registered for the root locale.
        return getFallbackFontSet().getFallbackFonts(ULocale.ROOT).hasNext();
    }

    private HashMap<String, Font> resolvedNamesMap = new HashMap<String, Font>();

    @Override
    public void addFont( final Font font, final Platform platform, final ULocale locale) throws PDFFontException
    {
        // A null platform means WINDOWS and a null locale means the default locale, matching the
        // no-argument overloads.
        Platform preferredPlatform = ( platform == null ) ? Platform.WINDOWS : platform;
        final ULocale preferredLocale = ( locale == null ) ? ULocale.getDefault() : locale;

        try
        {
            // The wrapper, not the caller's font, is what every set and the name map store and
            // later return.
            final Font embeddableBase14Font = EmbeddableBase14Font.newInstance(font);

            cssFontSet.addFont(embeddableBase14Font);
            psFontSet.addFont(embeddableBase14Font);

            try
            {
                // A font the platform resolver rejects stays in the CSS and PostScript sets and
                // the name map. Other exceptions from this call still reach the handlers below.
                platformFontSet.addFont(embeddableBase14Font);
            } catch (UnsupportedFontException e) {
                // fonts the platform font set does not support are ignored here
            }

            // Keys are not unique across fonts, so a later font registered under the same name
            // replaces the earlier one.
            final Set<String> fontNames = FontNameResolver.collectFontNames(embeddableBase14Font, preferredPlatform, preferredLocale);
            for (final String fontName : fontNames)
            {
                resolvedNamesMap.put(fontName, embeddableBase14Font);
            }
        }
        catch (UnsupportedCharsetException ucx)
        {
            if (!ignoreFontLoadingErrors)
            {
                throw new PDFFontException("Charset for font is not supported.", ucx);
            }
        }
        catch (UnsupportedFontException ufx)
        {
            if (!ignoreFontLoadingErrors)
            {
                throw new PDFFontException("Font is not supported.", ufx);
            }
        }
        catch (InvalidFontException ifx)
        {
            if (!ignoreFontLoadingErrors)
            {
                throw new PDFFontException("The Font is invalid.", ifx);
            }
        }
        catch (FontLoadingException flx)
        {
            if (!ignoreFontLoadingErrors)
            {
                throw new PDFFontException("Problems in loading the font.", flx);
            }
        }
    }

    /**
     * Adds a font under the given PostScript and CSS descriptions.
     *
     * @param font
     * @param psDesc
     * @param cssDesc
     * @throws PDFFontException
     */
    @Override
    public void addFont( final Font font,
                         final PostscriptFontDescription[] psDesc,
                         final CSS20FontDescription[] cssDesc)
        throws PDFFontException
    {
        // When errors are ignored, null or empty arrays fall through. Null arrays are skipped by
        // the checks below and empty ones add nothing.
        if ((psDesc == null || psDesc.length == 0) || (cssDesc == null || cssDesc.length == 0))
        {
            if (!ignoreFontLoadingErrors)
            {
                throw new PDFFontException("Invalid font descriptions.");
            }
        }

        try
        {
            final Font embeddableBase14Font = EmbeddableBase14Font.newInstance(font);

            if (psDesc != null)
            {
                for (int i = 0; i < psDesc.length; i++)
                {
                    psFontSet.addFont(psDesc[i], embeddableBase14Font);
                }
            }

            if (cssDesc != null)
            {
                for (int i = 0; i < cssDesc.length; i++)
                {
                    cssFontSet.addFont(cssDesc[i], embeddableBase14Font);
                }
            }
        }
        catch (UnsupportedCharsetException ucx)
        {
            if (!ignoreFontLoadingErrors)
            {
                throw new PDFFontException("Font could not be added to PDFFontSet.", ucx);
            }
        }
        catch (FontEngineException fex)
        {
            if (!ignoreFontLoadingErrors)
            {
                throw new PDFFontException("Font could not be added to PDFFontSet.", fex);
            }
        }
    }

    /**
     * If preferredPlatform is not provided, then it will add the fonts to WINDOWS.
     * If preferredLocale is not provided, then the default locale is used.
     *
     * @param fonts
     * @param preferredPlatform
     * @param preferredLocale
     * @throws PDFFontException
     */
    @Override
    public void addFont( final Font[] fonts, final Platform preferredPlatform, final ULocale preferredLocale) throws PDFFontException
    {
        // Fonts are added one at a time. A failure stops the loop, and fonts added before it stay
        // registered.
        for ( int i = 0; i < fonts.length; i++ )
        {
            addFont( fonts[ i ], preferredPlatform, preferredLocale);
        }
    }

    /**
     * Adds a fallback font to this PDFFontSet.
     *
     * @param locale Locale for which this font is a fallback.
     * @param font
     * @throws PDFFontException
     */
    @Override
    public void addFallbackFont( final java.util.Locale locale, final com.adobe.fontengine.font.Font font)
        throws PDFFontException
    {
        fallbackFontSet.addFallbackFont(ULocale.forLocale(locale), font);
    }

    /**
     * Adds an array of fallback fonts to this PDFFontSet.
     *
     * @param locale Locale for which this font is a fallback.
     * @param fonts
     * @throws PDFFontException
     */
    @Override
    public void addFallbackFont( final java.util.Locale locale, final com.adobe.fontengine.font.Font[] fonts )
        throws PDFFontException
    {
        for ( int i = 0; i < fonts.length; i++ )
        {
            addFallbackFont( locale, fonts[ i ] );
        }
    }

    @Override
    public void setGenericFontFamilyName(CSS20GenericFontFamily genericFamily, String[] familyName) throws PDFFontException
    {
        cssFontSet.setGenericFont(genericFamily, familyName);
    }

    public CSS20FontSet getCSS20FontSet() throws PDFFontException
    {
        return cssFontSet;
    }

    public PSNameResolver getPSFontSet() throws PDFFontException
    {
        return psFontSet;
    }

    @Override
    public FallbackFontSet getFallbackFontSet() throws PDFFontException
    {
        return fallbackFontSet;
    }

    /**
     * This function is used to determine which font we should use.
     * <br> <br>
     *
     * There is an ordered multi-step process to find the matching font as follows:
     * <ol>
     * <li> Use the specified font name to search the PS Font set. Return if found. </li>
     * <li> Use the specified font name to search the Platform Font set. Return if found. </li>
     * <li> Use the specified font name to search the resolved names map. Return if found. </li>
     * <li> If the allowFallback is true and the above steps didn't find a matching font,
     * use the Fallback font set to find the fallback font for the given locale. Return if found. </li>
     * <li> Look up the standard font names for the given name.
     *      Use the PS Font Set and Platform Font Set to find this Standard font, if it is a Standard Font. Return if found. </li>
     * </ol>
     *
     * @param font The description of the font that we are searching for in all of our font sets.
     * @param locale The locale for the fallback font.
     * @param allowFallback A boolean indicated whether we should use fallback logic.
     *
     * @return The matching font if one was found, else null.
     *
     * @throws PDFFontException if anything goes wrong.
     */
    public Font getPSFont(final PostscriptFontDescription font, final Locale locale, final boolean allowFallback) throws PDFFontException
    {
        // look in PS Resolver
        Font result = psFontSet.findFont( font );

        // This raw name drives every step after the first, including the map lookup. The map is
        // keyed by normalized names, so a name with spaces, or one without a ",Bold"-style suffix
        // for a styled font, will not match there.
        final String psName = font.getPSName();

        if ( result == null )
        {
            // look in Platform Resolver
            final PlatformFontSearchAttributes attrs = new PlatformFontSearchAttributes( psName );
            result = platformFontSet.findFont( attrs );
        }

        if ( result == null )
        {
            result = resolvedNamesMap.get(psName);
        }

        // Fallback is tried before standard-name aliases, so with allowFallback true the aliases
        // are reached only when no fallback font exists for the locale.
        if ( allowFallback )
        {
            // get fallback font
            if ( result == null )
            {
                result = getFallbackFont( locale );
            }
        }

        if ( result == null )
        {
            // look for a known standard font
            final String[] familyNames = CoreFontUtils.getStandardFontNames( ASName.create( psName ) );
            if ( familyNames != null )
            {
                // look for every form of the standard font
                for ( int i = 0; i < familyNames.length && result == null; i++ )
                {
                    // check in PS Resolver
                    result = getPSFontSet().findFont( new PostscriptFontDescription( familyNames[ i ] ) );
                    if ( result == null )
                    {
                        // look in PlatformFont Resolver
                        final PlatformFontSearchAttributes attrs = new PlatformFontSearchAttributes( familyNames[ i ] );
                        result = platformFontSet.findFont( attrs );
                    }
                }
            }
        }

        return result;
    }

    public com.adobe.fontengine.font.Font getFallbackFont( final java.util.Locale locale )
    {
        Font result = null;

        final Iterator fallbackFontIt = fallbackFontSet.getFallbackFonts( ULocale.forLocale( locale ) );
        // Returns the first non-null font the iterator yields for the locale, or null if there is
        // none.
        while ( fallbackFontIt.hasNext() && result == null ) // use the first font found to be acceptable
        {
            final Font font = (Font)fallbackFontIt.next();
            if ( font != null )
            {
                result = font;
            }
        }

        return result;
    }

    public com.adobe.fontengine.font.Font getPSFont( final String psName, final Locale preferredLocale, final boolean allowFallback )
        throws PDFFontException
    {
        Font result = getPSFont( new PostscriptFontDescription( psName ), preferredLocale, allowFallback );

        return result;
    }

    /**
     * This changes only the three resolvers. Fallback order and the name map are unaffected.
     */
    public void setResolutionPriority(final FontResolutionPriority pdfFontResolutionPriority)
    {
        this.cssFontSet.setResolutionPriority(pdfFontResolutionPriority);
        this.psFontSet.setResolutionPriority(pdfFontResolutionPriority);
        this.platformFontSet.setResolutionPriority(pdfFontResolutionPriority);
    }

    @Override
    public String toString()
    {
        // The capacity is only an initial size, and the buffer grows as needed.
        final StringBuilder strbuf = new StringBuilder(140);

        strbuf.append("==== PDFFontSet ====\n\n");
        strbuf.append("=== CSS Font Set ===\n");
        strbuf.append(this.cssFontSet.toString());
        strbuf.append("\n\n");
        strbuf.append("=== PS Font Set ===\n");
        strbuf.append(this.psFontSet.toString());
        strbuf.append("\n\n");
        strbuf.append("=== Platform Font Set ===\n");
        strbuf.append(this.platformFontSet.toString());
        strbuf.append("\n\n");
        strbuf.append("=== Fallback Font Set ===\n");
        strbuf.append(this.fallbackFontSet.toString());
        return strbuf.toString();
    }

    @Override
    public void addFont( final Font font ) throws PDFFontException {
        addFont(font, Platform.WINDOWS, ULocale.getDefault());
    }

    @Override
    public void addFont( final Font[] fonts ) throws PDFFontException {
        addFont(fonts, Platform.WINDOWS, ULocale.getDefault());
    }

    @Override
    public void setIgnoreFontLoadingErrors(boolean ignoreFontLoadingErrors) {
        this.ignoreFontLoadingErrors = ignoreFontLoadingErrors;
    }
}
