// Stand-in for com.adobe.internal.afml.AFMLAttribute_Number (the AFML text layout engine of Adobe, not served by any
// registry): a number.
package com.adobe.internal.afml;

public class AFMLAttribute_Number extends AFMLAttribute__Abstract {
    private final double value;

    public AFMLAttribute_Number(AFMLAttribute__TypeId typeId, double value) {
        super(typeId, AFMLAttribute__ClassId.AttributeClassId_Number);
        this.value = value;
    }

    public double getNumber() {
        return value;
    }
}
