package com.adobe.pdfjt.graphicsDOM;

public abstract class AbstractContentItem <G extends GraphicsState> implements ContentItem<G> {

    private int id;
    private G gState;

    /**
     * The graphics state may be null; writeToDisplayArea then writes nothing.
     */
    public AbstractContentItem(G gState, int id) {
        this.id = 0;
        this.setGState(gState);
        this.id = id;
    }

    public G getGState() {
        return gState;
    }

    public void setGState(G gState) {
        this.gState = gState;
    }

    /**
     * Get Unique ID for each content item
     * @return The ID
     */
    public int getID() {
        return this.id;
    }

    /**
     * Writes the common state of a content item to the surface the display area points at
     *
     * @param context Document Context
     *
     */
    public void writeToDisplayArea(DocumentContext context) {
        // graphicsStateChanged is signalled only when a state exists, and before that state writes
        // itself.
        if (getGState() != null) {
            context.graphicsStateChanged();
            getGState().writeToDisplayArea(context);
        }
    }
}
