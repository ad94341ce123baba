package com.adobe.pdfjt.graphicsDOM;

/**
 * Define Factory Interface
 *
 * Creates the document specific entities.
 */
public interface FactoryInterface<G extends GraphicsState, T extends TextState, C extends ContentItem<G>, D extends DisplayArea<G, T, C>>  {
    /**
     * Creates a display area.
     *
     * @return The display area.
     */
    public D createDisplayArea(double[] bbox);

    /**
     * Creates content path item.
     *
     * @return The path.
     */
    public ContentPathItem<G> createContentPathItem(G state);

    // Create a Content Image Item from the gstate specified.
    public ContentImageItem<G> createContentImageItem(G state);

    // Create a Content text Item from the states specified.
    public ContentTextItem<T, G> createContentTextItem(G gState, T tState);

    /**
     * Unlike the item creators, the text state is made without a graphics state.
     */
    public T createTextState();

    /**
     * Creates graphics state.
     *
     * @return The state.
     */
    public G createGraphicsState();

    /**
     * XObjects and patterns take the same type parameters as a DisplayArea, since each holds
     * content items of its own.
     */
    public XObject<G, T, C>  createXObject(G state);

    public TilingPattern<G, T, C> createTilingPattern(G state);

    /**
     * The shading type is fixed when the pattern is created.
     */
    public ShadingPattern<G, T, C>  createShadingPattern(G state, ShadingPattern.ShadingType shadingType);

    /**
     * Get the current ID state
     *
     * @return the current state of the Unique ID generation system
     */
    public int getCurrentID();
}
