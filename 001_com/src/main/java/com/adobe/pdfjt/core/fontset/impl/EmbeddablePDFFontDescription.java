/*
 * Builds a PDF font description that answers each query by forwarding it to exactly one of two
 * wrapped descriptions. No method combines data from both.
 * EmbeddableBase14Font.getPDFFontDescription creates a new instance through newInstance on each
 * call. It passes the base 14 font's description first and the embeddable font's description
 * second. The two delegates are set once in the constructor and never replaced.
 */
package com.adobe.pdfjt.core.fontset.impl;

import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.fontengine.font.ROS;
import com.adobe.fontengine.font.Rect;
import com.adobe.fontengine.font.Subset;
import com.adobe.fontengine.font.SubsetSimpleTrueType;
import com.adobe.fontengine.font.SubsetSimpleType1;
import com.adobe.fontengine.font.UnsupportedFontException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Pairs two descriptions: names, style flags and font-wide metrics from baseDescription; glyph
 * counts, advances, ROS, CIDs, glyph names, font type and the streamed font program from
 * embeddableDescription.
 */
public class EmbeddablePDFFontDescription extends PDFFontDescription
{
    /**
     * Answers identity and whole-font queries: names, stem, bounding box, heights, italic angle
     * and the serif and cap flags.
     */
    private PDFFontDescription baseDescription;
    /**
     * Answers every per-glyph query and supplies the bytes that stream and subsetAndStream write.
     * Glyph IDs passed to this class must therefore be IDs in this font, not in the base font.
     */
    private PDFFontDescription embeddableDescription;

    /**
     * Private, so newInstance is the only way to build one. Arguments are stored unchecked, so a
     * null delegate fails only when a forwarded call reaches it.
     */
    private EmbeddablePDFFontDescription(PDFFontDescription baseDescription,
            PDFFontDescription embeddableDescription)
    {
        this.baseDescription = baseDescription;
        this.embeddableDescription = embeddableDescription;
    }

    /**
     * Argument order matters: swapping the two would take names and metrics from the embeddable
     * font and glyph data from the base font.
     */
    public static PDFFontDescription newInstance(PDFFontDescription baseDescription,
            PDFFontDescription embeddableDescription)
    {
        return new EmbeddablePDFFontDescription(baseDescription, embeddableDescription);
    }

    @Override
    public String getPostscriptName() throws InvalidFontException,
            UnsupportedFontException
    {
        return baseDescription.getPostscriptName();
    }

    @Override
    public String getFontFamily() throws InvalidFontException,
            UnsupportedFontException
    {
        return baseDescription.getFontFamily();
    }

    /**
     * Font-wide values such as this one come from the base description, whatever the embedded
     * program's own values are.
     */
    @Override
    public double getStemV() throws UnsupportedFontException,
            InvalidFontException
    {
        return baseDescription.getStemV();
    }

    @Override
    public Rect getFontBBox() throws InvalidFontException,
            UnsupportedFontException
    {
        return baseDescription.getFontBBox();
    }

    @Override
    public double getCapHeight() throws UnsupportedFontException,
            InvalidFontException
    {
        return baseDescription.getCapHeight();
    }

    @Override
    public double getXHeight() throws UnsupportedFontException,
            InvalidFontException
    {
        return baseDescription.getXHeight();
    }

    @Override
    public double getItalicAngle() throws InvalidFontException,
            UnsupportedFontException
    {
        return baseDescription.getItalicAngle();
    }

    /**
     * Glyph count and advances follow the embeddable font. For glyph ID 5, the width returned is
     * the embedded program's glyph 5 advance, which matches the glyph that stream writes.
     */
    @Override
    public int getNumGlyphs() throws InvalidFontException,
            UnsupportedFontException
    {
        return embeddableDescription.getNumGlyphs();
    }

    @Override
    public double getAdvance(int glyphID) throws InvalidFontException,
            UnsupportedFontException
    {
        return embeddableDescription.getAdvance(glyphID);
    }

    @Override
    public ROS getROS() throws UnsupportedFontException, InvalidFontException
    {
        // The ROS, CID count and per-glyph CIDs all come from the embeddable description.
        return embeddableDescription.getROS();
    }

    @Override
    public int getCIDCount() throws UnsupportedFontException,
            InvalidFontException
    {
        return embeddableDescription.getCIDCount();
    }

    @Override
    public int getGlyphCid(int glyphID) throws UnsupportedFontException,
            InvalidFontException
    {
        return embeddableDescription.getGlyphCid(glyphID);
    }

    /**
     * The font type follows the embedded program. A TrueType embeddable font yields true here even
     * though its names come from the base description.
     */
    @Override
    public boolean pdfFontIsTrueType() throws InvalidFontException,
            UnsupportedFontException
    {
        return embeddableDescription.pdfFontIsTrueType();
    }

    @Override
    public String getGlyphName(int glyphID) throws InvalidFontException,
            UnsupportedFontException
    {
        return embeddableDescription.getGlyphName(glyphID);
    }

    /**
     * In EmbeddableBase14Font, this is the standard font that was found by the embeddable font's
     * first PostScript name.
     */
    @Override
    public String getBase14Name()
    {
        return baseDescription.getBase14Name();
    }

    @Override
    public boolean isSerifFont() throws InvalidFontException,
            UnsupportedFontException
    {
        return baseDescription.isSerifFont();
    }

    @Override
    public boolean isSmallCapFont() throws InvalidFontException,
            UnsupportedFontException
    {
        return baseDescription.isSmallCapFont();
    }

    @Override
    public boolean isAllCapFont() throws InvalidFontException,
            UnsupportedFontException
    {
        return baseDescription.isAllCapFont();
    }

    /**
     * Writes the embeddable font's complete program, passing the compress flag through unchanged.
     */
    @Override
    public void stream(OutputStream stream, boolean compress)
            throws InvalidFontException, UnsupportedFontException, IOException
    {
        embeddableDescription.stream(stream, compress);
    }

    /**
     * Each subset overload forwards to the matching overload on the embeddable description. The
     * subset must therefore index that font's glyphs, and EmbeddableBase14Font.createSubset builds
     * subsets from that same font.
     */
    @Override
    public void subsetAndStream(Subset subset, OutputStream stream,
            boolean compress) throws InvalidFontException,
            UnsupportedFontException, IOException
    {
        embeddableDescription.subsetAndStream(subset, stream, compress);
    }

    @Override
    public void subsetAndStream(SubsetSimpleType1 subset, OutputStream stream)
            throws InvalidFontException, UnsupportedFontException, IOException
    {
        embeddableDescription.subsetAndStream(subset, stream);
    }

    @Override
    public void subsetAndStream(SubsetSimpleTrueType subset, OutputStream stream)
            throws InvalidFontException, UnsupportedFontException, IOException
    {
        embeddableDescription.subsetAndStream(subset, stream);
    }



}
