// Stand-in for com.adobe.internal.afml.AFMLResultTree_InlineGraphic (the AFML text layout engine of Adobe, not served by any
// registry): an image or graphic placed inline, with the scale and offset\n// the layout gave it.
package com.adobe.internal.afml;

public class AFMLResultTree_InlineGraphic extends AFMLResultTree__Abstract {
    private double scaleW = 1.0;
    private double scaleH = 1.0;
    private double xOffset;
    private double yOffset;

    public AFMLResultTree_InlineGraphic(AFMLAttributeMap attributes) {
        super(AFMLTreeNode__TypeId.ResultTree_InlineGraphic, AFMLTreeNode__ClassId.NodeClassId_ResultTreeGraphicOrImageNode, attributes);
    }

    void setPlacement(double scaleW, double scaleH, double xOffset, double yOffset) {
        this.scaleW = scaleW;
        this.scaleH = scaleH;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public double getDerivedScaleW() {
        return scaleW;
    }

    public double getDerivedScaleH() {
        return scaleH;
    }

    public double getDerivedXOffset() {
        return xOffset;
    }

    public double getDerivedYOffset() {
        return yOffset;
    }
}
