/*
 * Draws a tiling pattern by writing each of its content items, in list order, into the given
 * context, which must be a flagged raster document context.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.pdfjt.graphicsDOM.AbstractContentItem;
import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.TilingPattern;

import java.util.Iterator;

class RasterTilingPattern extends TilingPattern<RasterGraphicsState, RasterTextState, RasterContentItem>  {

    public RasterTilingPattern(RasterGraphicsState gstate, int shadingType)
    {
        super(gstate, shadingType);
    }

    @Override
    public void writeToDisplayArea(DocumentContext context){
        // Any other context type fails here with a ClassCastException before anything is drawn.
        final RasterFlaggedDocumentContext rcontext=(RasterFlaggedDocumentContext)context;
        Object dummy = null;
        Iterator iter=getContentItems().iterator();
        while(iter.hasNext()){
            AbstractContentItem item = (AbstractContentItem) iter.next();
            item.writeToDisplayArea(rcontext);
        }
    }
}
