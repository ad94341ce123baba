package com.adobe.pdfjt.core.fontset.impl;

import com.adobe.agl.util.ULocale;
import com.adobe.fontengine.font.CoolTypeScript;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.LineMetrics;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.fontengine.font.Rect;
import com.adobe.fontengine.font.SWFFont4Description;
import com.adobe.fontengine.font.SWFFontDescription;
import com.adobe.fontengine.font.Subset;
import com.adobe.fontengine.font.UnderlineMetrics;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.font.XDCFontDescription;
import com.adobe.fontengine.fontmanagement.CacheSupportInfo;
import com.adobe.fontengine.fontmanagement.Platform;
import com.adobe.fontengine.fontmanagement.fxg.FXGFontDescription;
import com.adobe.fontengine.fontmanagement.platform.PlatformFontDescription;
import com.adobe.fontengine.fontmanagement.postscript.PostscriptFontDescription;
import com.adobe.fontengine.inlineformatting.css20.CSS20FontDescription;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.graphics.font.impl.StandardFontUtils;

import java.util.Map;

/**
 * A font that takes its metrics and descriptions from a base 14 font and its
 * embeddable data from another font with the same PostScript name.
 */
public class EmbeddableBase14Font extends FontImpl
{

    /**
     * Source of metrics, names and descriptions. In any instance built by newInstance it is
     * non-null and a different object from embeddableFont.
     */
    private Font base14Font;
    /**
     * Source of glyph data, embedding permissions, subsetting, file details, caching, equality and
     * hashing.
     */
    private Font embeddableFont;

    public Font getBase14Font()
    {
        return base14Font;
    }

    public Font getEmbeddableFont()
    {
        return embeddableFont;
    }

    /**
     * Instances come only from newInstance, which passes a non-null base 14 font and the font it
     * was matched against.
     */
    private EmbeddableBase14Font(Font base14Font, Font embeddableFont)
    {
        this.base14Font = base14Font;
        this.embeddableFont = embeddableFont;
    }

    /**
     * Returns a wrapper only when a base 14 font shares the first PostScript name of font and is a
     * different object; otherwise font itself is returned. An existing wrapper is returned as is,
     * so wrappers never nest. font must not be null, since its descriptions are read.
     */
    static Font newInstance(Font font)
            throws InvalidFontException, FontLoadingException,
                UnsupportedFontException, PDFFontException
    {
        if(font instanceof EmbeddableBase14Font)
        {
            return font;
        }
        // Base 14 fonts are matched by the PostScript name
        PostscriptFontDescription postscriptFontDescription[] = font.getPostscriptFontDescription();
        // With no PostScript description there is no name to match, so the font stays unwrapped.
        if(postscriptFontDescription != null && postscriptFontDescription.length != 0)
        {
            // Only the first description is looked up; other names of the font are not tried.
            String psName = postscriptFontDescription[0].getPSName();
            Font base14Font = null;
            try
            {
                base14Font = StandardFontUtils.getBase14Font(psName, false);
            }
            catch (PDFInvalidDocumentException | PDFIOException | PDFSecurityException e)
            {
                // Document-level exceptions from the lookup are rethrown as PDFFontException
                // carrying the name, so callers handle a single font error type.
                throw new PDFFontException("Exception while checking for base 14 font with name " + psName, e);
            }
            // No base 14 font of that name: there is nothing to borrow, so the font is used as it
            // is.
            if(base14Font == null)
            {
                return font;
            }
            else if (base14Font == font)
            {
                // font is itself the base 14 font; a wrapper would only delegate to itself.
                return font;
            }
            else
            {
                return new EmbeddableBase14Font(base14Font, font);
            }
        }
        else
        {
            return font;
        }
    }

    // base 14 font methods
    /**
     * Returns the number of units per em in the x direction.
     *
     * @return a double
     */
    @Override
    public double getUnitsPerEmX()
            throws UnsupportedFontException, InvalidFontException,
                FontLoadingException
    {
        // From here on, font-wide metrics and descriptions delegate to base14Font; glyph boxes,
        // embedding rights, subsets, font data and file details delegate to embeddableFont.
        return base14Font.getUnitsPerEmX();
    }

    /**
     * Returns the number of units per em in the y direction.
     *
     * @return a double
     */
    @Override
    public double getUnitsPerEmY()
            throws UnsupportedFontException, InvalidFontException,
                FontLoadingException
    {
        return base14Font.getUnitsPerEmY();
    }

