// Stand-in for com.adobe.internal.afml.AFMLResultTree_RegionMinimal (the AFML text layout engine of Adobe, not served by any
// registry): a region of a page or panel.
package com.adobe.internal.afml;

public class AFMLResultTree_RegionMinimal extends AFMLResultTree__Abstract {
    public AFMLResultTree_RegionMinimal(AFMLAttributeMap attributes) {
        super(AFMLTreeNode__TypeId.ResultTree_RegionMinimal, attributes);
    }
}
