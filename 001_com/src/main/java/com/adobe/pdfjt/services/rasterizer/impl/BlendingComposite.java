/*
 * Carries a PDF blend mode and a constant alpha for Java2D drawing. Each context it creates reads
 * both values back through the getters, and the per-pixel work happens in that context.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.pdfjt.graphicsDOM.GraphicsState;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

/**
 * Implements the {@link Composite} interface for
 * different PDF blending modes.
 * <p>
 * It delegates the per-pixel blending
 * to a {@link Blender}.
 * </p>
 */
class BlendingComposite implements Composite {

    private float alpha;

    private GraphicsState.BlendingMode blendingMode;

    public BlendingComposite (GraphicsState.BlendingMode p_blendingMode, float p_alpha) {
        blendingMode = p_blendingMode;
        alpha = p_alpha;
    }

    /**
     * The colour models and hints are ignored, and every call returns a new context bound to this
     * composite.
     */
    @Override
    public CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints p_hints) {
        return new BlendingCompositeContext(this);
    }

    public float getAlpha() {
        return alpha;
    }

    public GraphicsState.BlendingMode getBlendingMode() {
        return blendingMode;
    }

    /**
     * Two composites are equal when the mode is the same constant and the alpha values compare
     * equal with ==.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BlendingComposite)) {
            return false;
        }

        BlendingComposite that = (BlendingComposite)obj;
        return this.blendingMode == that.blendingMode && this.alpha == that.alpha;
    }
}
