/*
 * Creates the SWF-side graphics states, text states, content items, XObjects, tiling patterns and
 * display areas. Items, XObjects and tiling patterns draw their ids from the single counter
 * nextId, which grows by one on each such creation, so ids differ within one factory instance. The
 * create methods fulfil the raw FactoryInterface by casting generic states to ClipGraphicsState or
 * EmptyTextState and delegating to the typed new methods. Shading patterns are never produced.
 */
package com.adobe.pdfjt.services.swf;

import com.adobe.pdfjt.graphicsDOM.ContentImageItem;
import com.adobe.pdfjt.graphicsDOM.ContentPathItem;
import com.adobe.pdfjt.graphicsDOM.ContentTextItem;
import com.adobe.pdfjt.graphicsDOM.DisplayArea;
import com.adobe.pdfjt.graphicsDOM.FactoryInterface;
import com.adobe.pdfjt.graphicsDOM.GraphicsState;
import com.adobe.pdfjt.graphicsDOM.ShadingPattern;
import com.adobe.pdfjt.graphicsDOM.TextState;
import com.adobe.pdfjt.graphicsDOM.TilingPattern;
import com.adobe.pdfjt.graphicsDOM.XObject;

/* SWFFactory
 */
class SWFFactory implements FactoryInterface
{

    private int nextId = 0;

    public int getCurrentID()
    {
        // Despite its name, each call uses up an id: with nextId at 5 it returns 5, and the next
        // created item gets 6.
        return nextId++;
    }

    public SWFImageItem newImageItem(ClipGraphicsState currentGraphicsState) {
        return new SWFImageItem(currentGraphicsState, nextId++);
    }

    public SWFPathItem newPathItem(ClipGraphicsState currentGraphicsState) {
        return new SWFPathItem(currentGraphicsState, nextId++);
    }

    public SWFTextItem newTextItem(ClipGraphicsState currentGraphicsState,
            EmptyTextState currentTextState) {
        return new SWFTextItem(currentGraphicsState, currentTextState, nextId++);
    }

    //display area
    public SWFDisplayArea newDisplayArea(double[] bbox) {
        // Display areas take no id from the counter.
        return new SWFDisplayArea(bbox);
    }

    public ClipGraphicsState newGraphicsState() {
        return new ClipGraphicsState();
    }

    public EmptyTextState newTextState() {
        return new EmptyTextState();
    }

    public XObject<ClipGraphicsState, EmptyTextState, SWFContentItem> newXObject(ClipGraphicsState parentGraphicsState) {
        return new SwfXObject(parentGraphicsState, nextId++);
    }

    public TilingPattern<ClipGraphicsState, EmptyTextState, SWFContentItem>
               newTilingPattern(ClipGraphicsState parentGraphicsState) {
        return new SwfTilingPattern(parentGraphicsState, nextId++);
    }

    /* shading patterns are not supported */
    public ShadingPattern<ClipGraphicsState, EmptyTextState, SWFContentItem>
               newShadingPattern(ClipGraphicsState parentGraphicsState, ShadingPattern.ShadingType shadingType) {
        // Returns null for every shading type.
        return null;
    }

    public ShadingPattern createShadingPattern(GraphicsState parentGraphicsState, ShadingPattern.ShadingType shadingType) {
        // The casts here and below throw ClassCastException when given a state that is not of the
        // SWF-side types.
        return newShadingPattern((ClipGraphicsState)parentGraphicsState, shadingType);
    }

    public TilingPattern createTilingPattern(GraphicsState parentGraphicsState) {
        return newTilingPattern((ClipGraphicsState)parentGraphicsState);
    }

    public XObject createXObject(GraphicsState parentGraphicsState) {
        return newXObject((ClipGraphicsState)parentGraphicsState);
    }

    public GraphicsState createGraphicsState() {
        return newGraphicsState();
    }

    public TextState createTextState() {
        return newTextState();
    }

    public ContentTextItem createContentTextItem(GraphicsState currentGraphicsState, TextState currentTextState) {
        return newTextItem((ClipGraphicsState)currentGraphicsState, (EmptyTextState)currentTextState);
    }

    public ContentImageItem createContentImageItem(GraphicsState currentGraphicsState) {
        return newImageItem((ClipGraphicsState)currentGraphicsState);
    }

    public ContentPathItem createContentPathItem(GraphicsState currentGraphicsState) {
        return newPathItem((ClipGraphicsState)currentGraphicsState);
    }

    public DisplayArea createDisplayArea(double[] bbox) {
        return newDisplayArea(bbox);
    }
}
