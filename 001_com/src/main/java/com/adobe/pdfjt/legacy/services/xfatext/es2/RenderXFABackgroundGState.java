/*
 * Fill-only graphics state that paints with one fixed device RGB color and opacity. It reports no
 * stroke, line width, cap or dash pattern.
 */
package com.adobe.pdfjt.legacy.services.xfatext.es2;

import com.adobe.pdfjt.agm.AGMColor;
import com.adobe.pdfjt.agm.AGMColorSpace;
import com.adobe.pdfjt.agm.AGMGState;
import com.adobe.pdfjt.agm.AGMLineCapStyle;
import com.adobe.pdfjt.agm.AGMLineDashPattern;

public class RenderXFABackgroundGState implements AGMGState {
	
	double colorRed;
	double colorGreen;
	double colorBlue;
	double colorOpacity;
	
	/**
	 * The four values are stored as given, with no range check.
	 */
	public RenderXFABackgroundGState (double colorR, double colorG,
										double colorB, double colorOp)
	{
		colorRed = colorR;
		colorGreen = colorG;
		colorBlue = colorB;
		colorOpacity = colorOp;
	}
	
	public boolean hasLineWidth()
	{	return false;
	}
	
	public double getLineWidth()
	{	return 0;
	}
	
	public boolean hasStrokeColor ()
	{	return false;
	}
	
	public AGMColor getStrokeColor ()
	{	return null;
	}
	
	public boolean hasFillColor ()
	{	return true;
	}
	
	/**
	 * Builds a new AGMColor on each call from red, green, blue and opacity, in that order.
	 */
	public AGMColor getFillColor ()
	{	double [] components = {colorRed, colorGreen, colorBlue, colorOpacity};
		return new AGMColor(components, AGMColorSpace.DeviceRGB);
	}
	
	public boolean hasLineCapStyle() {
		return false;
	}
		
	public AGMLineCapStyle getLineCapStyle() {
		return null;
	}
		
	public boolean hasLineDashPattern() {
		return false;
	}
		
	public AGMLineDashPattern getLineDashPattern() {
		return null;
	}
}
