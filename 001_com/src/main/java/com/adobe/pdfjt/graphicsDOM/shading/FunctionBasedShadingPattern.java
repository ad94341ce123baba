/*
 * Holds a function-based shading's matrix and its color values; both setters keep the given arrays
 * by reference and the getters return them unchanged.
 */
package com.adobe.pdfjt.graphicsDOM.shading;

import com.adobe.pdfjt.graphicsDOM.ContentItem;
import com.adobe.pdfjt.graphicsDOM.GraphicsState;
import com.adobe.pdfjt.graphicsDOM.ShadingPattern;
import com.adobe.pdfjt.graphicsDOM.TextState;

import java.awt.Color;

public class FunctionBasedShadingPattern<G extends GraphicsState, T extends TextState, C extends ContentItem<G>>
    extends ShadingPattern<G, T, C>
{
    /**
     * No length check; null until setMatrix is called.
     */
    private double [] matrix2;

    public
    FunctionBasedShadingPattern (G graphicsState, int fillRule) {
        super(graphicsState, fillRule);
    }

    @Override
    public ShadingType
    getShadingType ()
    {
        return ShadingType.FunctionBased;
    }

    public double [] getMatrix ()
    {
        return this.matrix2;
    }

    public void setMatrix (double [] matrixValue)
    {
        this.matrix2 = matrixValue;
    }


    /**
     * Uses the inherited colorValues field, so unlike the Coons and radial types a set is seen by
     * a later get.
     */
    public Color [] getColorValues() {
        return this.colorValues;
    }

    public void setColorValues(Color [] colorValues) {
        this.colorValues = colorValues;
    }
}
