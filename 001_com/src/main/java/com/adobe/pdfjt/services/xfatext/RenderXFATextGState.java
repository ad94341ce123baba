/*
 * Supplies the graphics state for filling XFA text. The fill color is read from the text fill
 * color attribute of the given attribute map, while line width, stroke color, line cap and dash
 * pattern are all reported absent. The map is looked up on every call rather than read once in the
 * constructor.
 */
package com.adobe.pdfjt.services.xfatext;

import com.adobe.internal.afml.AFMLAttributeMap;
import com.adobe.internal.afml.AFMLAttribute_Color;
import com.adobe.internal.afml.AFMLAttribute__Abstract;
import com.adobe.internal.afml.AFMLAttribute__TypeId;
import com.adobe.pdfjt.agm.AGMColor;
import com.adobe.pdfjt.agm.AGMColorSpace;
import com.adobe.pdfjt.agm.AGMGState;
import com.adobe.pdfjt.agm.AGMLineCapStyle;
import com.adobe.pdfjt.agm.AGMLineDashPattern;

/**
 * The RenderXFATextGState class implements the AGMGState interface
 * necessary for rendering an XFA text area.
 */
public class RenderXFATextGState implements AGMGState
{
	/**
	 * RenderXFATextGState constructor.
	 *
	 * @param afmlam The attribute map describing the text.
	 */
	public RenderXFATextGState(AFMLAttributeMap afmlam)
	{
		this.afmlam = afmlam;
	}

	public boolean hasLineWidth()
	{
		return false;
	}
	
	public double getLineWidth()
	{
		return 0.0;
	}
	
	public boolean hasFillColor()
	{
		AFMLAttribute__Abstract afmla_a = afmlam.getAttribute(AFMLAttribute__TypeId.InlineText_TextFillColor);
		// A fill counts as present only when the returned attribute carries the requested type id;
		// any other returned attribute means the text has no fill color.
		if (afmla_a.getAttributeTypeId() == AFMLAttribute__TypeId.InlineText_TextFillColor)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public AGMColor getFillColor()
	{
		AFMLAttribute__Abstract afmla_a = afmlam.getAttribute(AFMLAttribute__TypeId.InlineText_TextFillColor);
		// Uses the same test as hasFillColor, so the cast to a color attribute runs only for a
		// matched attribute. Its four factors become an RGBA color in DeviceRGB, and an unmatched
		// attribute gives null.
		if (afmla_a.getAttributeTypeId() == AFMLAttribute__TypeId.InlineText_TextFillColor)
		{
			return new AGMColor(new double[] 
				{((AFMLAttribute_Color) afmla_a).getColorRedFactor(), 
				 ((AFMLAttribute_Color) afmla_a).getColorGreenFactor(), 
				 ((AFMLAttribute_Color) afmla_a).getColorBlueFactor(), 
				 ((AFMLAttribute_Color) afmla_a).getColorOpacityFactor()}, AGMColorSpace.DeviceRGB);
		}
		else
		{
			return null;
		}
	}
	
	public boolean hasStrokeColor()
	{
		return false;
	}
	
	public AGMColor getStrokeColor()
	{
		return null;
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
	
	AFMLAttributeMap afmlam;
}
