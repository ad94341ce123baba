// Stand-in for com.adobe.internal.afml.AFMLResultTree_Block (the AFML text layout engine of Adobe, not served by any
// registry): a block area.
package com.adobe.internal.afml;

public class AFMLResultTree_Block extends AFMLResultTree__Abstract {
    public AFMLResultTree_Block(AFMLAttributeMap attributes) {
        super(AFMLTreeNode__TypeId.ResultTree_Block, attributes);
    }
}
