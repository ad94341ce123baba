/*
 * Yields a rectangle outline as AGM path segments: a move to (x1, y1), then lines to (x2, y1),
 * (x2, y2) and (x1, y2). Corners are used as given and are not sorted.
 */
package com.adobe.pdfjt.legacy.services.xfatext.es2;

import com.adobe.internal.afml.AFMLAnomalies;
import com.adobe.pdfjt.agm.AGMPathSegment;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class RenderXFABackgroundPathIterator implements Iterator {
	
	double minX;
	double minY;
	double maxX;
	double maxY;
	int segmentIndex;
	
	public RenderXFABackgroundPathIterator (double x1, double y1,
											double x2, double y2)
	{
		minX = x1;
		minY = y1;
		maxX = x2;
		maxY = y2;
		// Starting at -1 makes the first next() produce segment 0.
		segmentIndex = -1;
	}
	
	/**
	 * Removal reports an error through AFMLErrorStop instead of changing anything.
	 */
	public void remove () {

		AFMLAnomalies.AFMLErrorStop ("RenderXFABackgroundPathIterator.remove() is not allowed");

	}
	
	public boolean hasNext () {

		// True while the next index is below 4, so four calls to next() are reported available.
		if (segmentIndex + 1 < 4)
			return true;
		else
			return false;

	}
	
	public Object next () {

		// The index advances before the switch, so each call returns the following segment.
		segmentIndex += 1;
		
		switch (segmentIndex) {
			case 0:
				return AGMPathSegment.moveTo(minX, minY);
			case 1:
				return AGMPathSegment.lineTo(maxX, minY);
			case 2:
				return AGMPathSegment.lineTo(maxX, maxY);
			case 3:
				return AGMPathSegment.lineTo(minX, maxY);
			case 4:
				return AGMPathSegment.lineTo(minX, minY);
			default:
				return new NoSuchElementException ();
		}

	}

}
