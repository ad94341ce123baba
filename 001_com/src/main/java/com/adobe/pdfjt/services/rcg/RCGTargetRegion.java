/*
 * Keeps the geometry and layout settings of one text region and turns them into a
 * semicolon-separated property string. Width and height are fixed when the object is built. Wrap,
 * overflow, vertical alignment, the four paddings and the below-baseline factor start at defaults,
 * and setters can change them in any order before toString is called. The wrap, overflow and
 * alignment values are shared constants from their own classes, and toString writes their tokens
 * into the output.
 */
package com.adobe.pdfjt.services.rcg;

import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;

public final class RCGTargetRegion {
	
	// constructor for RCGTargetRegion
	
	
	    public RCGTargetRegion(double width, double height)
	    {

			// Defaults: emergency wrap, shrink-or-grow-to-fit overflow, middle-capital alignment,
			// 0.5 on every side and a factor of 1.0. The padding entries in the toString output
			// carry a "pt" unit.
			this.height = height;
	        this.width = width;
	        wrapOption = RCGWrapOption.Emergency;
	        overflowMode = RCGOverflowMode.ShrinkToFit;
	        verticalAlignment = RCGAlignment.Middle;
	        paddingBottom = 0.5;
	        paddingTop = 0.5;
	        paddingRight = 0.5;
	        paddingLeft = 0.5;
	        adjustmentBelowBaselineFactor = 1.0;
	    }

	    public double getHeight()
	    {
	        return height;
	    }

	    public double getWidth()
	    {
	        return width;
	    }

	    public void setWrap(RCGWrapOption wrapOption)
	    {
	        this.wrapOption = wrapOption;
	    }

	    public void setOverflow(RCGOverflowMode overflow)
	    {
	        overflowMode = overflow;
	    }

	    public void setVerticalAlignment(RCGAlignment verticalAlignment)
	    {
	        this.verticalAlignment = verticalAlignment;
	    }

	    /**
	     * The sign check runs before any field is written, so a negative value throws and leaves
	     * all four paddings as they were. Zero is accepted.
	     */
	    public void setPaddingAll(double padds) throws PDFInvalidParameterException
	    {
	        if(padds < 0)
	            throw new PDFInvalidParameterException("Cannot set 0 padding.");
	        paddingBottom = padds;
	        paddingTop = padds;
	        paddingRight = padds;
	        paddingLeft = padds;
	    }

	    public void setPaddingLeft(double paddingLeft) throws PDFInvalidParameterException
	    {
	        if(paddingLeft < 0)
	            throw new PDFInvalidParameterException("Cannot set 0 padding.");
	        this.paddingLeft = paddingLeft;
	    }

	    public void setPaddingRight(double paddingRight) throws PDFInvalidParameterException
	    {
	        if(paddingRight < 0)
	            throw new PDFInvalidParameterException("Cannot set 0 padding.");
	        this.paddingRight = paddingRight;
	    }

	    public void setPaddingTop(double paddingTop) throws PDFInvalidParameterException
	    {
	        if(paddingTop < 0)
	            throw new PDFInvalidParameterException("Cannot set 0 padding.");
	        this.paddingTop = paddingTop;
	    }

	    public void setPaddingBottom(double paddingBottom) throws PDFInvalidParameterException
	    {
	        if(paddingBottom < 0)
	            throw new PDFInvalidParameterException("Cannot set 0 padding.");
	        this.paddingBottom = paddingBottom;
	    }

	    public RCGOverflowMode getOverflow()
	    {
	        return overflowMode;
	    }

	    public double getPaddingBottom()
	    {
	        return paddingBottom;
	    }

	    public double getPaddingLeft()
	    {
	        return paddingLeft;
	    }

	    public double getPaddingRight()
	    {
	        return paddingRight;
	    }

	    public double getPaddingTop()
	    {
	        return paddingTop;
	    }

	    public RCGAlignment getVert_alignment()
	    {
	        return verticalAlignment;
	    }

	    public double getAdjustmentBelowBaselineFactor()
	    {
	        return adjustmentBelowBaselineFactor;
	    }

	    /**
	     * No range check is made here; negative and zero factors are stored as given.
	     */
	    public void setAdjustmentBelowBaselineFactor(double baseline_adjustment_factor)
	    {
	        adjustmentBelowBaselineFactor = baseline_adjustment_factor;
	    }

	    /**
	     * Writes the properties in a fixed order, ending without a trailing semicolon. For
	     * example, with width 200, height 100 and all defaults, the result starts
	     * "height:100.0pt;width:200.0pt;wrap-option:emergency;overflow:shrink-or-grow-to-fit;",
	     * followed by the fixed writing-mode and orientation entries,
	     * "text-valign:middle-capital;", the four paddings as "0.5pt" and
	     * "below-baseline-adjustment-factor:1.0".
	     */
	    public String toString()
	    {
	        // If null was passed to setWrap, setOverflow or setVerticalAlignment, the toString
	        // call on that field throws NullPointerException.
	        String wrapString = wrapOption.toString();
	        StringBuilder builder = new StringBuilder();
	        builder.append("height:");
	        builder.append(getHeight());
	        builder.append("pt;");
	        builder.append("width:");
	        builder.append(getWidth());
	        builder.append("pt;");
	        builder.append("wrap-option:");
	        builder.append(wrapString);
	        builder.append(";");
	        builder.append("overflow:");
	        builder.append(overflowMode.toString());
	        builder.append(";");
	        // These two entries are constant and cannot be set on this class.
	        builder.append("writing-mode:lr-tb;reference-orientation:0;");
	        builder.append("text-valign:");
	        builder.append(verticalAlignment.toString());
	        builder.append(";");
	        builder.append("padding-top:");
	        builder.append(getPaddingTop());
	        builder.append("pt;");
	        builder.append("padding-right:");
	        builder.append(getPaddingRight());
	        builder.append("pt;");
	        builder.append("padding-bottom:");
	        builder.append(getPaddingBottom());
	        builder.append("pt;");
	        builder.append("padding-left:");
	        builder.append(getPaddingLeft());
	        builder.append("pt;");
	        builder.append("below-baseline-adjustment-factor:");
	        builder.append(adjustmentBelowBaselineFactor);
	        return builder.toString();
	    }

	    /**
	     * Height and width have no setters, so they keep their constructor values for the object's
	     * lifetime.
	     */
	    private double height;
	    private RCGWrapOption wrapOption;
	    private RCGOverflowMode overflowMode;
	    private RCGAlignment verticalAlignment;
	    private double width;
	    private double paddingTop;
	    private double paddingRight;
	    private double paddingBottom;
	    private double paddingLeft;
	    private double adjustmentBelowBaselineFactor;
	 }