    /**
     * Returns an object describing the line metrics of the font, including
     * font ascent, font descent, and line gap.
     *
     * @return an object describing the line metrics.
     */
    @Override
    public LineMetrics getLineMetrics()
            throws UnsupportedFontException, InvalidFontException, FontLoadingException
    {
        return base14Font.getLineMetrics();
    }
    /**
     * Returns an object describing the values associated with CoolType metrics,
     * including font ascent, descent, and leading information.
     *
     * @return LineMetrics
     */
    @Override
    public LineMetrics getCoolTypeLineMetrics()
            throws UnsupportedFontException, InvalidFontException, FontLoadingException
    {
        return base14Font.getCoolTypeLineMetrics();
    }
    /**
     * Returns the CoolType bounding box for a specified glyph.
     *
     * @param glyphIndex the index of the glyph.
     * @return the glyph bounding box.
     */
    @Override
    public Rect getCoolTypeGlyphBBox(int glyphIndex)
            throws UnsupportedFontException, InvalidFontException, FontLoadingException
    {
        // Unlike the other CoolType metrics, glyph boxes come from embeddableFont, matching the
        // glyph count, advances and names in EmbeddablePDFFontDescription.
        return embeddableFont.getCoolTypeGlyphBBox(glyphIndex);
    }
    /**
     * Returns an object describing the values associated with CoolType
     * underline metrics, including line position and line thickness.
     *
     * @return UnderlineMetrics
     */
    @Override
    public UnderlineMetrics getCoolTypeUnderlineMetrics()
            throws UnsupportedFontException, InvalidFontException, FontLoadingException
    {
        return base14Font.getCoolTypeUnderlineMetrics();
    }
    // begin CoolType compatibility methods
    /**
     * Returns the CoolType script of the font.
     *
     * @return CoolTypeScript
     */
    @Override
    public CoolTypeScript getCoolTypeScript()
            throws FontLoadingException, InvalidFontException, UnsupportedFontException
    {
        return base14Font.getCoolTypeScript();
    }
    /**
     * Returns the CoolType ideographic em box.
     *
     * @return Rect
     */
    @Override
    public Rect getCoolTypeIdeoEmBox()
            throws UnsupportedFontException, InvalidFontException, FontLoadingException
    {
        return base14Font.getCoolTypeIdeoEmBox();
    }
    /**
     * Returns a boolean if the font has proportional roman, i.e. Latin words.
     *
     * @return boolean
     */
    @Override
    public boolean hasCoolTypeProportionalRoman()
            throws UnsupportedFontException, InvalidFontException, FontLoadingException
    {
        return base14Font.hasCoolTypeProportionalRoman();
    }
    /**
     * Returns the CoolType ICF box.
     *
     * @return Rect
     */
    @Override
    public Rect getCoolTypeIcfBox()
            throws UnsupportedFontException, InvalidFontException, FontLoadingException
    {
        return base14Font.getCoolTypeIcfBox();
    }
    /**
     * Is the font symbolic? A font is symbolic if it consists of symbols (as
     * opposed to consisting of letters.)
     *
     * @return a boolean value for whether the font is symbolic or not.
     */
    @Override
    public boolean isSymbolic()
            throws UnsupportedFontException, InvalidFontException, FontLoadingException
    {
        return base14Font.isSymbolic();
    }
    /**
     * Determines whether the font can be embedded into a PDF document. A
     * <code>true</code> return value means the font can be embedded for both
     * print and non-editable previewing of a PDF document.
     *
     * @return <code>true</code> if the font can be embedded for print and
     *         review, <code>false</code> otherwise
     */
    @Override
    public boolean canEmbedForPrintAndPreview()
            throws InvalidFontException, UnsupportedFontException,
                FontLoadingException
    {
        // Embedding permission is that of the font whose data gets embedded, not of the base 14
        // font.
        return embeddableFont.canEmbedForPrintAndPreview();
    }

    /**
     * Determines whether the font can be embedded into a PDF document. A
     * <code>true</code> return value means the font can be embedded for
     * editing.
     *
     * @return <code>true</code> if the font can be embedded for editing,
     *         <code>false</code> otherwise
     */
    @Override
    public boolean canEmbedForEditting()
            throws InvalidFontException, UnsupportedFontException,
                FontLoadingException
    {
        return embeddableFont.canEmbedForEditting();
    }

