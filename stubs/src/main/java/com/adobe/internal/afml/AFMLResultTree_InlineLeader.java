// Stand-in for com.adobe.internal.afml.AFMLResultTree_InlineLeader (the AFML text layout engine of Adobe, not served by any
// registry): an inline leader (a rule or dots).
package com.adobe.internal.afml;

public class AFMLResultTree_InlineLeader extends AFMLResultTree__Abstract {
    public AFMLResultTree_InlineLeader(AFMLAttributeMap attributes) {
        super(AFMLTreeNode__TypeId.ResultTree_InlineLeader, attributes);
    }
}
