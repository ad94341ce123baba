/*
 * Holds the graphics parameters used while drawing PDF content as plain fields with getters and
 * setters: line style, fill and stroke colours, clip area, alpha, dash pattern, blending,
 * rendering intent, overprint and pattern references. Soft-mask storage and output are left to
 * subclasses through abstract methods. equals and hashCode skip the loaded pattern maps, backdrop
 * colour, soft masks and the overPrint flag, so states that differ only there count as equal. The
 * clip area is compared by geometry through clipPathsEqual and printed segment by segment through
 * describePath and appendCoordinates. Arrays are kept as the references handed in, so later
 * changes to a caller's array change this state's equality and hash.
 */
package com.adobe.pdfjt.graphicsDOM;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/*
 * The "Graphics State" of PDF document.
 */
public abstract class GraphicsState {
    /**
     * The constructor sets nothing, so every new instance starts with these declared values: round
     * caps, width 1, miter limit 10, alphas 1.0 and an empty dash array. lineJoin, both colour
     * arrays and the rendering intent start null, and equals treats two nulls as matching.
     */
    private LineCap lineCap = LineCap.ROUND;
    private LineJoint lineJoin;
    private double lineWidth = 1;
    private double[] fillColorValues;     // fill (non-stroke) colour
    private double[] strokeColorValues;
    private Area clipPath = null;
    private double miterLimit = 10;
    private boolean strokeAdjustment = false;
    /**
     * The loaded tiling and shading pattern maps play no part in equals, hashCode or toString;
     * only the pattern name fields do.
     */
    private Map<String, TilingPattern<? extends GraphicsState, ? extends TextState, ? extends ContentItem<? extends GraphicsState>>> loadedTilingPatterns = null;
    private String fillTilingPatternName = null;// fill (pattern)
    private String strokeTilingPatternName = null;// stroke (pattern)
    private double strokeAlpha = 1.0;
    private double nonStrokeAlpha = 1.0;
    private double smoothness = 0;
    private int dashPhase = 0;
    private double[] dashArray = new double[0];
    private int overPrintMode = 0;
    private double flatnessTolerance = 0.0;
    private double fillAlphaOpacity = 1.0;
    private boolean alphaSourceFlag = false;
    private boolean textKnockoutFlag = true;
    private RenderingIntent renderingIntent;
    private Map<String, ShadingPattern<? extends GraphicsState, ? extends TextState, ? extends ContentItem<? extends GraphicsState>>> loadedShadingPatterns = null;
    private String fillShadingPatternName = null;// fill (shading pattern)
    private String strokeShadingPatternName = null;// stroke (shading pattern)
    private BlendingMode blendingMode = BlendingMode.NORMAL;
    /**
     * Held as a plain int set through a parameter named rgb; it is not part of equals, hashCode or
     * toString.
     */
    private int backdropColor;// current backdrop
    /**
     * Independent of the abstract soft-mask accessors, which subclasses implement; this cache is
     * excluded from equals, hashCode and toString.
     */
    private ContentItem cachedSoftMask = null;
    /**
     * toString prints this flag, but equals and hashCode leave it out, so it never distinguishes
     * otherwise equal states; the int overPrintMode is what they compare.
     */
    private boolean overPrint = false;
    
