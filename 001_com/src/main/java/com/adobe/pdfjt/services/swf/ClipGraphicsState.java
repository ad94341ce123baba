/*
 * Graphics state for SWF output that turns the current clip path into a clipping sprite placed
 * under the context's current sprite. writeToDisplayArea first lets applyClip drop a placed clip
 * whose area differs from the new clip. Then, when a clip is set and the current sprite has no
 * clip, it draws the clip area as a filled path into a fresh sprite and places that sprite back
 * into the current one. The context holds one placed clip per sprite, and successive states share
 * it, so a clip that still matches is reused and not drawn again.
 */
package com.adobe.pdfjt.services.swf;

import com.adobe.pdfjt.graphicsDOM.ContentItem;
import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.GraphicsState;
import com.adobe.pdfjt.graphicsDOM.PathPainting;
import com.adobe.pdfjt.services.swf.utils.SWFSprite;
import com.adobe.pdfjt.services.swf.utils.SWFUtils;

import flash.swf.tags.PlaceObject;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;

class ClipGraphicsState extends GraphicsState {

	/**
	 * Soft masks are ignored: the setter keeps nothing and the getter always returns null.
	 */
	@Override
	public void setGraphicsStateSoftMask(ContentItem softMask) {

	}

	@Override
	public ContentItem getGraphicsStateSoftMask() {
		return null;
	}

	@Override
	public <W extends DocumentContext> void writeToDisplayArea(W context) {
		Area c = getClipPath();
		applyClip((SWFContext) context, c);
        if(c != null) {
        	if(((SWFContext)context).getPlacedShape(((SWFContext)context).getSprite()) == null) {
            	// draw the clip area into its own sprite and place that sprite as a clipping layer
            	SWFSprite placedDefineSprite = SWFUtils.createDefineSprite("clipping_sprite");
            	SWFSprite currentSprite = ((SWFContext)context).getSprite();

            	((SWFContext)context).setSprite(placedDefineSprite);

            	String tp = getFillTilingPatternName();
            	double[] fillColorValue = getFillColorValues();

            	String tpStroke = getStrokeTilingPatternName();
            	double[] fillColorStrokeValue = getStrokeColorValues();
            	try {
            		// The clip is drawn as an ordinary filled path with this same state, so the
            		// clip, patterns and colors are swapped out for the draw; the finally block
            		// puts all five back even if drawing throws.
            		setClipPath(null);
            		setFillTilingPatternName(null);
            		setFillColorValues(new double[]{ 0, 0, 0 });
            		setStrokeTilingPatternName(null);
            		setStrokeColorValues(new double[] { 0, 0, 0 });

	            	SWFPathItem pi = new SWFPathItem(this, -1);
	            	pi.setPath(new GeneralPath(c), PathPainting.FILL);
	            	pi.writeToDisplayArea(context);
            	} finally {
            		setFillTilingPatternName(tp);
            		setFillColorValues(fillColorValue);
            		setStrokeTilingPatternName(tpStroke);
            		setStrokeColorValues(fillColorStrokeValue);
            		setClipPath(c);
            	}

            	((SWFContext)context).setSprite(currentSprite);

                // The outer sprite has already been restored, so putPlacedShape below keys the new
                // entry by the outer sprite, the same key that getPlacedShape checked above.
                final PlaceObject placedShape = SWFUtils.placeObject(placedDefineSprite.getDefineSprite(), null, currentSprite);
                placedShape.a(-1);
                ((SWFContext)context).putPlacedShape(((SWFContext)context).getSprite(), new SWFContext.PlacedShape(placedShape, c));
        	}
        }
	}

    private void applyClip(SWFContext context, Area clip) {
    	// Acts only when a clip was placed for the current sprite and its area no longer matches;
    	// the entry is then cleared so writeToDisplayArea can place a new one.
    	if((context.getPlacedShape(context.getSprite()) != null) && !context.getPlacedShape(context.getSprite()).matchesArea(clip)) {
        	context.getPlacedShape(context.getSprite()).placeObject.a(context.getSprite().getDefineSprite().f);
        	context.putPlacedShape(context.getSprite(), null);
    	}
    }
}
