package com.adobe.pdfjt.services.xfatext;

import com.adobe.internal.afml.AFMLAnomalies;
import com.adobe.pdfjt.agm.AGMPathSegment;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The RenderXFABackgroundPathIterator class implements an Iterator of
 * AGMPathSegments for rendering an XFA text area consisting of a 
 * rectangle.
 */
public class RenderXFABackgroundPathIterator implements Iterator
{
	/**
	 * RenderXFABackgroundPathIterator constructor.
	 *
	 * @param xLow The lower left x coordinate.
	 * @param yLow The lower left y coordinate.
	 * @param xHigh The upper right x coordinate.
	 * @param yHigh The upper right y coordinate.
	 */
	public RenderXFABackgroundPathIterator(double xLow, double yLow, double xHigh, double yHigh)
	{
		this.xLow = xLow;
		this.yLow = yLow;
		this.xHigh = xHigh;
		this. yHigh = yHigh;
		// -1 means no segment has been returned yet. next() advances state before choosing a
		// segment.
		state = -1;
	}
	
	public void remove()
	{
		AFMLAnomalies.AFMLErrorStop("RenderXFABackgroundPathIterator.remove() is not allowed");
	}

	public boolean hasNext()
	{
		// This is true for states 0 through 3: one moveTo and three lineTo segments.
		if (state + 1 < 4)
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
			// The rectangle is traced lower left, lower right, upper right, upper left.
			return AGMPathSegment.moveTo(xLow, yLow);
		}
		case 1:
		{
			return AGMPathSegment.lineTo(xHigh, yLow);
		}
		case 2:
		{
			return AGMPathSegment.lineTo(xHigh, yHigh);
		}
		case 3:
		{
			return AGMPathSegment.lineTo(xLow, yHigh);
		}
		case 4:
		{
			return AGMPathSegment.lineTo(xLow, yLow);
		}
		default:
		{
			return new NoSuchElementException();
		}
		}
	}
	
	double xLow;
	double yLow;
	double xHigh;
	double yHigh;
	int state;
}
