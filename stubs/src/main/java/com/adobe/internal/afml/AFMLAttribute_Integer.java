// Stand-in for com.adobe.internal.afml.AFMLAttribute_Integer (the AFML text layout engine of Adobe, not served by any
// registry): an integer.
package com.adobe.internal.afml;

public class AFMLAttribute_Integer extends AFMLAttribute__Abstract {
    private final int value;

    public AFMLAttribute_Integer(AFMLAttribute__TypeId typeId, int value) {
        super(typeId, AFMLAttribute__ClassId.AttributeClassId_Integer);
        this.value = value;
    }

    public int getInteger() {
        return value;
    }
}