	/**
	 * Accepts any GraphicsState subclass because it tests with instanceof and never compares
	 * classes; null fails that test and gives false. Enums and primitives are compared with ==,
	 * and arrays are compared element by element through Arrays.equals, where two null arrays
	 * match. Clip areas go through clipPathsEqual and pattern names through namesEqual. The checks
	 * short-circuit in the order written, so the first differing field ends the comparison.
	 */
	@Override
	public boolean equals(Object o) {
        if (!(o instanceof GraphicsState))
            return false;
        
        final GraphicsState that = (GraphicsState) o;
        
        return 
            this.getLineCap() == that.getLineCap()
            && this.getLineJoin() == that.getLineJoin()
            && this.getLineWidth() == that.getLineWidth()
		    && Arrays.equals(this.getFillColorValues(), that.getFillColorValues())
		    && Arrays.equals(this.getStrokeColorValues(), that.getStrokeColorValues())
		    && this.clipPathsEqual(that)
		    && this.getMiterLimit() == that.getMiterLimit()
		    && this.getStrokeAdjustment() == that.getStrokeAdjustment()
            && this.namesEqual(this.getFillTilingPatternName(), that.getFillTilingPatternName())
            && this.namesEqual(this.getStrokeTilingPatternName(), that.getStrokeTilingPatternName())
		    && this.getStrokeAlpha() == that.getStrokeAlpha()
		    && this.getNonStrokeAlpha() == that.getNonStrokeAlpha()
		    && this.getSmoothness() == that.getSmoothness()
		    && this.getDashPhase() == that.getDashPhase()
		    && Arrays.equals(this.getDashArray(), that.getDashArray())
		    && this.getOverPrintMode() == that.getOverPrintMode()
		    && this.getFlatnessTolerance() == that.getFlatnessTolerance()
		    && this.getFillAlphaOpacity() == that.getFillAlphaOpacity()
		    && this.getalphaSourceFlag() == that.getalphaSourceFlag()
		    && this.getTextKnockoutFlag() == that.getTextKnockoutFlag()
		    && this.getRenderingIntent() == that.getRenderingIntent()
		    && this.getBlendingMode() == that.getBlendingMode()
            && this.namesEqual(this.getFillShadingPatternName(), that.getFillShadingPatternName())
            && this.namesEqual(this.getStrokeShadingPatternName(), that.getStrokeShadingPatternName());
    }
    
    /**
     * Hashes exactly the fields equals compares, so equal states hash alike. The clip area
     * contributes only whether it is null: equals compares clips by geometry, so two separately
     * built areas of the same shape must still give the same hash. Arrays are hashed by content,
     * matching Arrays.equals.
     */
    @Override
    public int hashCode() {
        /*
         * NOTE:  Please keep these in the same order as the field declarations.
         */
        return new HashCodeBuilder(17, 37)
        .append(this.lineCap)
        .append(this.lineJoin)
        .append(this.lineWidth)
        .append(this.fillColorValues)
        .append(this.strokeColorValues)
        .append(this.clipPath == null)
        .append(this.miterLimit)
        .append(this.strokeAdjustment)
        .append(this.fillTilingPatternName)
        .append(this.strokeTilingPatternName)
        .append(this.strokeAlpha)
        .append(this.nonStrokeAlpha)
        .append(this.smoothness)
        .append(this.dashPhase)
        .append(this.dashArray)
        .append(this.overPrintMode)
        .append(this.flatnessTolerance)
        .append(this.fillAlphaOpacity)
        .append(this.alphaSourceFlag)
        .append(this.textKnockoutFlag)
        .append(this.renderingIntent)
        .append(this.fillShadingPatternName)
        .append(this.strokeShadingPatternName)
        .append(this.blendingMode)
        .toHashCode();
    }
    
    /**
     * Two null clips match, and a null clip never matches a present one. Two present clips go to
     * Area's equality test, which compares the enclosed regions rather than object identity.
     */
    private boolean clipPathsEqual(final GraphicsState that) {
        if (this.getClipPath() == null && that.getClipPath() == null) {
            return true;
        }
        if (this.getClipPath() != null && that.getClipPath() != null) {
            // The argument's static type is Area, so the equals(Area) overload is chosen rather
            // than Object.equals.
            return this.getClipPath().equals(that.getClipPath());
        }
        
        return false;
    }
    
    /**
     * Both null gives true and exactly one null gives false; otherwise String.equals decides, so
     * case matters.
     */
    private boolean namesEqual(final String first, final String second) {
        if (first == null && second == null) {
            return true;
        }
        if (first != null && second != null) {
            return first.equals(second);
        }
        
        return false;
    }
    