    /**
     * Gets a Subset object that may be used to generate a subset of this font.
     *
     * @return a Subset of the font
     * @throws UnsupportedFontException if this font does not support subset
     *             creation
     * @throws InvalidFontException if the font is corrupt
     * @throws FontLoadingException if the font cannot be loaded
     */
    @Override
    public Subset createSubset()
            throws InvalidFontException, UnsupportedFontException,
                FontLoadingException
    {
        // Subsets are cut from embeddableFont, the same program getPDFFontDescription streams.
        return embeddableFont.createSubset();
    }

    /**
     * Returns a description of the font that can be used to embed the font
     * within an SWF file.
     *
     * @return a description of the font, suitable for generating tags in SWF
     *         files.
     */
    @Override
    public SWFFontDescription getSWFFontDescription()
            throws InvalidFontException, UnsupportedFontException,
                FontLoadingException
    {
        return base14Font.getSWFFontDescription();
    }

    /**
     * Returns a description of the font that can be used to embed the font
     * within an SWF file.
     *
     * @return a description of the font, suitable for generating tags in SWF
     *         files.
     */
    @Override
    public SWFFont4Description getSWFFont4Description()
            throws InvalidFontException, UnsupportedFontException,
                FontLoadingException
    {
        return base14Font.getSWFFont4Description();
    }

    /**
     * Returns a description of the font that can be used to embed the font
     * within a PDF file. Metrics and names come from the base 14 font, glyph
     * data from the embeddable font.
     *
     * @return a description of the font, suitable for generating the font file
     *         for PDF files.
     */
    @Override
    public PDFFontDescription getPDFFontDescription()
            throws InvalidFontException, UnsupportedFontException,
                FontLoadingException
    {
        // A new description object pairing both fonts is built on every call.
        return EmbeddablePDFFontDescription.newInstance(base14Font.getPDFFontDescription(),
                embeddableFont.getPDFFontDescription());
    }

   /**
     * Returns the XDC description of the font.
     *
     * @return the XDC description of the font.
     */
    @Override
    public XDCFontDescription getXDCFontDescription()
            throws InvalidFontException, UnsupportedFontException,
                FontLoadingException
    {
        return base14Font.getXDCFontDescription();
    }

    /**
     * Returns a description of the list of PostScript names of this font
     *
     * @return a description of the list of PostScript names of this font.
     */
    @Override
    public PostscriptFontDescription[] getPostscriptFontDescription()
            throws InvalidFontException, UnsupportedFontException,
                FontLoadingException
    {
        // PostScript and CSS names reported are the base 14 font's, not embeddableFont's.
        return base14Font.getPostscriptFontDescription();
    }

    /**
     * Returns the CSS 2.0 descriptions of the font.
     *
     * @return the CSS 2.0 descriptions of the font.
     */
    @Override
    public CSS20FontDescription[] getCSS20FontDescription()
            throws InvalidFontException, UnsupportedFontException,
                FontLoadingException
    {
        return base14Font.getCSS20FontDescription();
    }

    /**
     * Returns the preferred CSS 2.0 description of the font.
     *
     * @return the preferred CSS 2.0 description of the font.
     */
    @Override
    public CSS20FontDescription getPreferredCSS20FontDescription()
            throws InvalidFontException, UnsupportedFontException,
                FontLoadingException
    {
        return base14Font.getPreferredCSS20FontDescription();
    }

    /**
     * Returns descriptions of this font that can be used within an FXG file.
     *
     * @return an array of FXG descriptions of the font
     */
    @Override
    public FXGFontDescription[] getFXGFontDescription()
            throws InvalidFontException, UnsupportedFontException,
                FontLoadingException
    {
        return base14Font.getFXGFontDescription();
    }

    @Override
    public FXGFontDescription[] getFXGFontDescription(Platform platform)
            throws InvalidFontException, UnsupportedFontException,
                FontLoadingException
    {
        return base14Font.getFXGFontDescription(platform);
    }

    @Override
    public FXGFontDescription[] getFXGFontDescription(Platform platform, ULocale locale)
            throws InvalidFontException, UnsupportedFontException,
                FontLoadingException
    {
        return base14Font.getFXGFontDescription(platform, locale);
    }

