/*
 * Creates the dumper's display areas, states, content items, XObjects and tiling patterns for the
 * parser. One counter gives each content item, XObject and tiling pattern the next element id,
 * starting at 0. States and display areas take no id. getCurrentID reports the counter, which is
 * the id the next object will get.
 */
package com.peldevo.pdf.dumper;

import com.adobe.pdfjt.graphicsDOM.ContentImageItem;
import com.adobe.pdfjt.graphicsDOM.ContentPathItem;
import com.adobe.pdfjt.graphicsDOM.ContentTextItem;
import com.adobe.pdfjt.graphicsDOM.FactoryInterface;
import com.adobe.pdfjt.graphicsDOM.ShadingPattern;
import com.adobe.pdfjt.graphicsDOM.TilingPattern;
import com.adobe.pdfjt.graphicsDOM.XObject;

public class DumperFactory implements
        FactoryInterface<DumperGraphicsState, DumperTextState, DumperContentItem, DumperDisplayArea> {

    private int idCounter;

    @Override
    public DumperDisplayArea createDisplayArea(final double[] bbox) {
        return new DumperDisplayArea(bbox);
    }

    @Override
    public ContentPathItem<DumperGraphicsState> createContentPathItem(
            final DumperGraphicsState gstate) {
        // The post-increment hands out the current value and then advances the counter; after a
        // path, an image and a text item get ids 0, 1 and 2, getCurrentID returns 3.
        return new DumperContentPathItem(gstate, idCounter++);
    }

    @Override
    public ContentImageItem<DumperGraphicsState> createContentImageItem(
            final DumperGraphicsState gstate) {
        return new DumperContentImageItem(gstate, idCounter++);
    }

    @Override
    public ContentTextItem<DumperTextState, DumperGraphicsState> createContentTextItem(
            final DumperGraphicsState graphicsState, final DumperTextState textState) {
        return new DumperContentTextItem(graphicsState, textState, idCounter++);
    }

    @Override
    public DumperTextState createTextState() {
        return new DumperTextState();
    }

    @Override
    public DumperGraphicsState createGraphicsState() {
        return new DumperGraphicsState();
    }

    @Override
    public XObject<DumperGraphicsState, DumperTextState, DumperContentItem> createXObject(
            final DumperGraphicsState gstate) {
        // XObjects and tiling patterns draw from the same counter as content items, so their ids
        // interleave with the items' ids.
        return new DumperXObject(gstate, idCounter++);
    }

    @Override
    public TilingPattern<DumperGraphicsState, DumperTextState, DumperContentItem> createTilingPattern(
            final DumperGraphicsState gstate) {
        return new DumperTilingPattern(gstate, idCounter++);
    }

    @Override
    public ShadingPattern<DumperGraphicsState, DumperTextState, DumperContentItem> createShadingPattern(
            final DumperGraphicsState gstate, final ShadingPattern.ShadingType shadingType) {
        return null;
    }

    @Override
    public int getCurrentID() {
        // This is the next id to be handed out, not the last one used.
        return idCounter;
    }

}
