// Stand-in for com.adobe.internal.afml.AFMLAttribute_EMLength (the AFML text layout engine of Adobe, not served by any
// registry): a length in ems (a factor of the font size).
package com.adobe.internal.afml;

public class AFMLAttribute_EMLength extends AFMLAttribute__Abstract {
    private final double factor;

    public AFMLAttribute_EMLength(AFMLAttribute__TypeId typeId, double factor) {
        super(typeId, AFMLAttribute__ClassId.AttributeClassId_EMLength);
        this.factor = factor;
    }

    public double getEMLengthFactor() {
        return factor;
    }
}
