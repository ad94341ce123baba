/*
 * Draws an XObject's content items into a raster document context. The XObject's blend mode, fill
 * opacity and clip area apply while the items draw, and normal blending and full opacity are
 * restored afterwards.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.pdfjt.graphicsDOM.AbstractContentItem;
import com.adobe.pdfjt.graphicsDOM.ContentItemsList;
import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.GraphicsState;
import com.adobe.pdfjt.graphicsDOM.XObject;

import java.awt.geom.Area;
import java.util.Iterator;

class RasterXObject extends XObject<RasterGraphicsState, RasterTextState, RasterContentItem> {
    
    public RasterXObject(RasterGraphicsState gstate,int duplicateId) {
        super(gstate,duplicateId);
    }
    
    /**
     * Draws the content items with the blending mode, opacity and clip area of this XObject.
     */
    @Override
    public void writeToDisplayArea(DocumentContext dContext){
        super.writeToDisplayArea(dContext);
        
        final ContentItemsList contentItems = getContentItems();
        final RasterDocumentContext rcontext = (RasterDocumentContext)dContext;
        
        // A non-normal blend mode goes to the context with the non-stroke alpha as opacity; NORMAL
        // leaves the context's settings unchanged.
        if (this.getGState().getBlendingMode() != GraphicsState.BlendingMode.NORMAL) {
            rcontext.setBlendingMode(this.getGState().getBlendingMode());
            rcontext.setOpacity(this.getGState().getNonStrokeAlpha());
        }
        
        
        // Isolated or knockout groups also take the non-stroke alpha as opacity, unless it is 0.
        if (this.getGState().getNonStrokeAlpha() != 0 && (this.getIsIsolatedGroup() || this.getIsKnockoutGroup()))
            rcontext.setOpacity(this.getGState().getNonStrokeAlpha());
        
        final Area cArea = this.getGState().getClipArea();
        
        if(contentItems != null){
            final Iterator iter=contentItems.iterator();
            while(iter.hasNext()){
                AbstractContentItem item = (AbstractContentItem) iter.next();
                // A non-null clip overwrites the clip area stored in each item's own graphics
                // state, and that change stays after drawing.
                if(cArea!=null){
                    ((RasterGraphicsState) item.getGState()).setClipArea(cArea);
                }
                item.writeToDisplayArea(rcontext);
            }
        }
        
        // Runs even if nothing was set: for example, MULTIPLY at alpha 0.5 applies during the
        // items, then the context returns to NORMAL and 1.0 for later content.
        rcontext.setBlendingMode(GraphicsState.BlendingMode.NORMAL);
        rcontext.setOpacity(1d);
    }
    
    /**
     * returns rotation of the pageview, always 0.
     */
    @Override
    public double getDisplayRotation() {
        return 0;
    }
    
    
    /**
     * Ignored; the rotation is always 0.
     * @param d
     */
    @Override
    public void setDisplayRotation(double d) {
    }
}