    /**
     * equals compares these constants by identity and hashCode hashes them by constant; a new
     * state starts at NORMAL.
     */
    public enum BlendingMode {
        NORMAL,
        MULTIPLY,
        SCREEN,
        DARKEN,
        LIGHTEN,
        DIFFERENCE,
        EXCLUSION,
        COLORDODGE,
        COLORBURN,
        HARDLIGHT,
        SOFTLIGHT,
        OVERLAY,
        LUMINOSITY,
        COLOR,
        SATURATION,
        HUE,
        OVERPRINTSrc,
        OVERPRINTDst
    };

    public double getSmoothness() {
        return smoothness;
    }

    public void setSmoothness(double smoothness) {
        this.smoothness = smoothness;
    }

    /**
     * Sets nothing, so each field keeps its declared initial value.
     */
    public GraphicsState() {
    }

    public double getStrokeAlpha()
    {
        return strokeAlpha;
    }

    public void setStrokeAlpha(double strokeAlpha)
    {
        this.strokeAlpha = strokeAlpha;
    }

    public double getNonStrokeAlpha() {
        return nonStrokeAlpha;
    }

    public void setNonStrokeAlpha(double nonStrokeAlpha)
    {
        this.nonStrokeAlpha = nonStrokeAlpha;
    }

    // Determine whether automatic Stroke Adjustment is enabled
    // (true - adjustment, false - no adjustment)
    public boolean getStrokeAdjustment() {
        return strokeAdjustment;
    }

    public void setStrokeAdjustment(boolean strokeAdjustment) {
        this.strokeAdjustment = strokeAdjustment;
    }

    public double getMiterLimit() {
        return miterLimit;
    }

    public void setMiterLimit(double miterLimit) {
        this.miterLimit = miterLimit;
    }

    public Area getClipPath() {
        return clipPath;
    }

    /**
     * Keeps the given Area without copying, so later in-place edits to it change this state's clip
     * and its equality with other states. null is the initial value.
     */
    public void setClipPath(Area clipPath) {
        this.clipPath = clipPath;
    }

    public LineCap getLineCap() {
        return lineCap;
    }

    public void setLineCap(LineCap lineCap) {
        this.lineCap = lineCap;
    }

    /**
     * lineJoin has no declared default, so this returns null until setLineJoin is called.
     */
    public LineJoint getLineJoin() {
        return lineJoin;
    }

    public void setLineJoin(LineJoint lineJoin) {
        this.lineJoin = lineJoin;
    }

