// Part of the stand-in for Adobe's font engine AFE, not served by any registry: the data of a faux
// font, read once from a PDFSimpleFontValuesAccessor. It has 256 glyphs, one per character code, with the
// widths and names the PDF font gives; Unicode values are mapped through the Adobe Glyph List names.
package com.adobe.fontengine.fontmanagement;

import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.LineMetrics;
import com.adobe.fontengine.font.Rect;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.font.opentype.GlyphNames;

final class FauxFontData extends FontData {
    private static final int SYMBOLIC = 4;

    private final double[] widths = new double[256];
    private final String[] names = new String[256];
    private final LineMetrics lineMetrics;
    private final Rect bbox;
    private final double italicAngle;
    private final double stemV;
    private final double capHeight;
    private final double xHeight;
    private final boolean symbolic;

    FauxFontData(PDFSimpleFontValuesAccessor src) throws InvalidFontException, UnsupportedFontException {
        super(null, src.getPostscriptName(), src.getFontFamily(), 256, 1000);
        for (int code = 0; code < 256; code++) {
            widths[code] = src.getGlyphWidth(code);
            names[code] = src.getGlyphName(code);
        }
        lineMetrics = new LineMetrics(src.getAscent(), -src.getDescent(), src.getLeading());
        bbox = src.getFontBBox();
        italicAngle = src.getItalicAngle();
        stemV = src.getStemV();
        capHeight = src.getCapHeight();
        xHeight = src.getXHeight();
        symbolic = (src.getFlags() & SYMBOLIC) != 0;
    }

    @Override
    public int getGlyphForChar(int usv) throws InvalidFontException, UnsupportedFontException {
        for (int code = 0; code < 256; code++) {
            if (names[code] != null) {
                int[] values = GlyphNames.resolveAGNCNameIntoArray(names[code], false);
                if (values.length == 1 && values[0] == usv) {
                    return code;
                }
            }
        }
        return 0;
    }

    @Override
    public double getHorizontalAdvance(int gid) throws InvalidFontException, UnsupportedFontException {
        return gid >= 0 && gid < 256 ? widths[gid] : 0;
    }

    @Override
    public String getGlyphName(int gid) throws InvalidFontException, UnsupportedFontException {
        return gid >= 0 && gid < 256 ? names[gid] : null;
    }

    @Override
    public Rect getFontBBox() throws InvalidFontException, UnsupportedFontException {
        return bbox == null ? new Rect() : bbox;
    }

    @Override
    public LineMetrics getLineMetrics() throws InvalidFontException, UnsupportedFontException {
        return lineMetrics;
    }

    @Override
    public boolean isSymbolic() throws InvalidFontException, UnsupportedFontException {
        return symbolic;
    }

    @Override
    public double getItalicAngle() throws InvalidFontException, UnsupportedFontException {
        return italicAngle;
    }

    @Override
    public double getStemV() throws InvalidFontException, UnsupportedFontException {
        return stemV;
    }

    @Override
    public double getCapHeight() throws InvalidFontException, UnsupportedFontException {
        return capHeight;
    }

    @Override
    public double getXHeight() throws InvalidFontException, UnsupportedFontException {
        return xHeight;
    }
}
