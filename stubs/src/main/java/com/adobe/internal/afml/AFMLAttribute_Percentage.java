// Stand-in for com.adobe.internal.afml.AFMLAttribute_Percentage (the AFML text layout engine of Adobe, not served by any
// registry): a percentage, held as a factor (50% is 0.5).
package com.adobe.internal.afml;

public class AFMLAttribute_Percentage extends AFMLAttribute__Abstract {
    private final double factor;

    public AFMLAttribute_Percentage(AFMLAttribute__TypeId typeId, double factor) {
        super(typeId, AFMLAttribute__ClassId.AttributeClassId_Percentage);
        this.factor = factor;
    }

    public double getFactor() {
        return factor;
    }
}
