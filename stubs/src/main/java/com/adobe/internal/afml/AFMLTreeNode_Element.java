// Stand-in for com.adobe.internal.afml.AFMLTreeNode_Element (the AFML text layout engine of Adobe, not served by any
// registry): an element node of the input tree.
package com.adobe.internal.afml;

public class AFMLTreeNode_Element extends AFMLTreeNode__Abstract {
    public AFMLTreeNode_Element(AFMLTreeNode__TypeId typeId, AFMLAttributeMap attributes) {
        super(typeId, AFMLTreeNode__ClassId.NodeClassId_Element, attributes);
    }

    protected AFMLTreeNode_Element(AFMLTreeNode__TypeId typeId, AFMLTreeNode__ClassId classId, AFMLAttributeMap attributes) {
        super(typeId, classId, attributes);
    }
}
