// Stand-in for com.adobe.pdfjt.agm.AGMGState (Adobe's AGM renderer interface, not served by any registry; kept in the toolkit's module because AGMText hands out the toolkit's ASMatrix):
// the graphics state a path or text is drawn with; each part is given only when its has-method says so.
package com.adobe.pdfjt.agm;

/**
 * No defaults live here: a getter's value means something only after its has-method returned true,
 * and a caller that skips the check gets whatever the implementation returns.
 */
public interface AGMGState {
    boolean hasLineWidth();

    double getLineWidth();

    boolean hasLineDashPattern();

    AGMLineDashPattern getLineDashPattern();

    boolean hasLineCapStyle();

    AGMLineCapStyle getLineCapStyle();

    boolean hasStrokeColor();

    AGMColor getStrokeColor();

    boolean hasFillColor();

    AGMColor getFillColor();
}
