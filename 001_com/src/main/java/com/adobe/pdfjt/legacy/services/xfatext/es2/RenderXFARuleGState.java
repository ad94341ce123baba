/*
 * Stroke-only graphics state for a rule line. It holds a device RGB color with opacity and a line
 * width, and derives the dash pattern and cap style from a style name matched without regard to
 * case.
 */
package com.adobe.pdfjt.legacy.services.xfatext.es2;

import com.adobe.pdfjt.agm.AGMColor;
import com.adobe.pdfjt.agm.AGMColorSpace;
import com.adobe.pdfjt.agm.AGMGState;
import com.adobe.pdfjt.agm.AGMLineCapStyle;
import com.adobe.pdfjt.agm.AGMLineDashPattern;

public class RenderXFARuleGState implements AGMGState {
	
	private String lineStyleName;
	private double colorRed;
	private double colorGreen;
	private double colorBlue;
	private double colorOpacity;
	/**
	 * Returned as given by getLineWidth, and hasLineWidth always reports it present.
	 */
	private double lineWidth;
	
	public RenderXFARuleGState (double colorR, double colorG,
								double colorB, double colorOp,
								double lineW,
								String lineStyle)
	{	
		colorRed = colorR;
		colorGreen = colorG;
		colorBlue = colorB;
		colorOpacity = colorOp;
		lineWidth = lineW;
		lineStyleName = lineStyle;
	}

	
	public boolean hasLineWidth() {
		return true;
	}
	
	public double getLineWidth() {
		return lineWidth;
	}
	
	/**
	 * Any name other than "solid" reports a dash pattern. This includes unrecognized names, whose
	 * getLineDashPattern returns the default solid pattern.
	 */
	public boolean hasLineDashPattern() {

		if (lineStyleName.equalsIgnoreCase("solid"))
			return false;
		else
			return true;
	}
	
	/**
	 * Arrays alternate on and off lengths with phase 0. A zero-length "on" drawn with the round
	 * caps from getLineCapStyle yields a dot.
	 */
	public AGMLineDashPattern getLineDashPattern() {

		if (lineStyleName.equalsIgnoreCase("solid"))
			return new AGMLineDashPattern();
		else if (lineStyleName.equalsIgnoreCase("dotted"))
			//	nil ON, 5 OFF
			return new AGMLineDashPattern(new double[]{0, 5}, 0);
		else if (lineStyleName.equalsIgnoreCase("dashed"))
			// 10 ON, 5 OFF
			return new AGMLineDashPattern(new double[]{10, 5}, 0);
		else if (lineStyleName.equalsIgnoreCase("dot-dashed"))
			// nil ON, 5 OFF, 10 ON, 5 OFF
			return new AGMLineDashPattern(new double[]{0, 5, 10, 5}, 0);
		else if (lineStyleName.equalsIgnoreCase("dot-dot-dashed"))
			// nil ON, 5 OFF, nil ON, 5 OFF, 10 ON, 5 OFF
			return new AGMLineDashPattern(new double[]{0, 5, 0, 5, 10, 5}, 0);
		else
			return new AGMLineDashPattern(); //default to solid
	}
	
	public boolean hasLineCapStyle() {

		if (lineStyleName.equalsIgnoreCase("solid"))
			return false;
		else
			return true;
	}
	
	/**
	 * Solid and unrecognized names get butt caps. The four dashed and dotted styles get round
	 * caps, which the zero-length dashes need in order to show as dots.
	 */
	public AGMLineCapStyle getLineCapStyle() {

		if (lineStyleName.equalsIgnoreCase("solid"))
			return AGMLineCapStyle.BUTT_CAP;
		else if (lineStyleName.equalsIgnoreCase("dotted"))
			return AGMLineCapStyle.ROUND_CAP;
		else if (lineStyleName.equalsIgnoreCase("dashed"))
			return AGMLineCapStyle.ROUND_CAP;
		else if (lineStyleName.equalsIgnoreCase("dot-dashed"))
			return AGMLineCapStyle.ROUND_CAP;
		else if (lineStyleName.equalsIgnoreCase("dot-dot-dashed"))
			return AGMLineCapStyle.ROUND_CAP;
		else 
			return AGMLineCapStyle.BUTT_CAP; //default to solid

	}
	
	public boolean hasStrokeColor () {
		return true;
	}
	
	/**
	 * Builds a new color on each call from the four stored components.
	 */
	public AGMColor getStrokeColor () {

		double [] components = {colorRed, colorGreen, colorBlue, colorOpacity};
		return new AGMColor(components, AGMColorSpace.DeviceRGB);
	
	}
	
	public boolean hasFillColor () {
		return false;
	}
	
	public AGMColor getFillColor () {
		return null;
		
	}

}
