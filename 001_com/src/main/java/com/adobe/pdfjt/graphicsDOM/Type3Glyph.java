/*
 * Holds a Type 3 glyph as the content items its character procedure draws and works out the area
 * they cover. getBoundingBox walks the item list through union, which recurses into display areas,
 * merges the boxes of drawn items and keeps the first non-null answer for later calls.
 */
package com.adobe.pdfjt.graphicsDOM;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * A glyph of a Type 3 font. Its shape is not an outline from a font program but the content items
 * produced by the glyph's character procedure.
 *
 * @param <G> the graphics state type
 * @param <C> the content item type
 */
public class Type3Glyph<G extends GraphicsState, C extends ContentItem<G>> extends Glyph
{
    private final ContentItemsList<G, C> outline;

    /**
     * Null until the first getBoundingBox call, then kept for the life of the glyph.
     */
    private Rectangle2D boundingBox;

    /**
     * @param outline the content items drawn by the glyph's character procedure
     * @param id the unique ID of the glyph
     */
    public Type3Glyph(ContentItemsList<G, C> outline, int id)
    {
        super();
        this.outline = outline;
        // The superclass constructor takes no ID, so the inherited id field is set after it.
        this.id = id;
    }

    /**
     * Returns the content items that make up the glyph.
     */
    public ContentItemsList<G, C> getOutline()
    {
        return this.outline;
    }

    /**
     * Returns the union of the bounding boxes of the drawn items in the glyph, descending into
     * nested display areas. Items of zero size are left out. Returns null when nothing is drawn.
     */
    public Rectangle2D getBoundingBox(DocumentContext context)
    {
        // Only a non-null union fills the cache, so a glyph that draws nothing is walked again on
        // every call; once filled, later contexts are ignored.
        if (this.boundingBox == null && this.outline != null)
            this.boundingBox = union(this.outline.iterator(), context);
        return this.boundingBox;
    }

    private static Rectangle2D union(Iterator<?> items, DocumentContext context)
    {
        Rectangle2D result = null;
        while (items.hasNext())
        {
            Object item = items.next();
            Rectangle2D box = null;
            if (item instanceof PrimitiveContentItem)
            {
                box = ((PrimitiveContentItem<?>) item).getBoundingBox(context);
            }
            else if (item instanceof DisplayArea)
            {
                ContentItemsList<?, ?> nested = ((DisplayArea<?, ?, ?>) item).getContentItems();
                if (nested != null)
                    box = union(nested.iterator(), context);
            }
            // Zero width or height drops the box, so a horizontal rule of height 0 cannot stretch
            // the union.
            if (box == null || box.getWidth() == 0 || box.getHeight() == 0)
                continue;
            if (result == null)
                result = (Rectangle2D) box.clone();
            else
                result.add(box);
        }
        return result;
    }
}
