// Stand-in for com.adobe.xfa.ut.Angle (the XFA forms engine of Adobe, not served by any registry):
// an angle in whole degrees, normalised to 0..359.
package com.adobe.xfa.ut;

public class Angle {
    private final int degrees;

    public Angle(int degrees) {
        this.degrees = ((degrees % 360) + 360) % 360;
    }

    public int degrees() {
        return degrees;
    }

    @Override
    public String toString() {
        return Integer.toString(degrees);
    }
}
