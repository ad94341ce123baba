/*
 * Form-like object for SWF output whose writing writes each of its content items, in list order,
 * into the same SWFContext; nothing is written when the list is null.
 */
package com.adobe.pdfjt.services.swf;

import com.adobe.pdfjt.graphicsDOM.AbstractContentItem;
import com.adobe.pdfjt.graphicsDOM.ContentItemsList;
import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.XObject;

class SwfXObject extends XObject<ClipGraphicsState, EmptyTextState, SWFContentItem>{

    /**
     * Only stored and returned, defaulting to 0; writeToDisplayArea does not read it.
     */
    private double displayRotation = 0;

    public SwfXObject(ClipGraphicsState graphicsState, int transparencyGroup) {
        super(graphicsState, transparencyGroup);
    }

    @Override
    public void writeToDisplayArea(DocumentContext context) {
        ContentItemsList contentItems = getContentItems();
        // The context must be an SWFContext, or the cast throws ClassCastException.
        SWFContext c = (SWFContext)context;

        if (contentItems != null) {
            // Every SWF item is built on AbstractContentItem, which carries writeToDisplayArea.
            for (Object item : contentItems) {
                ((AbstractContentItem<?>) item).writeToDisplayArea(c);
            }
        }
    }

    @Override
    public double getDisplayRotation() {
        return displayRotation;
    }

    @Override
    public void setDisplayRotation(double displayRotation) {
        this.displayRotation = displayRotation;
    }
}
