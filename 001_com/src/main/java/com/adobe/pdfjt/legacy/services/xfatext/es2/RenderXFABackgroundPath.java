/*
 * Describes a solid-filled rectangle for the AGM renderer. It keeps the two corners and a graphics
 * state built from the fill colour, and hands out both through the AGMPath methods. Rectangle and
 * colour are fixed at construction, and each segment iteration starts over from the stored
 * corners.
 */
package com.adobe.pdfjt.legacy.services.xfatext.es2;

import com.adobe.pdfjt.agm.AGMGState;
import com.adobe.pdfjt.agm.AGMPath;
import com.adobe.pdfjt.agm.AGMPathSegment;

import java.util.Iterator;

/**
 * The RenderXFABackgroundPath class implements the AGMPath interface for
 * filling the background rectangle of an XFA text area in one colour.
 */
public class RenderXFABackgroundPath implements AGMPath
{
	/**
	 * RenderXFABackgroundPath constructor.
	 *
	 * @param xLow The lower left x coordinate.
	 * @param yLow The lower left y coordinate.
	 * @param xHigh The upper right x coordinate.
	 * @param yHigh The upper right y coordinate.
	 * @param red The red component of the fill color.
	 * @param green The green component of the fill color.
	 * @param blue The blue component of the fill color.
	 * @param alpha The alpha component of the fill color.
	 */
	public RenderXFABackgroundPath(double xLow, double yLow, double xHigh, double yHigh,
								   double red, double green, double blue, double alpha)
	{
		this.xLow = xLow;
		this.yLow = yLow;
		this.xHigh = xHigh;
		this.yHigh = yHigh;
		// The graphics state is made once here, and the same object is returned on every
		// getAGMGState call.
		this.gState = new RenderXFABackgroundGState(red, green, blue, alpha);
	}

	public AGMGState getAGMGState()
	{
		return gState;
	}

	/**
	 * Each call returns a new iterator over the rectangle's outline.
	 */
	@SuppressWarnings("unchecked")
	public Iterator<AGMPathSegment> getPathSegmentsIterator()
	{
		// Because the corners are final, every iterator yields the same rectangle.
		return new RenderXFABackgroundPathIterator(xLow, yLow, xHigh, yHigh);
	}

	private final double xLow;
	private final double yLow;
	private final double xHigh;
	private final double yHigh;
	private final RenderXFABackgroundGState gState;
}
