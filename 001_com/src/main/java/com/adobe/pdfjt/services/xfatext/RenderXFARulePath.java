/*
 * Holds one rule line for the AGM renderer. Start point, extent and offset are kept here, while
 * thickness, colour and style go into a RenderXFARuleGState. Each segment walk gets a fresh
 * iterator built from the geometry, and the line's look comes only from the shared graphics state.
 */
package com.adobe.pdfjt.services.xfatext;

import com.adobe.pdfjt.agm.AGMGState;
import com.adobe.pdfjt.agm.AGMPath;
import com.adobe.pdfjt.agm.AGMPathSegment;

import java.util.Iterator;

/**
 * The RenderXFARulePath class implements the AGMPath interface for
 * stroking one XFA text rule (underline, overline, line-through or leader)
 * from point (x,y) a distance (dx, dy) from that point, shifted by an offset.
 */
public class RenderXFARulePath implements AGMPath
{
	/**
	 * RenderXFARulePath constructor.
	 *
	 * @param x Line starting point x coordinate.
	 * @param y Line starting point y coordinate.
	 * @param dx Line endpoint x coordinate is x + dx.
	 * @param dy Line endpoint y coordinate is y + dy.
	 * @param xoffset Rule x offset.
	 * @param yoffset Rule y offset.
	 * @param thickness The width of the rule.
	 * @param red The red component of the rule color.
	 * @param green The green component of the rule color.
	 * @param blue The blue component of the rule color.
	 * @param alpha The alpha component of the rule color.
	 * @param style The rule style, such as "solid", "dotted" or "dashed".
	 */
	public RenderXFARulePath(double x, double y, double dx, double dy,
							 double xoffset, double yoffset, double thickness,
							 double red, double green, double blue, double alpha,
							 String style)
	{
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
		this.xoffset = xoffset;
		this.yoffset = yoffset;
		// Thickness and style are not kept as fields of this class; they live only in gState.
		this.gState = new RenderXFARuleGState(red, green, blue, alpha, thickness, style);
	}

	public AGMGState getAGMGState()
	{
		return gState;
	}

	/**
	 * Each call returns a new iterator over the rule's segments.
	 */
	@SuppressWarnings("unchecked")
	public Iterator<AGMPathSegment> getPathSegmentsIterator()
	{
		// The offsets are passed separately from x and y, so the stored start point stays the
		// unshifted one.
		return new RenderXFARulePathIterator(x, y, dx, dy, xoffset, yoffset);
	}

	/**
	 * All fields are final, so every walk yields the same segments.
	 */
	private final double x;
	private final double y;
	private final double dx;
	private final double dy;
	private final double xoffset;
	private final double yoffset;
	private final RenderXFARuleGState gState;
}
