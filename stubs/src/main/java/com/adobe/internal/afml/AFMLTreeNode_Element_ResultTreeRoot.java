// Stand-in for com.adobe.internal.afml.AFMLTreeNode_Element_ResultTreeRoot (the AFML text layout engine of Adobe, not served by any
// registry): the root of a result tree, with the scale-to-fit factor the\n// layout settled on.
package com.adobe.internal.afml;

public class AFMLTreeNode_Element_ResultTreeRoot extends AFMLTreeNode_Element {
    private double scaleToFitFactor = 1.0;

    public AFMLTreeNode_Element_ResultTreeRoot(AFMLAttributeMap attributes) {
        super(AFMLTreeNode__TypeId.ResultTree_Data, AFMLTreeNode__ClassId.NodeClassId_ResultTreeRoot, attributes);
    }

    public double getCurrentScaleToFitFactor() {
        return scaleToFitFactor;
    }

    void setCurrentScaleToFitFactor(double factor) {
        scaleToFitFactor = factor;
    }
}
