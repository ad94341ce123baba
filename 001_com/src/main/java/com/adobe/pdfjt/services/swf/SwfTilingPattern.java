/*
 * Tiling pattern for SWF output whose writing just writes each content item, in list order, into
 * the given context; no tile cell, step or repetition is produced here.
 */
package com.adobe.pdfjt.services.swf;

import com.adobe.pdfjt.graphicsDOM.AbstractContentItem;
import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.TilingPattern;

class SwfTilingPattern extends TilingPattern<ClipGraphicsState, EmptyTextState, SWFContentItem> {

    public SwfTilingPattern(ClipGraphicsState graphicsState, int transparencyGroup) {
        super(graphicsState, transparencyGroup);
    }


    @Override
    public void writeToDisplayArea(DocumentContext context) {
        
        ClipGraphicsState graphicsState = null;
        // Every SWF item is built on AbstractContentItem, which carries writeToDisplayArea.
        for (Object item : getContentItems()) {
            ((AbstractContentItem<?>) item).writeToDisplayArea(context);
        }
    }
}
