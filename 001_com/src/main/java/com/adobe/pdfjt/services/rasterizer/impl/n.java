/*
 * Draws a radial shading by scaling and flipping its path into page space and placing the centre
 * from the shading matrix's translation. It then passes these, with that matrix as a transform, to
 * postProcessing.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.pdfjt.core.types.ASMatrix;

import java.awt.geom.AffineTransform;

class n extends RasterRadialShading {
    
    public n(RasterGraphicsState gstate, int shadingType)
    {
        super(gstate, shadingType);
    }
    
    /**
     * The base class finds this method by name and RasterDocumentContext parameter through
     * reflection, so its signature must not change.
     */
    void writeToDisplayArea(RasterDocumentContext dContext) {
        shadingPath = getCurrentShadingPath();
        AffineTransform at = new AffineTransform();
        at.scale(dContext.getWidthScalingFactor(), dContext.getHeightScalingFactor());
        shadingPath.transform(at);
        dContext.flipPath(shadingPath, dContext.getPageHeight());
        double[][] circleInfo = this.getCircleInfo();
        // Missing circle info becomes one zeroed entry so the centre can be stored.
        if(circleInfo == null || circleInfo.length == 0)
            circleInfo = new double[1][2];
        if(shadingMatrix == null)// There should be a matrix
            shadingMatrix = new ASMatrix(1.0, 0.0, 0.0, 1.0, 0.0, 0.0);//  Default
        // Page height 792 and translation (100, 200) give centre (100, 592); with both scaling
        // factors 2 it becomes (200, 392).
        if(!dContext.isScale()) {// No scaling set
            circleInfo[0][0] = shadingMatrix.getx();
            circleInfo[0][1] = dContext.getPageHeight() - shadingMatrix.gety();
        } else {
            circleInfo[0][0] = shadingMatrix.getx() * dContext.getWidthScalingFactor();
            circleInfo[0][1] = dContext.getPageHeight() - shadingMatrix.gety() * dContext.getHeightScalingFactor();
        }
        AffineTransform currentTransform = new AffineTransform(shadingMatrix.geta(), shadingMatrix.getb(), shadingMatrix.getc(), shadingMatrix.getd(), shadingMatrix.getx(), shadingMatrix.gety());
        // The flipped centre y, truncated to int, fills both the sixth and seventh arguments.
        postProcessing(getHeight(), getWidth(), dContext.getGraphics2d(), shadingPath, currentTransform, (int)circleInfo[0][1], (int)circleInfo[0][1], dContext.getPageHeight(), (getGState().getFillShadingPatternName() != null));
    }
    
    /**
     * Set the transform Matrix for the shading into default user space.
     */
    @Override
    void setMatrix3(ASMatrix inMatrix) {
        this.shadingMatrix = inMatrix;
    }
}
