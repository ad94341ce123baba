// Stand-in for com.adobe.internal.afml.AFMLAttribute_Length (the AFML text layout engine of Adobe, not served by any
// registry): a length in points.
package com.adobe.internal.afml;

public class AFMLAttribute_Length extends AFMLAttribute__Abstract {
    private final double length;

    public AFMLAttribute_Length(AFMLAttribute__TypeId typeId, double length) {
        super(typeId, AFMLAttribute__ClassId.AttributeClassId_Length);
        this.length = length;
    }

    public double getLength() {
        return length;
    }
}
