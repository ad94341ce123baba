// Stand-in for com.adobe.fontengine.font.FontImpl (Adobe's font engine AFE, not served by any registry):
// the base of the engine's fonts. It answers the Font calls from the font's FontData, which a subclass
// supplies through retrieveFontData; the data is fetched once and kept.
package com.adobe.fontengine.font;

import com.adobe.agl.util.ULocale;
import com.adobe.fontengine.fontmanagement.CacheSupportInfo;
import com.adobe.fontengine.fontmanagement.Platform;
import com.adobe.fontengine.fontmanagement.fxg.FXGFontDescription;
import com.adobe.fontengine.fontmanagement.platform.PlatformFontDescription;
import com.adobe.fontengine.fontmanagement.postscript.PostscriptFontDescription;
import com.adobe.fontengine.inlineformatting.css20.CSS20FontDescription;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class FontImpl implements Font, Serializable {
    private static final long serialVersionUID = 1L;

    private transient FontData fontData;
    private final Map<String, Object> cachedFontDescriptions = new HashMap<String, Object>();

    protected abstract FontData retrieveFontData()
            throws InvalidFontException, UnsupportedFontException, FontLoadingException;

    public FontData getFontData() throws InvalidFontException, UnsupportedFontException, FontLoadingException {
        if (fontData == null) {
            fontData = retrieveFontData();
        }
        return fontData;
    }

    /** The name of the base 14 font this font is, or null. */
    protected String getBase14Name() {
        return null;
    }

    public CacheSupportInfo getCacheSupportInfo() throws InvalidFontException, UnsupportedFontException, FontLoadingException {
        FontData data = getFontData();
        return new CacheSupportInfo(data.getClass().getSimpleName());
    }

    /** Whether the font came from a document, where it was embedded. */
    public boolean wasEmbedded() {
        return false;
    }

    public String getCanonicalPath() {
        return null;
    }

    public long getLength() {
        FontData data = fontData;
        return data == null || data.getProgram() == null ? 0 : data.getProgram().length;
    }

    public long getLastModified() {
        return 0;
    }

    public Object getCachedFontDescription(String key) {
        return cachedFontDescriptions.get(key);
    }

    public Map<String, Object> getCachedFontDescriptionMap() {
        return cachedFontDescriptions;
    }

    public void setCachedFontDescription(String key, Object value) {
        cachedFontDescriptions.put(key, value);
    }

    @Override
    public double getUnitsPerEmX() throws UnsupportedFontException, InvalidFontException, FontLoadingException {
        return getFontData().getUnitsPerEmX();
    }

    @Override
    public double getUnitsPerEmY() throws UnsupportedFontException, InvalidFontException, FontLoadingException {
        return getFontData().getUnitsPerEmY();
    }

    @Override
    public LineMetrics getLineMetrics() throws UnsupportedFontException, InvalidFontException, FontLoadingException {
        return getFontData().getLineMetrics();
    }

    @Override
    public LineMetrics getCoolTypeLineMetrics() throws UnsupportedFontException, InvalidFontException, FontLoadingException {
        return getLineMetrics();
    }

    @Override
    public Rect getCoolTypeGlyphBBox(int glyphIndex) throws UnsupportedFontException, InvalidFontException, FontLoadingException {
        // Without glyph programs there is no glyph box but the font's.
        return getFontData().getFontBBox();
    }

    @Override
    public UnderlineMetrics getCoolTypeUnderlineMetrics() throws UnsupportedFontException, InvalidFontException, FontLoadingException {
        double upem = getUnitsPerEmY();
        return new UnderlineMetrics(-upem / 10, upem / 20);
    }

    @Override
    public CoolTypeScript getCoolTypeScript() throws FontLoadingException, InvalidFontException, UnsupportedFontException {
        return getFontData().getCoolTypeScript();
    }

    @Override
    public Rect getCoolTypeIdeoEmBox() throws UnsupportedFontException, InvalidFontException, FontLoadingException {
        LineMetrics m = getLineMetrics();
        return new Rect(0, -m.descender, getUnitsPerEmX(), m.ascender);
    }

    @Override
    public boolean hasCoolTypeProportionalRoman() throws UnsupportedFontException, InvalidFontException, FontLoadingException {
        return getFontData().getCoolTypeProportionalRomanFromFontProperties();
    }

    @Override
    public Rect getCoolTypeIcfBox() throws UnsupportedFontException, InvalidFontException, FontLoadingException {
        return getCoolTypeIdeoEmBox();
    }

    @Override
    public boolean isSymbolic() throws UnsupportedFontException, InvalidFontException, FontLoadingException {
        return getFontData().isSymbolic();
    }

    @Override
    public boolean canEmbedForPrintAndPreview() throws InvalidFontException, UnsupportedFontException, FontLoadingException {
        return getFontData().canEmbedForPrintAndPreview();
    }

    @Override
    public boolean canEmbedForEditting() throws InvalidFontException, UnsupportedFontException, FontLoadingException {
        return getFontData().canEmbedForEditting();
    }

    @Override
    public Subset createSubset() throws InvalidFontException, UnsupportedFontException, FontLoadingException {
        return new Subset();
    }

    @Override
    public SWFFontDescription getSWFFontDescription() throws InvalidFontException, UnsupportedFontException, FontLoadingException {
        return null;
    }

    @Override
    public SWFFont4Description getSWFFont4Description() throws InvalidFontException, UnsupportedFontException, FontLoadingException {
        return null;
    }

    @Override
    public PDFFontDescription getPDFFontDescription() throws InvalidFontException, UnsupportedFontException, FontLoadingException {
        return new FontDataPDFFontDescription(getFontData(), getBase14Name());
    }

    @Override
    public XDCFontDescription getXDCFontDescription() throws InvalidFontException, UnsupportedFontException, FontLoadingException {
        return null;
    }

    @Override
    public PostscriptFontDescription[] getPostscriptFontDescription() throws InvalidFontException, UnsupportedFontException, FontLoadingException {
        String psName = getFontData().getPostscriptName();
        return psName == null ? new PostscriptFontDescription[0]
                : new PostscriptFontDescription[] {new PostscriptFontDescription(psName)};
    }

    @Override
    public CSS20FontDescription[] getCSS20FontDescription() throws InvalidFontException, UnsupportedFontException, FontLoadingException {
        CSS20FontDescription d = getPreferredCSS20FontDescription();
        return d == null ? new CSS20FontDescription[0] : new CSS20FontDescription[] {d};
    }

    @Override
    public CSS20FontDescription getPreferredCSS20FontDescription() throws InvalidFontException, UnsupportedFontException, FontLoadingException {
        FontData data = getFontData();
        String family = data.getFamilyName() != null ? data.getFamilyName() : data.getPostscriptName();
        return family == null ? null : CSS20FontDescription.fromPostscriptName(family, data.getPostscriptName());
    }

    @Override
    public FXGFontDescription[] getFXGFontDescription() throws InvalidFontException, UnsupportedFontException, FontLoadingException {
        return getFXGFontDescription(Platform.WINDOWS, ULocale.getDefault());
    }

    @Override
    public FXGFontDescription[] getFXGFontDescription(Platform platform) throws InvalidFontException, UnsupportedFontException, FontLoadingException {
        return getFXGFontDescription(platform, ULocale.getDefault());
    }

    @Override
    public FXGFontDescription[] getFXGFontDescription(Platform platform, ULocale locale) throws InvalidFontException, UnsupportedFontException, FontLoadingException {
        String family = getFontData().getFamilyName();
        return family == null ? new FXGFontDescription[0]
                : new FXGFontDescription[] {new FXGFontDescription(locale, family)};
    }

    @Override
    public PlatformFontDescription[] getPlatformFontDescription() throws InvalidFontException, UnsupportedFontException, FontLoadingException {
        return getPlatformFontDescription(Platform.WINDOWS, ULocale.getDefault());
    }

    @Override
    public PlatformFontDescription[] getPlatformFontDescription(Platform platform) throws InvalidFontException, UnsupportedFontException, FontLoadingException {
        return getPlatformFontDescription(platform, ULocale.getDefault());
    }

    @Override
    public PlatformFontDescription[] getPlatformFontDescription(Platform platform, ULocale locale) throws InvalidFontException, UnsupportedFontException, FontLoadingException {
        String name = getFontData().getPostscriptName();
        return name == null ? new PlatformFontDescription[0]
                : new PlatformFontDescription[] {new PlatformFontDescription(locale, name)};
    }

    @Override
    public String toString() {
        FontData data = fontData;
        return getClass().getSimpleName() + (data == null ? "" : "[" + data.getPostscriptName() + "]");
    }
}
