/*
 * Adapts one slice of a laid-out word-cache run to the AGMText interface, so the slice can be
 * drawn as a single text show. The constructor fixes everything up front: the direction from the
 * bidi level of the first element, the starting origin, and an effective font size from the
 * font-size and baseline-shift attributes. getCharMatrix places text at that size at the origin,
 * and getGlyphPointsIterator hands the same run, range and size to RenderXFATextGlyphIterator,
 * which positions each glyph relative to that origin. Font and graphics state are looked up on
 * demand from the first element's style and the attribute map.
 */
package com.adobe.pdfjt.legacy.services.xfatext.es2;

import com.adobe.internal.afml.AFMLAttributeMap;
import com.adobe.internal.afml.AFMLAttribute_EMLength;
import com.adobe.internal.afml.AFMLAttribute_Integer;
import com.adobe.internal.afml.AFMLAttribute_Keyword;
import com.adobe.internal.afml.AFMLAttribute_Length;
import com.adobe.internal.afml.AFMLAttribute_Number;
import com.adobe.internal.afml.AFMLAttribute_Percentage;
import com.adobe.internal.afml.AFMLAttribute__Abstract;
import com.adobe.internal.afml.AFMLAttribute__ClassId;
import com.adobe.internal.afml.AFMLAttribute__TypeId;
import com.adobe.internal.afml.AFMLResultTree_WordCacheAttributedRun;
import com.adobe.pdfjt.agm.AGMGState;
import com.adobe.pdfjt.agm.AGMText;
import com.adobe.pdfjt.core.types.ASMatrix;

public class RenderXFATextShow implements AGMText {
	AFMLResultTree_WordCacheAttributedRun run;
	AFMLAttributeMap attributes;
	double originX;
	double originY;
	double fontSize;
	boolean rightToLeft;
	int startIndex;
	int endIndex;
	double scale;
	double spacing;

