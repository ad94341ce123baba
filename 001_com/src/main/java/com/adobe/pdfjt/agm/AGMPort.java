// Stand-in for com.adobe.pdfjt.agm.AGMPort (Adobe's AGM renderer interface, not served by any registry; kept in the toolkit's module because AGMText hands out the toolkit's ASMatrix):
// where paths and text are drawn.
package com.adobe.pdfjt.agm;

/**
 * Each draw call can fail with AGMException; fill and stroke take the same path type, whose
 * AGMGState carries the draw state.
 */
public interface AGMPort {
    void fill(AGMPath path) throws AGMException;

    void stroke(AGMPath path) throws AGMException;

    void show(AGMText text) throws AGMException;
}
