// Stand-in for com.adobe.fontengine.font.WrapperFontData (Adobe's font engine AFE, not served by any
// registry): font data that wraps another font's data and answers with it.
package com.adobe.fontengine.font;

public class WrapperFontData extends FontData {
    private final FontData fontData;

    public WrapperFontData(FontData fontData) {
        super(fontData.program, fontData.postscriptName, fontData.familyName, fontData.numGlyphs, fontData.unitsPerEm);
        this.fontData = fontData;
    }

    public FontData getFontData() {
        return fontData;
    }

    @Override
    public int getGlyphForChar(int usv) throws InvalidFontException, UnsupportedFontException {
        return fontData.getGlyphForChar(usv);
    }

    @Override
    public double getHorizontalAdvance(int gid) throws InvalidFontException, UnsupportedFontException {
        return fontData.getHorizontalAdvance(gid);
    }

    @Override
    public String getGlyphName(int gid) throws InvalidFontException, UnsupportedFontException {
        return fontData.getGlyphName(gid);
    }

    @Override
    public Rect getFontBBox() throws InvalidFontException, UnsupportedFontException {
        return fontData.getFontBBox();
    }

    @Override
    public boolean isSymbolic() throws InvalidFontException, UnsupportedFontException {
        return fontData.isSymbolic();
    }

    @Override
    public boolean isTrueType() {
        return fontData.isTrueType();
    }
}
