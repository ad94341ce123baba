// Stand-in for com.adobe.internal.afml.AFMLTreeNode__ClassId (the AFML text layout engine of Adobe, not served by any
// registry): the classes of tree nodes.
package com.adobe.internal.afml;

public enum AFMLTreeNode__ClassId {
    NodeClassId_Element, NodeClassId_Text, NodeClassId_ResultTreeRoot, NodeClassId_ResultTreeArea,
    NodeClassId_ResultTreeWordReference, NodeClassId_ResultTreeGraphicOrImageNode;
}