	public RenderXFATextShow(AFMLResultTree_WordCacheAttributedRun run, AFMLAttributeMap attributes, double originX, double originY, int startIndex, int endIndex, double scale, double spacing) throws com.adobe.fontengine.font.UnsupportedFontException, com.adobe.fontengine.font.InvalidFontException, com.adobe.fontengine.font.FontLoadingException {
		this.run = run;
		this.attributes = attributes;
		this.originX = originX;
		this.originY = originY;
		this.rightToLeft = false;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.scale = scale;
		this.spacing = spacing;
		
		// The direction is read from the element at startIndex alone and then applies to the whole
		// slice.
		java.lang.Object o = this.run.getElementStyle(startIndex, com.adobe.fontengine.inlineformatting.ElementAttribute.bidiLevel);
		// an odd bidi level means right-to-left text
		if ( o != null && o instanceof java.lang.Integer && ( ( (java.lang.Integer)o ).intValue() & 1 ) != 0 )
		{
			this.rightToLeft = true;

			// For right-to-left the origin moves to the far end of the slice by summing each
			// glyph's advance from startIndex up to, but not including, endIndex; the glyph
			// iterator then steps its pen backwards from there. Example: advances of 5 and 7 move
			// originX by 12.
			for ( int i = startIndex; i < endIndex; i++ )
				this.originX += this.run.getAdvanceXInScaledPoints(i);
		}

		// The factor stays 1.0 unless the baseline shift is a subscript or superscript keyword
		// whose preset size has one of the four classes handled below.
		double scaleFactor = 1.0;
		AFMLAttribute__Abstract baselineShiftAttr = this.attributes.getAttribute(AFMLAttribute__TypeId.InlineText_BaselineShift);
		// An unset baseline shift, or one that is not a keyword, leaves the size unchanged.
		if ( baselineShiftAttr.getAttributeTypeId() != AFMLAttribute__TypeId.unset && baselineShiftAttr.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword )
		{
			if ( ( (AFMLAttribute_Keyword)baselineShiftAttr ).getKeyword().equalsIgnoreCase("subscript") )
			{
				AFMLAttribute__Abstract preSizeAttr = this.attributes.getAttribute(AFMLAttribute__TypeId.InlineText_SubscriptPresetSize);
				// A percentage, integer, number or em length is each used directly as the
				// multiplier; a preset size of any other class keeps the factor at 1.0.
				if ( preSizeAttr.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage )
					scaleFactor = ( (AFMLAttribute_Percentage)preSizeAttr ).getFactor();
				else if ( preSizeAttr.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Integer )
					scaleFactor = ( (AFMLAttribute_Integer)preSizeAttr ).getInteger();
				else if ( preSizeAttr.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Number )
					scaleFactor = ( (AFMLAttribute_Number)preSizeAttr ).getNumber();
				else if ( preSizeAttr.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength )
					scaleFactor = ( (AFMLAttribute_EMLength)preSizeAttr ).getEMLengthFactor();
			}
			else if ( ( (AFMLAttribute_Keyword)baselineShiftAttr ).getKeyword().equalsIgnoreCase("superscript") )
			{
				AFMLAttribute__Abstract preSizeAttr = this.attributes.getAttribute(AFMLAttribute__TypeId.InlineText_SuperscriptPresetSize);
				if ( preSizeAttr.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage )
					scaleFactor = ((AFMLAttribute_Percentage)preSizeAttr).getFactor();
				else if ( preSizeAttr.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Integer )
					scaleFactor = ((AFMLAttribute_Integer)preSizeAttr).getInteger();
				else if ( preSizeAttr.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Number )
					scaleFactor = ((AFMLAttribute_Number)preSizeAttr).getNumber();
				else if ( preSizeAttr.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength )
					scaleFactor = ((AFMLAttribute_EMLength)preSizeAttr).getEMLengthFactor();
			}
		}

		// The size defaults to 10 when the attribute is unset or is not a length, and is then
		// multiplied by the scale and the sub- or superscript factor; for example, a length of 12,
		// a scale of 1 and a factor of 0.5 give 6.
		this.fontSize = 10;
		AFMLAttribute__Abstract fontSizeAttr = this.attributes.getAttribute(AFMLAttribute__TypeId.InlineText_FontSize);
		if ( fontSizeAttr.getAttributeTypeId() != AFMLAttribute__TypeId.unset && fontSizeAttr.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length )
			this.fontSize = ( (AFMLAttribute_Length)fontSizeAttr ).getLength();
		this.fontSize *= this.scale;
		this.fontSize *= scaleFactor;
	}
	@Override
	public AGMGState getAGMGState() {
		// A new graphics-state wrapper is built from the attribute map on every call.
		return new com.adobe.pdfjt.legacy.services.xfatext.es2.RenderXFATextGState(this.attributes);
	}
	@Override
	public com.adobe.fontengine.font.Font getFont() {
		// The font comes from the first element's style; null is returned when that style is
		// absent or is not a Font.
		java.lang.Object o = this.run.getElementStyle(this.startIndex, com.adobe.fontengine.inlineformatting.ElementAttribute.font);
		if ( o != null && o instanceof com.adobe.fontengine.font.Font )
			return (com.adobe.fontengine.font.Font)o;
		return null;
	}
	@Override
	public ASMatrix getCharMatrix() {
		// The matrix scales uniformly by the effective font size and translates to the origin,
		// which for right-to-left text is the far end of the slice.
		return new ASMatrix(this.fontSize, 0.0, 0.0, this.fontSize, this.originX, this.originY );
	}
	@Override
	public int[] getUnicodeValues() {
		// The values come from the run's whole string, not only the startIndex to endIndex slice,
		// and each UTF-16 char becomes one int, so a surrogate pair yields two values.
		char[] chars = this.run.getString().toCharArray();
		int[] value = new int[chars.length];
		for ( int i = 0; i < chars.length; i++ )
			value[i] = (int)chars[i];
		return value;
	}
	@Override
	public java.util.Iterator getGlyphPointsIterator() {
		// The font size serves as both scales so that the iterator divides glyph offsets back into
		// character-matrix units; endIndex becomes the iterator's exclusive end.
		return new RenderXFATextGlyphIterator(this.run, this.rightToLeft, this.fontSize, this.fontSize, this.originX, this.originY, this.startIndex, this.endIndex, this.scale, this.spacing);
	}
	public double getX()
	{
		return this.originX;
	}
	public double getY()
	{
		return this.originY;
	}
}
