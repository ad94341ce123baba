/*
 * Holds an axial shading as pre-sampled colours plus an orientation flag, both filled in through
 * setters after construction; getShadingType lets callers tell it apart from other shading
 * patterns.
 */
package com.adobe.pdfjt.graphicsDOM.shading;

import com.adobe.pdfjt.graphicsDOM.ContentItem;
import com.adobe.pdfjt.graphicsDOM.GraphicsState;
import com.adobe.pdfjt.graphicsDOM.ShadingPattern;
import com.adobe.pdfjt.graphicsDOM.TextState;

import java.awt.Color;

/**
 * Axial (type 2) shading. The colours are sampled along the axis by the parser and kept in
 * colorValues; the vertical flag tells whether the axis runs mainly along y in device space.
 */
public class AxialShadingPattern<G extends GraphicsState, T extends TextState, C extends ContentItem<G>> extends
                    ShadingPattern<G, T, C> {

    /**
     * False until set, meaning the colours run along x.
     */
    private boolean isVertical = false;

    public AxialShadingPattern(G graphicsState, int index)
    {
        super(graphicsState, index);
    }

    public ShadingType
    getShadingType ()
    {
        return ShadingType.Axial;
    }

    /**
     * The array is stored and returned as given, not copied.
     */
    public Color [] getColorValues() {
        return this.colorValues;
    }

    public void setColorValues(Color [] colorValues) {
        // The caller keeps a live reference, so later changes to the array show up in this
        // pattern.
        this.colorValues = colorValues;
    }

    public boolean getIsVertical() {
        return this.isVertical;
    }

    public void setIsVertical(boolean isVertical) {
        // Readers of getColorValues need this flag to know which device axis the array runs along.
        this.isVertical = isVertical;
    }
}
