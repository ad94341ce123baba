// Stand-in for com.adobe.pdfjt.agm.AGMPath (Adobe's AGM renderer interface, not served by any registry; kept in the toolkit's module because AGMText hands out the toolkit's ASMatrix):
// a path to fill or stroke: its segments and the graphics state to draw it with.
package com.adobe.pdfjt.agm;

import java.util.Iterator;

/**
 * Draw state and geometry travel together, so AGMPort's fill and stroke each take just the path.
 */
public interface AGMPath {
    AGMGState getAGMGState();

    Iterator<AGMPathSegment> getPathSegmentsIterator();
}
