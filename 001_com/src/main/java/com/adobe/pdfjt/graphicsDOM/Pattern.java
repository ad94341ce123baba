/*
 * Gives tiling and shading patterns a common base that adds only the type parameters to
 * AbstractContentItem; the graphics state and ID pass straight through to it.
 */
package com.adobe.pdfjt.graphicsDOM;

/**
 * Base of the tiling and shading patterns. A pattern is a content item of its own, holding the
 * graphics state in force when it was created and a unique ID.
 *
 * @param <G> the graphics state type
 * @param <T> the text state type
 * @param <C> the content item type
 */
public abstract class Pattern<G extends GraphicsState, T extends TextState, C extends ContentItem<G>>
        extends AbstractContentItem<G>
{
    /**
     * @param gs the graphics state of the pattern
     * @param id the unique ID of the pattern as a content item
     */
    public Pattern(G gs, int id)
    {
        super(gs, id);
    }
}
