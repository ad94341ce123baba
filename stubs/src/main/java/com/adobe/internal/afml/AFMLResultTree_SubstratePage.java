// Stand-in for com.adobe.internal.afml.AFMLResultTree_SubstratePage (the AFML text layout engine of Adobe, not served by any
// registry): a page.
package com.adobe.internal.afml;

public class AFMLResultTree_SubstratePage extends AFMLResultTree__Abstract {
    public AFMLResultTree_SubstratePage(AFMLAttributeMap attributes) {
        super(AFMLTreeNode__TypeId.ResultTree_SubstratePage, attributes);
    }
}
