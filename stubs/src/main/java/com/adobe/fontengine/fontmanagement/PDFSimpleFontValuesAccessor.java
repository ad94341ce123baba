// Stand-in for com.adobe.fontengine.fontmanagement.PDFSimpleFontValuesAccessor (Adobe's font engine AFE, not served by any registry):
// the values of a simple PDF font without a font program, from which FontLoader builds a faux font.
// Widths and metrics are in PDF glyph space (1000 units per em); glyphs are indexed by character code.
package com.adobe.fontengine.fontmanagement;

import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.Rect;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.inlineformatting.css20.CSS20Attribute;

public abstract class PDFSimpleFontValuesAccessor {
    public abstract String getFontFamily() throws InvalidFontException, UnsupportedFontException;

    public abstract String getPostscriptName() throws InvalidFontException, UnsupportedFontException;

    public abstract String getGlyphName(int charCode) throws InvalidFontException, UnsupportedFontException;

    public abstract double getGlyphWidth(int charCode) throws InvalidFontException, UnsupportedFontException;

    public abstract double getAscent() throws InvalidFontException, UnsupportedFontException;

    public abstract double getDescent() throws InvalidFontException, UnsupportedFontException;

    public abstract double getLeading() throws InvalidFontException, UnsupportedFontException;

    public abstract double getCapHeight() throws InvalidFontException, UnsupportedFontException;

    public abstract double getXHeight() throws InvalidFontException, UnsupportedFontException;

    public abstract int getFontWeight() throws InvalidFontException, UnsupportedFontException;

    public abstract CSS20Attribute.CSSStretchValue getFontStretch() throws InvalidFontException, UnsupportedFontException;

    public abstract int getFlags() throws InvalidFontException, UnsupportedFontException;

    public abstract Rect getFontBBox() throws InvalidFontException, UnsupportedFontException;

    public abstract double getItalicAngle() throws InvalidFontException, UnsupportedFontException;

    public abstract double getStemV() throws InvalidFontException, UnsupportedFontException;
}
