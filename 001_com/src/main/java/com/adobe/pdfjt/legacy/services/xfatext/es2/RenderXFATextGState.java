/*
 * Graphics state for text that takes its fill color from the text-fill attribute of an AFML
 * attribute map. It reports no stroke, line width, cap or dash pattern.
 */
package com.adobe.pdfjt.legacy.services.xfatext.es2;

import com.adobe.internal.afml.AFMLAttributeMap;
import com.adobe.internal.afml.AFMLAttribute_Color;
import com.adobe.internal.afml.AFMLAttribute__Abstract;
import com.adobe.internal.afml.AFMLAttribute__TypeId;
import com.adobe.pdfjt.agm.AGMColor;
import com.adobe.pdfjt.agm.AGMColorSpace;
import com.adobe.pdfjt.agm.AGMGState;
import com.adobe.pdfjt.agm.AGMLineCapStyle;
import com.adobe.pdfjt.agm.AGMLineDashPattern;

public class RenderXFATextGState implements AGMGState {
	
	/**
	 * The constructor keeps the given map reference and reads it on every call, so later changes
	 * to the map show up.
	 */
	AFMLAttributeMap attributeMap;
	
	public RenderXFATextGState (AFMLAttributeMap attMap)
	{	attributeMap = attMap;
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
	
	/**
	 * Reports a fill only when the attribute returned carries the text-fill type id. Any other
	 * attribute returned counts as no fill.
	 */
	public boolean hasFillColor ()
	{	AFMLAttribute__Abstract abstractAttribute;
		abstractAttribute = attributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextFillColor);
		return (abstractAttribute.getAttributeTypeId () == AFMLAttribute__TypeId.InlineText_TextFillColor);
	}
	
	public AGMColor getFillColor ()
	{	AFMLAttribute__Abstract abstractAttribute;
		abstractAttribute = attributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextFillColor);
		// The same type-id check guards the cast to a color attribute. Components are red, green,
		// blue and opacity, and the method returns null when the check fails.
		if (abstractAttribute.getAttributeTypeId () == AFMLAttribute__TypeId.InlineText_TextFillColor)
		{	double [] components = {((AFMLAttribute_Color)abstractAttribute).getColorRedFactor(),
						((AFMLAttribute_Color)abstractAttribute).getColorGreenFactor(),
						((AFMLAttribute_Color)abstractAttribute).getColorBlueFactor (),
						((AFMLAttribute_Color)abstractAttribute).getColorOpacityFactor ()};
			return new AGMColor(components, AGMColorSpace.DeviceRGB);
		}
		else
		{	return null;
		}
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