    public double getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(double lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Returns the stored array, not a copy; fillColorValues starts null, unlike dashArray, which
     * starts empty.
     */
    public double[] getFillColorValues() {
        return fillColorValues;
    }

    public void setFillColorValues(double[] fillColorValues) {
        this.fillColorValues = fillColorValues;
    }

    public double[] getStrokeColorValues() {
        return strokeColorValues;
    }

    public void setStrokeColorValues(double[] strokeColorValues) {
        this.strokeColorValues = strokeColorValues;
    }

	public String getFillTilingPatternName() {
		return fillTilingPatternName;
	}

	public void setFillTilingPatternName(String fillTilingPatternName) {
		this.fillTilingPatternName = fillTilingPatternName;
	}

	public String getStrokeTilingPatternName() {
		return strokeTilingPatternName;
	}

	public void setStrokeTilingPatternName(String strokeTilingPatternName) {
		this.strokeTilingPatternName = strokeTilingPatternName;
	}

	public Map<String, TilingPattern<? extends GraphicsState, ? extends TextState, ? extends ContentItem<? extends GraphicsState>>> getLoadedTilingPatterns() {
		return loadedTilingPatterns;
	}

	public void setLoadedTilingPatterns(
			Map<String, TilingPattern<? extends GraphicsState, ? extends TextState, ? extends ContentItem<? extends GraphicsState>>> loadedTilingPatterns) {
		this.loadedTilingPatterns = loadedTilingPatterns;
	}
    
    public double[] getDashArray() {
        return dashArray;
    }

    /**
     * Stored by reference. Passing null replaces the empty default and is still handled by
     * Arrays.equals, hashCode and toString.
     */
    public void setDashArray(double[] dashArray) {
        this.dashArray = dashArray;
    }

    public int getDashPhase() {
        return dashPhase;
    }

    /**
     * The phase is held as an int, so only whole values can be stored.
     */
    public void setDashPhase(int phase) {
        this.dashPhase = phase;
    }

    public int getOverPrintMode() {
        return overPrintMode;
    }

    public void setOverPrintMode(int mode) {
        this.overPrintMode = mode;
    }

    public double getFlatnessTolerance() {
        return flatnessTolerance;
    }

    public void setFlatnessTolerance(double flatnessTolerance) {
        this.flatnessTolerance = flatnessTolerance;
    }

    // fill (nonstroke) constant alpha (ca)
    public double getFillAlphaOpacity() {
        return fillAlphaOpacity;
    }

    public void setFillAlphaOpacity(double fillAlphaOpacity) {
        this.fillAlphaOpacity = fillAlphaOpacity;
    }

    public boolean getalphaSourceFlag() {
        return alphaSourceFlag;
    }

    public void setAlphaSourceFlag(boolean alphaSourceFlag) {
        this.alphaSourceFlag = alphaSourceFlag;
    }

    public boolean getTextKnockoutFlag() {
        return textKnockoutFlag;
    }

    public void setTextKnockoutFlag(boolean textKnockoutFlag) {
        this.textKnockoutFlag = textKnockoutFlag;
    }

    public enum RenderingIntent {
        ABSOLUTE_COLORIMETRIC,
        RELATIVE_COLORIMETRIC,
        SATURATION,
        PERCEPTUAL;
    }


    /**
     * Returns null until a value is set, since the field has no initial value; equals then matches
     * only another null intent.
     */
    public RenderingIntent getRenderingIntent() {
        return renderingIntent;
    }

    public void setRenderingIntent(RenderingIntent renderingIntent) {
        this.renderingIntent = renderingIntent;
    }

    public abstract <W extends DocumentContext> void writeToDisplayArea(W context);
    
    /**
     * Keeps the given map itself, mirroring the tiling pattern map; neither map affects equality.
     */
    public void setLoadedShadingPatterns(Map<String, ShadingPattern<? extends GraphicsState, ? extends TextState, ? extends ContentItem<? extends GraphicsState>>> _patDict) {
        loadedShadingPatterns = _patDict;
    }

    public String getFillShadingPatternName() {
        return fillShadingPatternName;
    }

    public void setFillShadingPatternName(String _name) {
        fillShadingPatternName = _name;
    }
    
    public Map<String, ShadingPattern<? extends GraphicsState, ? extends TextState, ? extends ContentItem<? extends GraphicsState>>> getLoadedShadingPatterns() {
        return loadedShadingPatterns;
    }

    public String getStrokeShadingPatternName() {
        return strokeShadingPatternName;
    }

    public void setStrokeShadingPatternName(String _name) {
        strokeShadingPatternName = _name;
    }

    public BlendingMode getBlendingMode() {
        return blendingMode;
    }

    public void setBlendingMode(BlendingMode mode) {
        blendingMode = mode;
    }
    
    public int getBackdropColor() {
        return backdropColor;
    }
    
    public void setBackdropColor(final int rgb) {
        backdropColor = rgb;
    }
    
    /**
     * Soft-mask storage is left to subclasses. These accessors are independent of cachedSoftMask,
     * which this class stores itself.
     */
    public abstract void setGraphicsStateSoftMask(ContentItem item );
    public abstract ContentItem getGraphicsStateSoftMask();
    
    public ContentItem getCachedSoftMask() {
        return cachedSoftMask;
    }
    
    public void setCachedSoftMask( ContentItem cachedMask) {
        cachedSoftMask = cachedMask;
    }
    
    public boolean getOverPrint() {
	return overPrint;
    }
    
    public void setOverPrint(boolean opvalue) {
	overPrint = opvalue;
    }
    
	/**
	 * Prints the same fields equals compares, plus overPrint. Arrays appear by content, and a
	 * non-null clip area is rendered as its segment list through describePath.
	 */
	@Override
	public String toString() {
		return new ToStringBuilder(this)
			   .append("lineCap", lineCap)
			   .append("lineJoin", lineJoin)
			   .append("lineWidth", lineWidth)
			   .append("fillColorValues", fillColorValues)
			   .append("strokeColorValues", strokeColorValues)
			   .append("clipPath", clipPath == null ? null : describePath(clipPath))
			   .append("miterLimit", miterLimit)
			   .append("strokeAdjustment", strokeAdjustment)
			   .append("fillTilingPatternName", fillTilingPatternName)
			   .append("strokeTilingPatternName", strokeTilingPatternName)
			   .append("strokeAlpha", strokeAlpha)
			   .append("nonStrokeAlpha", nonStrokeAlpha)
			   .append("smoothness", smoothness)
			   .append("dashPhase", dashPhase)
			   .append("dashArray", dashArray)
			   .append("overPrintMode", overPrintMode)
			   .append("flatnessTolerance", flatnessTolerance)
			   .append("fillAlphaOpacity", fillAlphaOpacity)
			   .append("alphaSourceFlag", alphaSourceFlag)
			   .append("textKnockoutFlag", textKnockoutFlag)
			   .append("renderingIntent", renderingIntent)
			   .append("fillShadingPatternName", fillShadingPatternName)
			   .append("strokeShadingPatternName", strokeShadingPatternName)
			   .append("blendingMode", blendingMode)
			   .append("overPrint", overPrint)
			   .toString();
	}
	
    /**
     * Writes the first count points from coordinates, which holds x and y values in pairs. For
     * count 2 and coordinates {1,2,3,4,…} the output is [x0=1.0,y0=2.0,x1=3.0,y1=4.0]. The
     * separator turns into a comma after the first write, so no leading comma appears. count may
     * be at most 3 for the six-slot array describePath passes.
     */
    private void appendCoordinates(int count, double[] coordinates, StringBuilder sb) {
        sb.append("[");
        String separator = "";
        for (int i = 0; i < count; i++) {
            sb.append(separator);
            separator = ",";
            sb.append("x").append(i).append("=").append(coordinates[2*i]);
            sb.append(separator);
            sb.append("y").append(i).append("=").append(coordinates[2*i + 1]);
        }
        sb.append("]");
    }
 
	/**
	 * Walks the shape's path with no transform and writes each segment as its kind followed by its
	 * points, all inside braces. A path of one move, one line and a close gives
	 * {moveto[x0=…,y0=…],lineto[x0=…,y0=…],close}.
	 */
	private String describePath(Shape path) {
        PathIterator iterator = path.getPathIterator(null);
        // Six slots hold the largest segment, a cubic with three points; each segment reads only
        // the points its type uses.
        double coordinates[] = new double[6];
        int segmentType;
        StringBuilder sb = new StringBuilder();
        String separator = "";
        sb.append("{");
        while (!iterator.isDone()) {
            segmentType = iterator.currentSegment(coordinates);
            sb.append(separator);
            // Point counts follow the segment type: close has none, move and line one, quadratic
            // two and cubic three. A type outside these adds only its separator.
            switch (segmentType) {
            case (PathIterator.SEG_CLOSE):
                sb.append("close");
                break;
            case (PathIterator.SEG_CUBICTO):
                sb.append("cubicto");
                appendCoordinates(3, coordinates, sb);
                break;
            case (PathIterator.SEG_LINETO):
                sb.append("lineto");
                appendCoordinates(1, coordinates, sb);
                break;
            case (PathIterator.SEG_MOVETO):
                sb.append("moveto");
                appendCoordinates(1, coordinates, sb);
                break;
            case (PathIterator.SEG_QUADTO):
                sb.append("quadto");
                appendCoordinates(2, coordinates, sb);
                break;
            }
            // The separator becomes a comma only after the first segment is written, which keeps a
            // leading comma out of the list.
            iterator.next();
            separator = ",";
        }
        sb.append("}");
        return sb.toString();
    }
}
