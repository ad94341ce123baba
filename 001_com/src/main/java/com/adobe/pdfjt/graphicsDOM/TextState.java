/*
 * Abstract holder for text-drawing parameters, each with plain accessors: a font name with a font
 * map and a font description map, a text matrix, an int rendering mode, size, rise, leading and a
 * scaling-adjusted flag. Output is left to subclasses through writeToDisplayArea. equals and
 * hashCode cover the same seven values and skip both maps, so states that share a font name but
 * hold different maps count as equal. toString looks the font name up in the description map,
 * replaces any subset tag with the word Subsetted, and turns the rendering mode into its list of
 * effects through TEXT_RENDERING_MODES.
 */
package com.adobe.pdfjt.graphicsDOM;

import com.adobe.fontengine.font.Font;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public abstract class TextState {
	
	/**
	 * The mode indexes TEXT_RENDERING_MODES in toString, so a value outside 0 to 7 makes toString
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public int getTextRenderingMode() {
		return textRenderingMode;
	}

	public void setTextRenderingMode(int mode) {
		this.textRenderingMode = mode;
	}
	
	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public Map<String, Font> getFontMap() {
		return fontMap;
	}

	public void setFontMap(Map<String, Font> fontMap) {
		this.fontMap = fontMap;
	}

	public double[] getMatrix() {
		return matrix;
	}

	public void setMatrix(double[] matrix) {
		this.matrix = matrix;
	}
	
    public double getFontSize() {
        return fontSize;
    }

    public void setFontSize(double size) {
        this.fontSize = size;
    }

    public double getTextRise() {
		return textRise;
	}

	public void setTextRise(double textRise) {
		this.textRise = textRise;
	}

	public double getTextLeading() {
		return textLeading;
	}

	public void setTextLeading(double textLeading) {
		this.textLeading = textLeading;
	}

	public abstract void writeToDisplayArea(DocumentContext context);

	public boolean getIsTextScalingAdjusted() {
        return isTextScalingAdjusted;
    }
	
	public void setIsTextScalingAdjusted(boolean isTextScalingAdjusted) {
        this.isTextScalingAdjusted = isTextScalingAdjusted;
    }

	public Map<String,String> getFontDescriptionMap() {
		return fontDescriptionMap;
	}

	public void setFontDescriptionMap(Map<String, String> fontDescriptionMap) {
		this.fontDescriptionMap = fontDescriptionMap;
	}

	private String fontName = null;
	private double matrix[] = null;
	private Map<String, Font> fontMap = null;
	private Map<String,String> fontDescriptionMap = null;
	private int textRenderingMode = 0;
	private double fontSize = 1;
	private double textRise = 0;
	private double textLeading = 0;
	private boolean isTextScalingAdjusted = false;

	/**
	 * Doubles go through Double.compare, so NaN matches NaN and 0.0 differs from -0.0, which
	 * agrees with the bit-based hashing in hashCode. fontName is compared null-safely, and the
	 * matrix by contents, with two null matrices matching.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof TextState)) return false;
		TextState textState = (TextState) o;
		return textRenderingMode == textState.textRenderingMode
				&& Double.compare(textState.fontSize, fontSize) == 0
				&& Double.compare(textState.textRise, textRise) == 0
				&& Double.compare(textState.textLeading, textLeading) == 0
				&& isTextScalingAdjusted == textState.isTextScalingAdjusted
				&& Objects.equals(fontName, textState.fontName)
				&& Arrays.equals(matrix, textState.matrix);
	}

	/**
	 * Hashes the same seven fields equals compares, so equal states hash alike; the font maps are
	 * left out of both.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder(17,37)
				.append(this.fontName)
				.append(this.matrix)
				.append(this.textRenderingMode)
				.append(this.fontSize)
				.append(this.textRise)
				.append(this.textLeading)
				.append(this.isTextScalingAdjusted)
				.toHashCode();
	}
	
	public enum TextRenderingMode {
        FILL,
        STROKE,
        CLIP;

    };

    /**
     * Row i lists the effects of rendering mode i: mode 2 both fills and strokes, mode 3 is an
     * empty row with no effect, and modes 4 to 7 add clipping.
     */
    public static TextRenderingMode[][] TEXT_RENDERING_MODES = {
        {TextRenderingMode.FILL},
        {TextRenderingMode.STROKE},
        {TextRenderingMode.FILL, TextRenderingMode.STROKE},
        {},
        {TextRenderingMode.FILL, TextRenderingMode.CLIP},
        {TextRenderingMode.STROKE, TextRenderingMode.CLIP},
        {TextRenderingMode.FILL, TextRenderingMode.STROKE, TextRenderingMode.CLIP},
        {TextRenderingMode.CLIP}
    };
    
    // Six capital letters and a plus sign prefix the names of subsetted fonts
    private static java.util.regex.Pattern subsetTagPattern = java.util.regex.Pattern.compile("[A-Z]{6}\\+");
    
    /**
     * Prints the description, not the raw font name, under the fontName label: with fontName "F1"
     * mapped to "ABCDEF+MyFont", the output shows "Subsetted MyFont". A missing map or key prints
     * null, and every six-capital tag followed by a plus in the description is replaced.
     */
    @Override
    public String toString() {
    	String fontDescription = fontDescriptionMap == null ? null : fontDescriptionMap.get(fontName);
    	String subsetFontDescription = fontDescription == null ? null
    			: subsetTagPattern.matcher(fontDescription).replaceAll("Subsetted ");
		return new ToStringBuilder(this)
			   .append("fontName", subsetFontDescription)
			   .append("matrix", matrix)
			   .append("textRenderingMode", TEXT_RENDERING_MODES[textRenderingMode])
			   .append("fontSize", fontSize)
			   .append("textRise", textRise)
			   .append("textLeading", textLeading)
			   .append("isTextScalingAdjusted", isTextScalingAdjusted)
			   .toString();
	}
    
    
    

}
