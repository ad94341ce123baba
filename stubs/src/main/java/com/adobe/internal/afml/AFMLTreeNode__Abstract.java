// Stand-in for com.adobe.internal.afml.AFMLTreeNode__Abstract (the AFML text layout engine of Adobe, not served by any
// registry): a node of an AFML tree: its type, class, attributes, parent and children.
package com.adobe.internal.afml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AFMLTreeNode__Abstract {
    private final AFMLTreeNode__TypeId typeId;
    private final AFMLTreeNode__ClassId classId;
    private final AFMLAttributeMap attributes;
    private final List<AFMLTreeNode__Abstract> children = new ArrayList<AFMLTreeNode__Abstract>();
    private AFMLTreeNode__Abstract parent;

    protected AFMLTreeNode__Abstract(AFMLTreeNode__TypeId typeId, AFMLTreeNode__ClassId classId, AFMLAttributeMap attributes) {
        this.typeId = typeId;
        this.classId = classId;
        // A node keeps the values of the frame it was made from, not later changes to that frame.
        this.attributes = attributes != null ? new AFMLAttributeMap(attributes) : new AFMLAttributeMap();
    }

    public AFMLTreeNode__TypeId getNodeTypeId() {
        return typeId;
    }

    public AFMLTreeNode__ClassId getNodeClassId() {
        return classId;
    }

    public AFMLAttributeMap getAttributeMap() {
        return attributes;
    }

    public AFMLAttribute__Abstract getAttribute(AFMLAttribute__TypeId attributeTypeId) {
        return attributes.getAttribute(attributeTypeId);
    }

    public AFMLTreeNode__Abstract getParentNode() {
        return parent;
    }

    public List<AFMLTreeNode__Abstract> getChildNodes() {
        return Collections.unmodifiableList(children);
    }

    /** Appends a child; the two flags of the engine (notification and validation) are not used. */
    public void addLastChildNode(AFMLTreeNode__Abstract child, boolean notify, boolean validate) {
        if (child.parent != null)
            child.parent.children.remove(child);
        child.parent = this;
        children.add(child);
    }
}
