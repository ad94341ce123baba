// Stand-in for com.adobe.pdfjt.agm.AGMPathSegmentType (Adobe's AGM renderer interface, not served by any registry; kept in the toolkit's module because AGMText hands out the toolkit's ASMatrix):
// the kinds of path segments, each with its name as value.
package com.adobe.pdfjt.agm;

public enum AGMPathSegmentType {
    MoveTo, LineTo, CurveTo, ClosePath;

    /**
     * name() is the declared constant name, so CurveTo.getValue() is "CurveTo".
     */
    public String getValue() {
        return name();
    }
}
