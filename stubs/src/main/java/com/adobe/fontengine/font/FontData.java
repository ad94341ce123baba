// Stand-in for com.adobe.fontengine.font.FontData (Adobe's font engine AFE, not served by any registry):
// the data of one font program. This base knows what the loader could read (the program bytes, names,
// glyph count, units per em) and answers the rest with neutral values: no glyph maps a character (glyph 0,
// .notdef), advances and descriptor values are 0, outlines are empty; each format's subclass overrides what
// it reads.
package com.adobe.fontengine.font;

import java.awt.Shape;
import java.awt.geom.PathIterator;

public abstract class FontData {
    /** The font program as it was loaded, or null when the font was built from other data. */
    protected final byte[] program;
    protected final String postscriptName;
    protected final String familyName;
    protected final int numGlyphs;
    protected final double unitsPerEm;

    protected FontData(byte[] program, String postscriptName, String familyName, int numGlyphs, double unitsPerEm) {
        this.program = program;
        this.postscriptName = postscriptName;
        this.familyName = familyName;
        this.numGlyphs = numGlyphs;
        this.unitsPerEm = unitsPerEm;
    }

    public byte[] getProgram() {
        return program;
    }

    public String getPostscriptName() {
        return postscriptName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public int getNumGlyphs() throws InvalidFontException, UnsupportedFontException {
        return numGlyphs;
    }

    public double getUnitsPerEmX() throws InvalidFontException, UnsupportedFontException {
        return unitsPerEm;
    }

    public double getUnitsPerEmY() throws InvalidFontException, UnsupportedFontException {
        return unitsPerEm;
    }

    /** The glyph for a Unicode scalar value; 0 (.notdef) when the font has none. */
    public int getGlyphForChar(int usv) throws InvalidFontException, UnsupportedFontException {
        return 0;
    }

    public int getCoolTypeGlyphForChar(char c) throws InvalidFontException, UnsupportedFontException {
        return getGlyphForChar(c);
    }

    public double getHorizontalAdvance(int gid) throws InvalidFontException, UnsupportedFontException {
        return 0;
    }

    /** The name of a glyph, or null when the font gives none. */
    public String getGlyphName(int gid) throws InvalidFontException, UnsupportedFontException {
        return gid == 0 ? ".notdef" : null;
    }

    public Rect getFontBBox() throws InvalidFontException, UnsupportedFontException {
        return new Rect();
    }

    public Rect getCoolTypeFontBBox() throws InvalidFontException, UnsupportedFontException {
        return getFontBBox();
    }

    public LineMetrics getLineMetrics() throws InvalidFontException, UnsupportedFontException {
        Rect bbox = getFontBBox();
        return new LineMetrics(bbox.ymax, -bbox.ymin, 0);
    }

    public boolean isSymbolic() throws InvalidFontException, UnsupportedFontException {
        return false;
    }

    public boolean getCoolTypeProportionalRomanFromFontProperties() throws InvalidFontException, UnsupportedFontException {
        return !isSymbolic();
    }

    public CoolTypeScript getCoolTypeScript() throws InvalidFontException, UnsupportedFontException {
        return CoolTypeScript.ROMAN;
    }

    public double getItalicAngle() throws InvalidFontException, UnsupportedFontException {
        return 0;
    }

    public double getStemV() throws InvalidFontException, UnsupportedFontException {
        return 0;
    }

    public double getCapHeight() throws InvalidFontException, UnsupportedFontException {
        return 0;
    }

    public double getXHeight() throws InvalidFontException, UnsupportedFontException {
        return 0;
    }

    /** The registry, ordering and supplement of a CID-keyed font; null for a name-keyed one. */
    public ROS getROS() throws InvalidFontException, UnsupportedFontException {
        return null;
    }

    /** The CID of a glyph; glyphs of a font that is not CID-keyed are their own CIDs. */
    public int getGlyphCid(int gid) throws InvalidFontException, UnsupportedFontException {
        return gid;
    }

    /** The number of CIDs of a CID-keyed font, else the number of glyphs. */
    public int getCIDCount() throws InvalidFontException, UnsupportedFontException {
        return getNumGlyphs();
    }

    /** Whether the font may be embedded for printing and viewing: only a font with a program can be. */
    public boolean canEmbedForPrintAndPreview() throws InvalidFontException, UnsupportedFontException {
        return program != null;
    }

    /** Whether the font may be embedded for editing. */
    public boolean canEmbedForEditting() throws InvalidFontException, UnsupportedFontException {
        return program != null;
    }

    /** True when the program is a TrueType (glyf-based) font. */
    public boolean isTrueType() {
        return false;
    }

    /** Sends the outline of a glyph to the consumer; without glyph programs the outline is empty. */
    public void getGlyphOutline(int gid, OutlineConsumer consumer) throws InvalidFontException, UnsupportedFontException {
        consumer.setMatrix(new Matrix(1 / unitsPerEm, 0, 0, 1 / unitsPerEm, 0, 0));
        consumer.endchar();
    }

    /** Sends a glyph's path, in font units, to the consumer (with the em matrix set first). */
    protected void sendOutline(Shape path, OutlineConsumer consumer) {
        consumer.setMatrix(new Matrix(1 / unitsPerEm, 0, 0, 1 / unitsPerEm, 0, 0));
        double[] c = new double[6];
        double startX = 0;
        double startY = 0;
        for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
            switch (it.currentSegment(c)) {
                case PathIterator.SEG_MOVETO:
                    startX = c[0];
                    startY = c[1];
                    consumer.moveto(c[0], c[1]);
                    break;
                case PathIterator.SEG_LINETO:
                    consumer.lineto(c[0], c[1]);
                    break;
                case PathIterator.SEG_QUADTO:
                    consumer.curveto(c[0], c[1], c[2], c[3]);
                    break;
                case PathIterator.SEG_CUBICTO:
                    consumer.curveto(c[0], c[1], c[2], c[3], c[4], c[5]);
                    break;
                default:
                    // SEG_CLOSE: back to the contour's start, as TrueType contours end.
                    consumer.lineto(startX, startY);
                    break;
            }
        }
        consumer.endchar();
    }
}
