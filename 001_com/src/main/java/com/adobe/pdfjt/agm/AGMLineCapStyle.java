// Stand-in for com.adobe.pdfjt.agm.AGMLineCapStyle (Adobe's AGM renderer interface, not served by any registry; kept in the toolkit's module because AGMText hands out the toolkit's ASMatrix):
// the line cap styles, valued as the PDF line cap operand.
package com.adobe.pdfjt.agm;

/**
 * Each ordinal equals its value, but getValue states the operand explicitly, so reordering the
 * constants would not change it.
 */
public enum AGMLineCapStyle {
    BUTT_CAP(0), ROUND_CAP(1), SQUARE_CAP(2);

    private final int value;

    AGMLineCapStyle(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
