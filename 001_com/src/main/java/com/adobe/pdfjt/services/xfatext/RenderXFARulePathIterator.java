package com.adobe.pdfjt.services.xfatext;

import com.adobe.internal.afml.AFMLAnomalies;
import com.adobe.pdfjt.agm.AGMPathSegment;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The RenderXFARulePathIterator class implements an Iterator of
 * AGMPathSegments for rendering an XFA text line segment from
 * point (x,y) a distance (dx, dy) from that point as an open
 * path.
 */
public class RenderXFARulePathIterator implements Iterator
{
	/**
	 * RenderXFARulePathIterator constructor.
	 *
	 * @param x Line starting point x coordinate.
	 * @param y Line starting point y coordinate.
	 * @param dx Line endpoint x coordinate is x + dx.
	 * @param dy Line endpoint y coordinate is y + dy.
	 * @param xoffset Rule x offset
	 * @param yoffset Rule y offset
	 */
	public RenderXFARulePathIterator(double x, double y, double dx, 
		double dy, double xoffset, double yoffset)
	{
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
		this.xoffset = xoffset;
		this.yoffset = yoffset;
		// -1 means no segment has been returned yet. next() advances state first.
		state = -1;
	}
	
	public void remove()
	{
		AFMLAnomalies.AFMLErrorStop("RenderXFARulePathIterator.remove() is not allowed");
	}

	public boolean hasNext()
	{
		// This is true for states 0 through 2, three segments in all.
		if (state + 1 < 3)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public Object next()
	{
		state = state + 1;
		switch(state)
		{
		case 0:
		{
			// The offset moves both ends of the line. Example: x = 10, y = 20, dx = 100, dy = 0,
			// offsets 0 and 2 draw from (10,22) to (110,22).
			return AGMPathSegment.moveTo(x + xoffset, y + yoffset);
		}
		case 1:
		{
			return AGMPathSegment.lineTo(x + xoffset + dx, y + yoffset + dy);
		}
		case 2:
		{
			// The last segment moves back to the unoffset start without drawing, which leaves the
			// current point at (x, y).
			return AGMPathSegment.moveTo(x, y);
		}
		default:
		{
			return new NoSuchElementException();
		}
		}
	}
	
	double x;
	double y;
	double dx;
	double dy;
	double xoffset;
	double yoffset; 
	int state;
}
