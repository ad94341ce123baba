package com.adobe.pdfjt.services.xfatext;

import com.adobe.pdfjt.agm.AGMColor;
import com.adobe.pdfjt.agm.AGMColorSpace;
import com.adobe.pdfjt.agm.AGMGState;
import com.adobe.pdfjt.agm.AGMLineCapStyle;
import com.adobe.pdfjt.agm.AGMLineDashPattern;

/**
 * The RenderXFABackgroundGState class implements the AGMGState interface
 * necessary for rendering an XFA text background area.
 */
public class RenderXFABackgroundGState implements AGMGState
{
	/**
	 * RenderXFABackgroundGState constructor.
	 *
	 * @param red The red component of the desired color.
	 * @param green The green component of the desired color.
	 * @param blue The blue component of the desired color.
	 * @param alpha The alpha component of the desired color.
	 */
	public RenderXFABackgroundGState(double red, double green, double blue, double alpha)
	{
		// Components are stored as given, with no range check.
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	/**
	 * This state is fill only: it has no stroke, width, caps or dash.
	 */
	public boolean hasLineWidth()
	{
		return false;
	}
	
	public double getLineWidth()
	{
		return 0.0;
	}
	
	public boolean hasStrokeColor()
	{
		return false;
	}
	
	public AGMColor getStrokeColor()
	{
		return null;
	}
	
	public boolean hasFillColor()
	{
		return true;
	}
	
	public AGMColor getFillColor()
	{
		// Each call builds a new DeviceRGB color, with alpha as the fourth component.
		return new AGMColor(new double[] {red, green, blue, alpha}, AGMColorSpace.DeviceRGB);
	}
	
	public boolean hasLineCapStyle()
	{
		return false;
	}
	
	public AGMLineCapStyle getLineCapStyle()
	{
		return null;
	}
	
	public boolean hasLineDashPattern()
	{
		return false;
	}
	
	public AGMLineDashPattern getLineDashPattern()
	{
		return null;
	}
	
	double red;
	double green;
	double blue;
	double alpha;
}
