/*
 * Holds the text state parameters that text operators set during parsing, as plain getter and
 * setter pairs with no range checks. The package-private copy constructor copies every field
 * through those accessors, so later setter calls on either object leave the other unchanged. The
 * font and font name objects themselves are shared between the two.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;

/**
 * This class is the holding context for all the text related operators used for
 * PDF Low level text parsing
 */
public class TextState
{
    public TextState() { }

    /**
     * Copies all ten fields. The PDFFont and ASName references are shared, not duplicated, so only
     * the primitive values become independent. A newly added field must also be copied here, or
     * copies will fall back to its default.
     */
    TextState(TextState original)
    {
        this.setCharSpacing(original.getCharSpacing());
        this.setWordSpacing(original.getWordSpacing());
        this.setHorizScaling(original.getHorizScaling());
        this.setLeading(original.getLeading());
        this.setFontName(original.getFontName());
        this.setFontSize(original.getFontSize());
        this.setFont(original.getFont());
        this.setRenderingMode(original.getRenderingMode());
        this.setRise(original.getRise());
        this.setKnockout(original.getKnockout());
    }

    public double getCharSpacing() 
    {
        return charSpacing;
    }
    
    public void setCharSpacing(double charSpacing)
    {
        this.charSpacing = charSpacing;
    }
    
    public double getWordSpacing() 
    {
        return wordSpacing;
    }
    
    public void setWordSpacing(double wordSpacing)
    {
        this.wordSpacing = wordSpacing;
    }
    
    public double getHorizScaling() 
    {
        return horizScaling;
    }
    
    public void setHorizScaling(double horizScaling)
    {
        this.horizScaling = horizScaling;
    }
    
    public double getLeading() 
    {
        return leading;
    }
    
    public void setLeading(double leading)
    {
        this.leading = leading;
    }
    
    public ASName getFontName() 
    {
        return fontName;
    }
    
    public void setFontName(ASName fontName)
    {
        this.fontName = fontName;
    }
    
    public double getFontSize() 
    {
        return fontSize;
    }
    
    public void setFontSize(double fontSize)
    {
        this.fontSize = fontSize;
    }
    
    public com.adobe.pdfjt.pdf.graphics.font.PDFFont getFont() 
    {
        return font;
    }
    
    public void setFont(PDFFont font)
    {
        this.font = font;
    }
    
    public int getRenderingMode() 
    {
        return renderingMode;
    }
    
    public void setRenderingMode(int renderingMode)
    {
        this.renderingMode = renderingMode;
    }
    
    public double getRise() 
    {
        return rise;
    }
    
    public void setRise(double rise)
    {
        this.rise = rise;
    }
    
    public boolean getKnockout() 
    {
        return knockout;
    }
    
    public void setKnockout(boolean knockout)
    {
        this.knockout = knockout;
    }

    private double charSpacing = 0.0;
    
    private double wordSpacing = 0.0;
    
    /**
     * Stored as a percentage, as with the PDF Tz operator, so the default 100.0 means no
     * horizontal scaling.
     */
    private double horizScaling = 100.0;
    
    private double leading = 0.0;
    
    /**
     * Stays null until set, so getFontName returns null on a fresh state.
     */
    private ASName fontName = null;
    
    private double fontSize = 0.0;
    
    /**
     * Also null until set, so getFont callers must handle null before any font has been selected.
     */
    private PDFFont font = null;
    
    /**
     * 0 is the PDF fill rendering mode, the default for Tr.
     */
    private int renderingMode = 0;
    
    private double rise = 0.0;
    
    /**
     * Defaults to true, matching the PDF default for the knockout parameter.
     */
    private boolean knockout = true;
}
