package com.adobe.pdfjt.graphicsDOM;

import com.adobe.fontengine.font.Matrix;
import com.adobe.fontengine.font.OutlineConsumer;
import com.adobe.pdfjt.core.types.ASMatrix;

import java.awt.geom.GeneralPath;

/**
 * Abstract class that is used to generate outline of glyphs being shown during text rendering
 */
public abstract class GlyphOutlineGenerator implements OutlineConsumer {
    /**
     * Set through setMatrix while the outline is built. absolutePath stays null until a subclass
     * assigns it, so getOutline returns null before then.
     */
    protected Matrix matrix;

    // Absolute path generated using the matrix provided above
    protected GeneralPath absolutePath;

    // ASMatrix for translating the glyph outlines to the correct location on the page
    protected ASMatrix textMatrix = null;

    public GlyphOutlineGenerator(ASMatrix textMatrix) {
        this.textMatrix = textMatrix;
    }

    /**
     * Nothing is done at the end of a glyph; the path stays as built.
     */
    @Override
    public void endchar() {
        // Really nothing to do here...
    }
    /**
     * Sets the matrix to use while building the glyph outline.
     *
     * @param matrix The matrix.
     */
    @Override
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    /**
     * @return The general path
     */
    public GeneralPath getOutline() {
        return absolutePath;
    }
}
