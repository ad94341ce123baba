// Stand-in for com.adobe.fontengine.font.Font (Adobe's font engine AFE, not served by any registry):
// a font as the toolkit sees it, with its metrics, embedding rights and descriptions.
package com.adobe.fontengine.font;

import com.adobe.agl.util.ULocale;
import com.adobe.fontengine.fontmanagement.Platform;
import com.adobe.fontengine.fontmanagement.fxg.FXGFontDescription;
import com.adobe.fontengine.fontmanagement.platform.PlatformFontDescription;
import com.adobe.fontengine.fontmanagement.postscript.PostscriptFontDescription;
import com.adobe.fontengine.inlineformatting.css20.CSS20FontDescription;

public interface Font {
    double getUnitsPerEmX() throws UnsupportedFontException, InvalidFontException, FontLoadingException;

    double getUnitsPerEmY() throws UnsupportedFontException, InvalidFontException, FontLoadingException;

    LineMetrics getLineMetrics() throws UnsupportedFontException, InvalidFontException, FontLoadingException;

    LineMetrics getCoolTypeLineMetrics() throws UnsupportedFontException, InvalidFontException, FontLoadingException;

    Rect getCoolTypeGlyphBBox(int glyphIndex) throws UnsupportedFontException, InvalidFontException, FontLoadingException;

    UnderlineMetrics getCoolTypeUnderlineMetrics() throws UnsupportedFontException, InvalidFontException, FontLoadingException;

    CoolTypeScript getCoolTypeScript() throws FontLoadingException, InvalidFontException, UnsupportedFontException;

    Rect getCoolTypeIdeoEmBox() throws UnsupportedFontException, InvalidFontException, FontLoadingException;

    boolean hasCoolTypeProportionalRoman() throws UnsupportedFontException, InvalidFontException, FontLoadingException;

    Rect getCoolTypeIcfBox() throws UnsupportedFontException, InvalidFontException, FontLoadingException;

    boolean isSymbolic() throws UnsupportedFontException, InvalidFontException, FontLoadingException;

    boolean canEmbedForPrintAndPreview() throws InvalidFontException, UnsupportedFontException, FontLoadingException;

    boolean canEmbedForEditting() throws InvalidFontException, UnsupportedFontException, FontLoadingException;

    Subset createSubset() throws InvalidFontException, UnsupportedFontException, FontLoadingException;

    SWFFontDescription getSWFFontDescription() throws InvalidFontException, UnsupportedFontException, FontLoadingException;

    SWFFont4Description getSWFFont4Description() throws InvalidFontException, UnsupportedFontException, FontLoadingException;

    PDFFontDescription getPDFFontDescription() throws InvalidFontException, UnsupportedFontException, FontLoadingException;

    XDCFontDescription getXDCFontDescription() throws InvalidFontException, UnsupportedFontException, FontLoadingException;

    PostscriptFontDescription[] getPostscriptFontDescription() throws InvalidFontException, UnsupportedFontException, FontLoadingException;

    CSS20FontDescription[] getCSS20FontDescription() throws InvalidFontException, UnsupportedFontException, FontLoadingException;

    CSS20FontDescription getPreferredCSS20FontDescription() throws InvalidFontException, UnsupportedFontException, FontLoadingException;

    FXGFontDescription[] getFXGFontDescription() throws InvalidFontException, UnsupportedFontException, FontLoadingException;

    FXGFontDescription[] getFXGFontDescription(Platform platform) throws InvalidFontException, UnsupportedFontException, FontLoadingException;

    FXGFontDescription[] getFXGFontDescription(Platform platform, ULocale locale) throws InvalidFontException, UnsupportedFontException, FontLoadingException;

    PlatformFontDescription[] getPlatformFontDescription() throws InvalidFontException, UnsupportedFontException, FontLoadingException;

    PlatformFontDescription[] getPlatformFontDescription(Platform platform) throws InvalidFontException, UnsupportedFontException, FontLoadingException;

    PlatformFontDescription[] getPlatformFontDescription(Platform platform, ULocale locale) throws InvalidFontException, UnsupportedFontException, FontLoadingException;
}
