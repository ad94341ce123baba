// Stand-in for com.adobe.internal.afml.AFMLResultTree_BlockSingleLine (the AFML text layout engine of Adobe, not served by any
// registry): a block area of a single line.
package com.adobe.internal.afml;

public class AFMLResultTree_BlockSingleLine extends AFMLResultTree__Abstract {
    public AFMLResultTree_BlockSingleLine(AFMLAttributeMap attributes) {
        super(AFMLTreeNode__TypeId.ResultTree_BlockSingleLine, attributes);
    }
}
