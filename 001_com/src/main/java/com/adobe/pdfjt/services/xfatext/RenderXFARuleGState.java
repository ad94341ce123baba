/*
 * Describes how a rule is stroked: a fixed line width, an RGBA stroke color in DeviceRGB, and no
 * fill. The style string is matched without regard to case and sets the dash pattern and line cap.
 * Solid gives no dash and butt caps, while the dotted and dashed styles give round caps and dash
 * arrays with a 5-unit gap.
 */
package com.adobe.pdfjt.services.xfatext;

import com.adobe.pdfjt.agm.AGMColor;
import com.adobe.pdfjt.agm.AGMColorSpace;
import com.adobe.pdfjt.agm.AGMGState;
import com.adobe.pdfjt.agm.AGMLineCapStyle;
import com.adobe.pdfjt.agm.AGMLineDashPattern;

/**
 * The RenderXFARuleGState class implements the AGMGState interface
 * necessary for rendering an XFA text rule.
 */
public class RenderXFARuleGState implements AGMGState
{
	/**
	 * RenderXFARuleGState constructor.
	 *
	 * @param red The red component of the stroke color.
	 * @param green The green component of the stroke color.
	 * @param blue The blue component of the stroke color.
	 * @param alpha The alpha component of the stroke color.
	 * @param lineWidth The line width.
	 * @param style The rule style.
	 */
	public RenderXFARuleGState(
		double red, double green, double blue, double alpha, double lineWidth, 
		String style)
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
		this.lineWidth = lineWidth;
		// Style must be non-null, because every style method calls equalsIgnoreCase on it and a
		// null would throw NullPointerException.
		this.style = style;
	}

	public boolean hasLineWidth()
	{
		return true;
	}
	
	public double getLineWidth()
	{
		return lineWidth;
	}
	
	public boolean hasLineDashPattern()
	{
		// Any style other than solid reports a dash pattern, including unrecognized strings, for
		// which getLineDashPattern still returns an empty pattern.
		if (style.equalsIgnoreCase("solid"))
		{
			return false;
		}
		else if (style.equalsIgnoreCase("dashed") ||
				 style.equalsIgnoreCase("dotted") ||
				 style.equalsIgnoreCase("dot-dashed") ||
				 style.equalsIgnoreCase("dot-dot-dashed"))
		{
			return true;
		}
		else
		{
			return true;
		}
	}
	
	public AGMLineDashPattern getLineDashPattern()
	{
		if (style.equalsIgnoreCase("solid"))
		{
			return new AGMLineDashPattern();
		}
		else if (style.equalsIgnoreCase("dotted"))
		{
			// A zero-length dash drawn with the round cap from getLineCapStyle shows as a dot, and
			// each dot is followed by a 5-unit gap.
			return new AGMLineDashPattern(new double[] {0.0, 5.0}, 0);
		}
		else if (style.equalsIgnoreCase("dashed"))
		{
			return new AGMLineDashPattern(new double[] {10.0, 5.0}, 0);
		}
		else if (style.equalsIgnoreCase("dot-dashed"))
		{
			// Example: dot-dashed repeats a dot, a 5 gap, a 10 dash and a 5 gap, so one cycle
			// covers 20 units of path.
			return new AGMLineDashPattern(new double[] {0.0, 5.0, 10.0, 5.0}, 0);
		}
		else if (style.equalsIgnoreCase("dot-dot-dashed"))
		{
			return new AGMLineDashPattern(new double[] {0.0, 5.0, 0.0, 5.0, 10.0, 5.0}, 0);
		}
		else
		{
			return new AGMLineDashPattern();
		}
	}
	
	public boolean hasLineCapStyle()
	{
		// Only solid reports no cap style; every other string reports one, and getLineCapStyle
		// gives round for the four dotted and dashed styles and butt otherwise.
		if (style.equalsIgnoreCase("solid"))
		{
			return false;
		}
		else if (style.equalsIgnoreCase("dashed") || 
				 style.equalsIgnoreCase("dotted") ||
				 style.equalsIgnoreCase("dot-dotted") ||
				 style.equalsIgnoreCase("dot-dot-dotted"))
		{
			return true;
		}
		else
		{
			return true;
		}
	}
	
	public AGMLineCapStyle getLineCapStyle()
	{
		if (style.equalsIgnoreCase("solid"))
		{
			return AGMLineCapStyle.BUTT_CAP;
		}
		else if (style.equalsIgnoreCase("dotted"))
		{
			return AGMLineCapStyle.ROUND_CAP;
		}
		else if (style.equalsIgnoreCase("dashed"))
		{
			return AGMLineCapStyle.ROUND_CAP;
		}
		else if (style.equalsIgnoreCase("dot-dashed"))
		{
			return AGMLineCapStyle.ROUND_CAP;
		}
		else if (style.equalsIgnoreCase("dot-dot-dashed"))
		{
			return AGMLineCapStyle.ROUND_CAP;
		}
		else
		{
			return AGMLineCapStyle.BUTT_CAP;
		}
	}
		
	public boolean hasStrokeColor()
	{
		return true;
	}
	
	public AGMColor getStrokeColor()
	{
		// A new color is built on each call from the stored components, in the order red, green,
		// blue, alpha.
		return new AGMColor(new double[] {red, green, blue, alpha}, AGMColorSpace.DeviceRGB);
	}
	
	public boolean hasFillColor()
	{
		return false;
	}
	
	public AGMColor getFillColor()
	{
		return null;
	}
	
	private double red;
	private double green;
	private double blue;
	private double alpha;
	private double lineWidth;
	private String style;
}
