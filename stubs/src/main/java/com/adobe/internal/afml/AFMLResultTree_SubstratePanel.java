// Stand-in for com.adobe.internal.afml.AFMLResultTree_SubstratePanel (the AFML text layout engine of Adobe, not served by any
// registry): a panel.
package com.adobe.internal.afml;

public class AFMLResultTree_SubstratePanel extends AFMLResultTree__Abstract {
    public AFMLResultTree_SubstratePanel(AFMLAttributeMap attributes) {
        super(AFMLTreeNode__TypeId.ResultTree_SubstratePanel, attributes);
    }
}
