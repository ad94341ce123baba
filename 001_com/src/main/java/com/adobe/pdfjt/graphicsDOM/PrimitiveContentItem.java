package com.adobe.pdfjt.graphicsDOM;

import java.awt.geom.Rectangle2D;

/**
 * A content item that is drawn directly (text, path or image), as opposed to a group that only
 * holds other items. Such an item can report the area it covers on the page.
 */
public interface PrimitiveContentItem<G extends GraphicsState> extends ContentItem<G>
{
    /**
     * Returns the bounding box of the item in page space.
     *
     * @param context the document context used to resolve fonts and other resources
     * @return the bounding box
     */
    public Rectangle2D getBoundingBox(DocumentContext context);
}
