// Stand-in for com.adobe.internal.afml.AFMLAttribute_Color (the AFML text layout engine of Adobe, not served by any
// registry): a colour as red, green, blue and opacity factors from 0 to 1.
package com.adobe.internal.afml;

public class AFMLAttribute_Color extends AFMLAttribute__Abstract {
    private final double red;
    private final double green;
    private final double blue;
    private final double opacity;

    public AFMLAttribute_Color(AFMLAttribute__TypeId typeId, double red, double green, double blue, double opacity) {
        super(typeId, AFMLAttribute__ClassId.AttributeClassId_Color);
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.opacity = opacity;
    }

    public double getColorRedFactor() {
        return red;
    }

    public double getColorGreenFactor() {
        return green;
    }

    public double getColorBlueFactor() {
        return blue;
    }

    public double getColorOpacityFactor() {
        return opacity;
    }
}
