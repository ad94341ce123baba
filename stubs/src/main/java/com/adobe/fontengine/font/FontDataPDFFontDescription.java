// Part of the stand-in for Adobe's font engine AFE, not served by any registry: the PDF description of
// a font read from its FontData. The stand-in has no subsetter, so a subset is streamed as the whole
// program, which holds every glyph the subset asks for under the same ids (see Subset).
package com.adobe.fontengine.font;

import java.io.IOException;
import java.io.OutputStream;

class FontDataPDFFontDescription extends PDFFontDescription {
    private final FontData data;
    private final String base14Name;

    FontDataPDFFontDescription(FontData data, String base14Name) {
        this.data = data;
        this.base14Name = base14Name;
    }

    private double toGlyphSpace(double v) throws InvalidFontException, UnsupportedFontException {
        return v * 1000 / data.getUnitsPerEmX();
    }

    @Override
    public String getPostscriptName() {
        return data.getPostscriptName();
    }

    @Override
    public String getFontFamily() {
        return data.getFamilyName();
    }

    @Override
    public double getStemV() throws InvalidFontException, UnsupportedFontException {
        return toGlyphSpace(data.getStemV());
    }

    @Override
    public Rect getFontBBox() throws InvalidFontException, UnsupportedFontException {
        Rect r = data.getFontBBox();
        return new Rect(toGlyphSpace(r.xmin), toGlyphSpace(r.ymin), toGlyphSpace(r.xmax), toGlyphSpace(r.ymax));
    }

    @Override
    public double getCapHeight() throws InvalidFontException, UnsupportedFontException {
        return toGlyphSpace(data.getCapHeight());
    }

    @Override
    public double getXHeight() throws InvalidFontException, UnsupportedFontException {
        return toGlyphSpace(data.getXHeight());
    }

    @Override
    public double getItalicAngle() throws InvalidFontException, UnsupportedFontException {
        return data.getItalicAngle();
    }

    @Override
    public int getNumGlyphs() throws InvalidFontException, UnsupportedFontException {
        return data.getNumGlyphs();
    }

    @Override
    public double getAdvance(int glyphID) throws InvalidFontException, UnsupportedFontException {
        return toGlyphSpace(data.getHorizontalAdvance(glyphID));
    }

    @Override
    public ROS getROS() throws InvalidFontException, UnsupportedFontException {
        return data.getROS();
    }

    @Override
    public int getCIDCount() throws InvalidFontException, UnsupportedFontException {
        return data.getCIDCount();
    }

    @Override
    public int getGlyphCid(int glyphID) throws InvalidFontException, UnsupportedFontException {
        return data.getGlyphCid(glyphID);
    }

    @Override
    public boolean pdfFontIsTrueType() {
        return data.isTrueType();
    }

    @Override
    public String getGlyphName(int glyphID) throws InvalidFontException, UnsupportedFontException {
        return data.getGlyphName(glyphID);
    }

    @Override
    public String getBase14Name() {
        return base14Name;
    }

    @Override
    public boolean isSerifFont() {
        return false;
    }

    @Override
    public boolean isSmallCapFont() {
        return false;
    }

    @Override
    public boolean isAllCapFont() {
        return false;
    }

    @Override
    public void stream(OutputStream stream, boolean compress) throws UnsupportedFontException, IOException {
        byte[] program = data.getProgram();
        if (program == null) {
            throw new UnsupportedFontException("The font " + data.getPostscriptName() + " has no font program to embed.");
        }
        stream.write(program);
    }

    @Override
    public void subsetAndStream(Subset subset, OutputStream stream, boolean compress)
            throws UnsupportedFontException, IOException {
        stream(stream, compress);
    }

    @Override
    public void subsetAndStream(SubsetSimpleType1 subset, OutputStream stream)
            throws UnsupportedFontException, IOException {
        stream(stream, false);
    }

    @Override
    public void subsetAndStream(SubsetSimpleTrueType subset, OutputStream stream)
            throws UnsupportedFontException, IOException {
        stream(stream, false);
    }
}
