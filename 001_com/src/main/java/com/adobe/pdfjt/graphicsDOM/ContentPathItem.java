/*
 * Holds one path on a page with its painting mode, an optional transformation matrix and a shading
 * flag, and computes its bounding box. getBoundingBox pads the path's own bounds by an amount
 * taken from the graphics state's line width and miter limit. It then maps the padded box through
 * the matrix and caches the result. setPath clears that cache but setTransformationMatrix does
 * not, so the matrix should be in place before the first call.
 */
package com.adobe.pdfjt.graphicsDOM;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASRectangle;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Abstract class which represents a Path item
 */
public abstract class ContentPathItem <G extends GraphicsState> extends AbstractContentItem <G> implements PrimitiveContentItem<G> {

    private GeneralPath path;
    private PathPainting pathPaintingType;

    // Transformation matrix applied to the padded path bounds when computing the bounding box
    private ASMatrix transformationMatrix;

    private Rectangle2D boundingBox;

    // Indicates whether a shading input has been painted.
    private boolean shadingPresent;

    public ContentPathItem(G gState, int id) {
        super(gState, id);

        this.transformationMatrix = null;
        this.boundingBox = null;
        this.shadingPresent = false;
    }

    public GeneralPath getPath() {
        return this.path;
    }

    public PathPainting getPathPaintingType() {
        return this.pathPaintingType;
    }

    public void setPath(GeneralPath path, PathPainting pathPainting){
        this.path = path;
        this.pathPaintingType = pathPainting;
        // The old box was computed from the previous path, so it is dropped and rebuilt on the
        // next getBoundingBox call.
        this.boundingBox = null;
    }

    @Override
    public ContentType getType() {
        return ContentType.Path;
    }

    public void setTransformationMatrix(ASMatrix transformationMatrix) {
        this.transformationMatrix = transformationMatrix;
    }

    public ASMatrix getTransformationMatrix() {
        return this.transformationMatrix;
    }

    /**
     * Computes the bounding box of the path, padded for stroking and transformed by the
     * transformation matrix.
     *
     * @param context Rendering context.
     *
     * @return The information in rect form.
     */
    @Override
    public Rectangle2D getBoundingBox(DocumentContext context) {
        if (this.boundingBox != null) {
            return this.boundingBox;
        }

        // Requires the path, its painting type and the graphics state to be set; the rectangle
        // returned by getBounds2D is later refilled with the final box and cached.
        final java.awt.geom.Rectangle2D bounds = this.path.getBounds2D();

        double strokeWidth = getGState().getLineWidth();
        double miterLimit = getGState().getMiterLimit();
        double padding;
        // A stroke of width 2 with miter limit 10 pads by 2*10/4 = 5; with a limit of 1 or less it
        // pads by 0.5*2*sqrt(2), about 1.41; fills and zero-width strokes pad by 0.25.
        if (getPathPaintingType().isStroke() && strokeWidth > 0) {
            if(miterLimit > 1.0) {
                padding = (strokeWidth * miterLimit) / 4;
            }
            else {
                padding = 0.5 * strokeWidth * Math.sqrt(2.0);
            }
        }
        else {
            padding = 0.25;
        }

        ASRectangle boundingBox = new ASRectangle(bounds.getMinX() - padding,
                                                  bounds.getMinY() - padding,
                                                  bounds.getMaxX() + padding,
                                                  bounds.getMaxY() + padding);

        // The checked exceptions thrown by transform are wrapped in PDFRuntimeException, so
        // callers see only unchecked failures.
        try {
            boundingBox = boundingBox.transform(transformationMatrix).normalized();
        } catch (PDFInvalidDocumentException pide) {
            throw new PDFRuntimeException(pide);
        } catch (PDFIOException pioe) {
            throw new PDFRuntimeException(pioe);
        } catch (PDFSecurityException pse) {
            throw new PDFRuntimeException(pse);
        }
        
        // The normalized rectangle's left and bottom become the x and y of the returned box.
        bounds.setRect(boundingBox.left(), boundingBox.bottom(), boundingBox.width(), boundingBox.height());
       
        this.boundingBox = bounds;
        
        return this.boundingBox;
    }

    public boolean getIsShadingPresent() {
        return this.shadingPresent;
    }

    public void setIsShadingPresent(boolean shadingPresent) {
        this.shadingPresent = shadingPresent;
    }
}
