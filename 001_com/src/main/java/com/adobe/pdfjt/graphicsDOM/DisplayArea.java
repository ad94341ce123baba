package com.adobe.pdfjt.graphicsDOM;

/**
 * Generic Display Area, independent of page or xobject
 *
 * This interface supports both the page display area and an xobject.
 * This is because we have the same structure of each.  An xobject
 * is a smaller display area which exists in page space in some manner.
 * Generally, each xobject is a new display area since it will
 * have its own content and bbox.
 *
 * @param <G> Object of derived graphics state class
 */
public interface DisplayArea<G extends GraphicsState, T extends TextState, C extends ContentItem<G>> {
    /**
     * Get Content Items
     *
     * @return List of all Content Items for this DisplayArea
     */
    public ContentItemsList<G, C> getContentItems();

    /**
     * Set Content Items
     *
     * @param items The desired content items.
     */
    public void setContentItems(ContentItemsList<G, C> items);

    /**
     * Get bBox
     *
     * @return the bbox defining this display area
     */
    public double[] getBBox();

    /**
     * Set bBox
     *
     * @param box The desired bbox.
     */
    public void setBBox(double[] box);

    /**
     * Get the full rotation of the page or xobject.
     *
     * This includes any matrix which is present for any of the displayed content itself.
     *
     * @return The compound rotation.
     */
    public double getDisplayRotation();

    /**
     * Set the compound rotation of the page or xobject
     *
     * @param rotation Total rotation of the display area.
     */
    public void setDisplayRotation(double rotation);
}
