// Stand-in for com.adobe.internal.afml.AFMLAttribute__Abstract (the AFML text layout engine of Adobe, not served by any
// registry): a typed formatting attribute.
package com.adobe.internal.afml;

public abstract class AFMLAttribute__Abstract {
    private final AFMLAttribute__TypeId typeId;
    private final AFMLAttribute__ClassId classId;

    protected AFMLAttribute__Abstract(AFMLAttribute__TypeId typeId, AFMLAttribute__ClassId classId) {
        this.typeId = typeId;
        this.classId = classId;
    }

    public AFMLAttribute__TypeId getAttributeTypeId() {
        return typeId;
    }

    public AFMLAttribute__ClassId getAttributeClassId() {
        return classId;
    }

    /** The attribute for a type that has no value: type unset, class unset. */
    static AFMLAttribute__Abstract unset() {
        return new AFMLAttribute__Abstract(AFMLAttribute__TypeId.unset, AFMLAttribute__ClassId.AttributeClassId_Unset) {
        };
    }
}
