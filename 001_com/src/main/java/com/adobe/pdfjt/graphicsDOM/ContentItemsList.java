package com.adobe.pdfjt.graphicsDOM;

import java.util.Iterator;

/**
 * Generic interface to items and their access when different from a normal list of items.
 */
public interface ContentItemsList <G extends GraphicsState, C extends ContentItem<G>> extends Iterable<C> {
    /**
     * Add item to available collection
     *
     * Please note that type checks and correct order are not performed on the item, the user has to ensure correctness
     */
    public void add(C item);

    /**
     * Get item of specified sequence number
     *
     * This function does no validation of the index.
     *
     * @param sequenceNumber The index.
     *
     * @return The item
     */
    public C get(int sequenceNumber);

    /**
     * Get iterator for accessing content items.
     *
     * @return The iterator.
     */
    public Iterator<C> iterator();
}
