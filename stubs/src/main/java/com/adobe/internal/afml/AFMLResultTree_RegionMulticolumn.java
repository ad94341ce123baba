// Stand-in for com.adobe.internal.afml.AFMLResultTree_RegionMulticolumn (the AFML text layout engine of Adobe, not served by any
// registry): a region of several columns.
package com.adobe.internal.afml;

public class AFMLResultTree_RegionMulticolumn extends AFMLResultTree__Abstract {
    public AFMLResultTree_RegionMulticolumn(AFMLAttributeMap attributes) {
        super(AFMLTreeNode__TypeId.ResultTree_RegionMulticolumn, attributes);
    }
}
