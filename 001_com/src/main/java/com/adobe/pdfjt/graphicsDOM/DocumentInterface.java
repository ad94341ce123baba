package com.adobe.pdfjt.graphicsDOM;

import java.util.List;

/**
 * Document Interface
 *
 * This defines the most minimal interface which most elements in the DOM will have
 */
public interface DocumentInterface<G extends GraphicsState, T extends TextState, C extends ContentItem<G>, D extends DisplayArea<G, T, C>> {

    /**
     * Return list of DisplayAreas with the one having at index 0 the being the first displayed page
     * @return Collection of the DisplayAreas in any order, generally page order
     */
    public List<D> getDisplayAreaList();

    /**
     * Set list of DisplayAreas with the one having at index 0 the being the first displayed page
     * @param displayAreas The list of display areas.
     */
    public void setDisplayAreaList(List<D> displayAreas);

    /**
     * Get Metadata for the document
     * @return Metadata object containing document specific data
     */
    public MetaData getMetadata();

    /**
     * Set metadata for the document
     *
     * @param metadata The desired metadata for this document.
     */
    public void setMetadata(MetaData metadata);

    /**
     * Get factory to create document specific entities
     * @return Value of the factory
     */
    public FactoryInterface<G, T, C, D> getFactory();
}
