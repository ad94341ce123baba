/*
 * Yields a straight rule as three AGM path segments. It moves to origin plus offset, draws a line
 * by delta from there, then moves back to the unshifted origin.
 */
package com.adobe.pdfjt.legacy.services.xfatext.es2;

import com.adobe.internal.afml.AFMLAnomalies;
import com.adobe.pdfjt.agm.AGMPathSegment;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class RenderXFARulePathIterator implements Iterator {
		
	double originX;
	double originY;
	double deltaX;
	double deltaY;
	double offsetX;
	double offsetY;
	int segmentIndex;
		
	public RenderXFARulePathIterator (	double originX,
									double originY,
									double deltaX,
									double deltaY,
									double offsetX,
									double offsetY)
	{
		this.originX = originX;
		this.originY = originY;
		this.deltaX = deltaX;
		this.deltaY = deltaY;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		// Starting at -1 makes the first next() produce segment 0.
		segmentIndex = -1;
	}
	
	public void remove () {

		AFMLAnomalies.AFMLErrorStop ("RenderXFARulePathIterator.remove() is not allowed");

	}
	
	public boolean hasNext () {

		// True while the next index is below 3, so three calls to next() are reported available.
		if (segmentIndex + 1 < 3)
			return true;
		else
			return false;

	}
	
	public Object next () {

		segmentIndex += 1;
		
		switch (segmentIndex) {

			case 0:
				// Example: origin (1,2), offset (0.5,0) and delta (3,0) give a move to (1.5,2), a
				// line to (4.5,2), then a move to (1,2).
				return AGMPathSegment.moveTo(originX+offsetX, originY+offsetY);
			case 1:
				return AGMPathSegment.lineTo(originX+offsetX+deltaX, originY+offsetY+deltaY);
			case 2:
				return AGMPathSegment.moveTo(originX, originY);
			default:
				return new NoSuchElementException ();
		}

	}
	
	
	
}
