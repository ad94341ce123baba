/*
 * Holds a parsed page for drawing: a bounding box, a display rotation in degrees and the content
 * item list that RasterDocument draws and consumes.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.pdfjt.graphicsDOM.ContentItemsList;
import com.adobe.pdfjt.graphicsDOM.DisplayArea;

public class RasterDisplayArea implements DisplayArea<RasterGraphicsState, RasterTextState, RasterContentItem> {

    private ContentItemsList<RasterGraphicsState, RasterContentItem> contentItems;
    private double[] bBox;
    /**
     * createPage acts only on 90, 180 or 270 after taking this value modulo 360.
     */
    private double displayRotation = 0;

    /**
     * Copies the box into a new array and orders its corners, so [612,792,0,0] becomes
     * [0,0,612,792]. setBBox, by contrast, stores the array it is given as is.
     */
    public RasterDisplayArea(double[] bBox) {
        super();
        this.bBox = new double[4];
        this.bBox[0] = Math.min(bBox[0], bBox[2]);
        this.bBox[1] = Math.min(bBox[1], bBox[3]);
        this.bBox[2] = Math.max(bBox[0], bBox[2]);
        this.bBox[3] = Math.max(bBox[1], bBox[3]);
    }

    @Override
    public double[] getBBox() {
        return bBox;
    }

    @Override
    public void setBBox(double[] bBox) {
        this.bBox = bBox;
    }

    @Override
    public double getDisplayRotation() {
        return displayRotation;
    }

    @Override
    public void setDisplayRotation(double displayRotation) {
        this.displayRotation = displayRotation;
    }

    @Override
    public ContentItemsList<RasterGraphicsState, RasterContentItem> getContentItems() {
        return contentItems;
    }

    @Override
    public void setContentItems(ContentItemsList<RasterGraphicsState, RasterContentItem> contentItems) {
        this.contentItems = contentItems;
    }
}
