// Stand-in for com.adobe.internal.afml.AFMLAttribute_String (the AFML text layout engine of Adobe, not served by any
// registry): a string.
package com.adobe.internal.afml;

public class AFMLAttribute_String extends AFMLAttribute__Abstract {
    private final String string;

    public AFMLAttribute_String(AFMLAttribute__TypeId typeId, String string) {
        super(typeId, AFMLAttribute__ClassId.AttributeClassId_String);
        this.string = string;
    }

    public String getString() {
        return string;
    }
}
