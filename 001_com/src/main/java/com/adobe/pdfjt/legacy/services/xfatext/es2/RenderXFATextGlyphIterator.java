/*
 * Walks the glyphs of one laid-out word-cache run and yields a RenderXFATextGlyphDescription for
 * each glyph, placed at the running pen position plus the run's own placement offset. The pen
 * starts at zero and moves by each glyph's scaled advance width, forward for left-to-right text
 * and backward for right-to-left, so positions are relative to the origin held by the caller.
 * Coordinates are divided by the horizontal and vertical scales, turning scaled points into units
 * of the font size. Callers check hasNext() before each next(), and a font error on any glyph
 * makes next() return null for that element.
 */
package com.adobe.pdfjt.legacy.services.xfatext.es2;

import com.adobe.internal.afml.AFMLAnomalies;
import com.adobe.internal.afml.AFMLResultTree_WordCacheAttributedRun;

import java.util.TreeSet;

public class RenderXFATextGlyphIterator implements java.util.Iterator {
	AFMLResultTree_WordCacheAttributedRun run;
	int index;
	int count;
	double horizontalScale;
	double verticalScale;
	double penX;
	double baselineY;
	boolean rightToLeft;
	double charSpacing;

	public RenderXFATextGlyphIterator(AFMLResultTree_WordCacheAttributedRun run, boolean rightToLeft, double horizontalScale, double verticalScale, double penX, double baselineY, int startIndex, int count, double scale, double charSpacing) {
		this.run = run;
		// The index starts one before the first glyph because next() increments it before reading;
		// with startIndex 3 the first next() reads element 3.
		this.index = startIndex - 1;
		this.penX = 0;
		this.baselineY = 0;
		this.rightToLeft = rightToLeft;
		this.horizontalScale = horizontalScale;
		this.verticalScale = verticalScale;
		this.count = count;
		this.charSpacing = charSpacing;
	}

	@Override
	public void remove() {
		AFMLAnomalies.AFMLErrorStop("RenderXFATextGlyphIterator.remove() is not allowed.");
	}
	@Override
	public boolean hasNext() {
		// The index counts absolute positions in the run, so count acts as an exclusive end index:
		// with startIndex 3 and count 5, next() yields elements 3 and 4 only.
		if ( this.index + 1 < this.count )
			return true;
		return false;
	}
	@Override
	public java.lang.Object next() {
		this.index++;
		int charCode = this.run.elementAt(this.index);
		TreeSet charSets = this.run.getCharSetIndexForElementAt(this.index);
		double advanceWidth;
		try
		{
			advanceWidth = this.run.getAdvanceXInScaledPoints(this.index) + (this.charSpacing + this.charSpacing);
		}
		catch (com.adobe.fontengine.font.UnsupportedFontException e)
		{
			// A font failure yields null for this glyph instead of propagating; the index has
			// already moved, so the next call goes on with the following glyph.
			return null;
		}
		catch (com.adobe.fontengine.font.InvalidFontException e)
		{
			return null;
		}
		catch (com.adobe.fontengine.font.FontLoadingException e)
		{
			return null;
		}
		double glyphX;
		try
		{
			glyphX = this.run.getPlacementXInScaledPoints(this.index);
		}
		catch (com.adobe.fontengine.font.UnsupportedFontException e)
		{
			return null;
		}
		catch (com.adobe.fontengine.font.InvalidFontException e)
		{
			return null;
		}
		catch (com.adobe.fontengine.font.FontLoadingException e)
		{
			return null;
		}

		double glyphY;
		try
		{
			glyphY = this.run.getPlacementYInScaledPoints(this.index);
		}
		catch (com.adobe.fontengine.font.UnsupportedFontException e)
		{
			return null;
		}
		catch (com.adobe.fontengine.font.InvalidFontException e)
		{
			return null;
		}
		catch (com.adobe.fontengine.font.FontLoadingException e)
		{
			return null;
		}

		double penX = this.penX;
		double newPenX;
		if ( this.rightToLeft )
		{
			// right-to-left glyphs are placed at the pen position after moving back by the advance
			this.penX = this.penX - advanceWidth;
			newPenX = this.penX;
		}
		else
			newPenX = this.penX + advanceWidth;

		// Example: with font size 12 for both scales, a left-to-right pen at 24 and a placement
		// offset of 0 give x = 24 / 12 = 2 in character-matrix units.
		RenderXFATextGlyphDescription gd = new RenderXFATextGlyphDescription(charCode, (this.penX + glyphX) / this.horizontalScale, (this.baselineY + glyphY) / this.verticalScale, charSets);
		// For right-to-left the pen was already moved back above, so this leaves it there; for
		// left-to-right it moves past the glyph just emitted.
		this.penX = newPenX;
		return gd;
	}
}
