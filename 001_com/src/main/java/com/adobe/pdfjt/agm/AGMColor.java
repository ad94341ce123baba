// Stand-in for com.adobe.pdfjt.agm.AGMColor (Adobe's AGM renderer interface, not served by any registry; kept in the toolkit's module because AGMText hands out the toolkit's ASMatrix):
// a colour: its colorant values in a colour space.
package com.adobe.pdfjt.agm;

/**
 * Holds the array it was given, not a copy, and getColorants returns that same array, so a change
 * made on either side shows on the other.
 */
public class AGMColor {
    private final double[] colorants;
    private final AGMColorSpace colorSpace;

    public AGMColor(double[] colorants, AGMColorSpace colorSpace) {
        this.colorants = colorants;
        this.colorSpace = colorSpace;
    }

    public double[] getColorants() {
        return colorants;
    }

    public AGMColorSpace getColorSpace() {
        return colorSpace;
    }
}
