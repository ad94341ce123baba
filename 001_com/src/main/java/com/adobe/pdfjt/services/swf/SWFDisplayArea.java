/*
 * Stores one display area's normalized bounding box, its display rotation in degrees and the
 * content items to render into it; SWFDocument reads all three when writing the area.
 */
package com.adobe.pdfjt.services.swf;

import com.adobe.pdfjt.graphicsDOM.ContentItemsList;
import com.adobe.pdfjt.graphicsDOM.DisplayArea;

class SWFDisplayArea implements DisplayArea<ClipGraphicsState, EmptyTextState, SWFContentItem> {

    private double bbox[] = null;
    private double rotation = 0.;
    private ContentItemsList<ClipGraphicsState, SWFContentItem> contentItems = null;

    SWFDisplayArea(double bbox[]) {
        this.bbox = new double[4];
        // Copies and orders the corners so that indexes 0 and 1 hold the lower x and y and 2 and 3
        // the upper; for example {10, 50, 0, 20} becomes {0, 20, 10, 50}.
        this.bbox[0] = Math.min(bbox[0], bbox[2]);
        this.bbox[1] = Math.min(bbox[1], bbox[3]);
        this.bbox[2] = Math.max(bbox[0], bbox[2]);
        this.bbox[3] = Math.max(bbox[1], bbox[3]);
    }

    public ContentItemsList<ClipGraphicsState, SWFContentItem> getContentItems() {
        return this.contentItems;
    }

    public void setContentItems(ContentItemsList<ClipGraphicsState, SWFContentItem> contentItems) {
        this.contentItems = contentItems;
    }

    public double[] getBBox() {
        return this.bbox;
    }

    public void setBBox(double[] bbox) {
        // Unlike the constructor, this keeps the given array as is, with no copy or ordering.
        this.bbox = bbox;
    }

    public double getDisplayRotation() {
        return this.rotation;
    }

    public void setDisplayRotation(double rotation) {
        this.rotation = rotation;
    }
}
