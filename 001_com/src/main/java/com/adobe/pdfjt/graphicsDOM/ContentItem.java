package com.adobe.pdfjt.graphicsDOM;

/**
 * Interface for any element which can appear in the displayed page
 *
 * This interface simply includes a few methods which each of the items on the page must have.
 */
public interface ContentItem <G extends GraphicsState> {
    /**
     * Get Unique ID for each content item
     * @return The ID.
     */
    public int getID();

    /**
     * Get the type of the content item
     *
     * This is used by importers so they know what type to use when casting the item and should not be used for other
     * purposes.
     *
     * @return The type.
     */
    public ContentType getType();
}
