// Stand-in for com.adobe.fontengine.font.PDFFontDescription (Adobe's font engine AFE, not served by any
// registry): what a PDF font dictionary, descriptor and font file need to know about a font. Advances are
// in PDF glyph space (1000 units per em).
package com.adobe.fontengine.font;

import java.io.IOException;
import java.io.OutputStream;

public abstract class PDFFontDescription {

    public abstract String getPostscriptName() throws InvalidFontException, UnsupportedFontException;

    public abstract String getFontFamily() throws InvalidFontException, UnsupportedFontException;

    public abstract double getStemV() throws UnsupportedFontException, InvalidFontException;

    public abstract Rect getFontBBox() throws InvalidFontException, UnsupportedFontException;

    public abstract double getCapHeight() throws UnsupportedFontException, InvalidFontException;

    public abstract double getXHeight() throws UnsupportedFontException, InvalidFontException;

    public abstract double getItalicAngle() throws InvalidFontException, UnsupportedFontException;

    public abstract int getNumGlyphs() throws InvalidFontException, UnsupportedFontException;

    public abstract double getAdvance(int glyphID) throws InvalidFontException, UnsupportedFontException;

    /** The registry, ordering and supplement of a CID-keyed font; null for a name-keyed one. */
    public abstract ROS getROS() throws UnsupportedFontException, InvalidFontException;

    public abstract int getCIDCount() throws UnsupportedFontException, InvalidFontException;

    public abstract int getGlyphCid(int glyphID) throws UnsupportedFontException, InvalidFontException;

    public abstract boolean pdfFontIsTrueType() throws InvalidFontException, UnsupportedFontException;

    public abstract String getGlyphName(int glyphID) throws InvalidFontException, UnsupportedFontException;

    /** The name of the base 14 font this font is, or null. */
    public abstract String getBase14Name();

    public abstract boolean isSerifFont() throws InvalidFontException, UnsupportedFontException;

    public abstract boolean isSmallCapFont() throws InvalidFontException, UnsupportedFontException;

    public abstract boolean isAllCapFont() throws InvalidFontException, UnsupportedFontException;

    /** Writes the font program for a PDF font file stream. */
    public abstract void stream(OutputStream stream, boolean compress)
            throws InvalidFontException, UnsupportedFontException, IOException;

    public abstract void subsetAndStream(Subset subset, OutputStream stream, boolean compress)
            throws InvalidFontException, UnsupportedFontException, IOException;

    public abstract void subsetAndStream(SubsetSimpleType1 subset, OutputStream stream)
            throws InvalidFontException, UnsupportedFontException, IOException;

    public abstract void subsetAndStream(SubsetSimpleTrueType subset, OutputStream stream)
            throws InvalidFontException, UnsupportedFontException, IOException;
}
