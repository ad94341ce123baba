// Stand-in for com.adobe.internal.afml.AFMLTreeNode_Text (the AFML text layout engine of Adobe, not served by any
// registry): a text node of the input tree.
package com.adobe.internal.afml;

public class AFMLTreeNode_Text extends AFMLTreeNode__Abstract {
    private final String text;

    public AFMLTreeNode_Text(AFMLAttributeMap attributes, String text) {
        super(AFMLTreeNode__TypeId.Text, AFMLTreeNode__ClassId.NodeClassId_Text, attributes);
        this.text = text != null ? text : "";
    }

    public String getText() {
        return text;
    }
}
