/*
 * Holds the page area that the parser returns: a bounding box with ordered corners, a display
 * rotation, and the content item list that DumperDocument later walks to build the dump.
 */
package com.peldevo.pdf.dumper;

import com.adobe.pdfjt.graphicsDOM.ContentItemsList;
import com.adobe.pdfjt.graphicsDOM.DisplayArea;

import java.util.Arrays;

public class DumperDisplayArea implements
        DisplayArea<DumperGraphicsState, DumperTextState, DumperContentItem> {

    /**
     * Bounding box of the display area.
     */
    private double[] bbox = new double[4];

    /**
     * Display rotation.
     */
    private double displayRotation;

    /**
     * List of content items.
     */
    private ContentItemsList<DumperGraphicsState, DumperContentItem> contentItems;

    /**
     * Constructor.
     * 
     * @param bbox The bounding box of the Display Area.
     */
    public DumperDisplayArea(final double[] bbox) {
        // The constructor orders the corners so that indexes 0 and 1 are the lower-left corner and
        // 2 and 3 the upper-right; for example {10, 50, 0, 20} becomes {0, 20, 10, 50}. It reads
        // four entries.
        this.bbox[0] = Math.min(bbox[0], bbox[2]);
        this.bbox[1] = Math.min(bbox[1], bbox[3]);
        this.bbox[2] = Math.max(bbox[0], bbox[2]);
        this.bbox[3] = Math.max(bbox[1], bbox[3]);

    }

    @Override
    public double[] getBBox() {
        // Copies are made on both get and set so callers cannot change the stored box; setBBox,
        // unlike the constructor, keeps the corners in the order given.
        return Arrays.copyOf(bbox, bbox.length);
    }

    @Override
    public void setBBox(final double[] bbox) {
        this.bbox = Arrays.copyOf(bbox, bbox.length);
    }

    @Override
    public double getDisplayRotation() {
        return displayRotation;
    }

    @Override
    public void setDisplayRotation(final double displayRotation) {
        this.displayRotation = displayRotation;
    }

    @Override
    public ContentItemsList<DumperGraphicsState, DumperContentItem> getContentItems() {
        // This is null until the parser calls setContentItems.
        return contentItems;
    }

    @Override
    public void setContentItems(
            final ContentItemsList<DumperGraphicsState, DumperContentItem> contentItems) {
        this.contentItems = contentItems;
    }

}