    /**
     * Returns the platform descriptions of this font.
     *
     * @return the platform descriptions of this font.
     */
    @Override
    public PlatformFontDescription[] getPlatformFontDescription()
            throws InvalidFontException, UnsupportedFontException,
                FontLoadingException
    {
        return base14Font.getPlatformFontDescription();
    }

    @Override
    public PlatformFontDescription[] getPlatformFontDescription(Platform platform)
            throws InvalidFontException, UnsupportedFontException,
                FontLoadingException
    {
        return base14Font.getPlatformFontDescription(platform);
    }

    @Override
    public PlatformFontDescription[] getPlatformFontDescription(Platform platform, ULocale locale)
            throws InvalidFontException, UnsupportedFontException,
                FontLoadingException
    {
        return base14Font.getPlatformFontDescription(platform, locale);
    }

    /**
     * Gets the FontData object of the embeddable font.
     * @return the FontData object of the embeddable font.
     */
    @Override
    public FontData getFontData()
            throws InvalidFontException, UnsupportedFontException,
                FontLoadingException
    {
        // embeddableFont must be a FontImpl for this and the following file-level accessors; any
        // other Font type makes them throw ClassCastException.
        return ((FontImpl)embeddableFont).getFontData();
    }

     /**
     * Returns the <code>CacheSupportInfo</code> of the embeddable font.
     *
     * @return the Cache Support Info
     *
     */
    @Override
    public CacheSupportInfo getCacheSupportInfo()
            throws InvalidFontException, UnsupportedFontException,
                FontLoadingException
    {
        return ((FontImpl)embeddableFont).getCacheSupportInfo();
    }

    /**
     * Returns boolean describing whether or not this font was embedded into the
     * document.
     *
     * @return <code>true</code> if the font was embedded into the document and
     *         <code>false</code> if it was not.
     */
    @Override
    public boolean wasEmbedded()
    {
        // Reports whether embeddableFont was embedded; the wrapper keeps no such state of its own.
        return ((FontImpl)embeddableFont).wasEmbedded();
    }

    /**
     * Returns a String that represents the canonical path of this font.
     *
     * @return a String that represents the canonical path of this font.
     */
    @Override
    public String getCanonicalPath()
    {
        return ((FontImpl)embeddableFont).getCanonicalPath();
    }

    /**
     * Returns the length of the font.
     *
     * @return long The length of the font in bytes.
     */
    @Override
    public long getLength()
    {
        return ((FontImpl)embeddableFont).getLength();
    }

    /**
     * Returns the time at which the font was last modified.
     *
     * @return long The time at which the font was last modified.
     */
    @Override
    public long getLastModified()
    {
        return ((FontImpl)embeddableFont).getLastModified();
    }

    @Override
    public Object getCachedFontDescription(String key)
    {
        // The description cache lives on embeddableFont, so the wrapper and the unwrapped font
        // read and write the same entries.
        return ((FontImpl)embeddableFont).getCachedFontDescription(key);
    }

    @Override
    public Map<String,Object> getCachedFontDescriptionMap()
    {
        return ((FontImpl)embeddableFont).getCachedFontDescriptionMap();
    }

    @Override
    public void setCachedFontDescription(String key, Object value)
    {
        ((FontImpl)embeddableFont).setCachedFontDescription(key, value);
    }

    @Override
    public int hashCode()
    {
        // Hashing follows embeddableFont so a wrapper and the font it wraps hash alike, consistent
        // with equals.
        return embeddableFont.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        // A wrapper is compared by its embeddable font, so it equals the unwrapped font and every
        // other wrapper of that font. The reverse call, font.equals(wrapper), rests on that font's
        // own equals.
        if(obj instanceof EmbeddableBase14Font)
        {
            obj = ((EmbeddableBase14Font)obj).embeddableFont;
        }
        return (embeddableFont.equals(obj));
    }

    @Override
    public String toString()
    {
        // Prints as the embeddable font, so a wrapper is not told apart from it in output.
        return embeddableFont.toString();
    }

    /**
     * getFontData is overridden to read embeddableFont directly; keep that override, since this
     * wrapper holds no font data of its own.
     */
    @Override
    protected FontData retrieveFontData()
            throws InvalidFontException, UnsupportedFontException, FontLoadingException
    {
        // font data is taken from the embeddable font in getFontData
        return null;
    }
}
