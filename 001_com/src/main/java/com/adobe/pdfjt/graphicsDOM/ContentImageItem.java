/*
 * Holds one image on a page: the image, an optional soft mask, an image-mask flag and a
 * transformation matrix. It derives the bounding box by sending the corners of the unit square
 * through that matrix. The box is computed on the first getBoundingBox call and then cached, so
 * the matrix must be set before that call; setting the matrix again leaves the cached box as it
 * was.
 */
package com.adobe.pdfjt.graphicsDOM;

import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.image.ARGBImage;

import java.awt.geom.Rectangle2D;

/**
 * Abstract class to represent an Image item.
 */
public abstract class ContentImageItem <G extends GraphicsState> extends AbstractContentItem <G> implements PrimitiveContentItem<G> {

    private boolean isImageMask;
    private ARGBImage image;
    private ARGBImage softMask;

    // Transformation matrix of the image, used to compute its bounding box from the unit square.
    private double[] transformationMatrix;
    /**
     * Cached result of getBoundingBox; null until the first call.
     */
    private Rectangle2D boundingBox;

    public ContentImageItem(G gState, int id) {
        super(gState, id);

        this.isImageMask = false;

        // Define an Image and Soft Mask reference
        this.image = null;
        this.softMask = null;

        this.boundingBox = null;
    }

    public boolean getIsImageMask() {
        return isImageMask;
    }

    public void setIsImageMask(boolean isImageMask) {
        this.isImageMask = isImageMask;
    }

    public ARGBImage getImage() {
        return image;
    }

    public void setImage(ARGBImage image) {
        this.image = image;
    }

    public ARGBImage getSoftMask() {
        return softMask;
    }

    public void setSoftMask(ARGBImage softMask) {
        this.softMask = softMask;
    }

    public void setTransformationMatrix(double[] matrix) {
        this.transformationMatrix = matrix;
    }

    public double[] getTransformationMatrix() {
        return this.transformationMatrix;
    }

    @Override
    public ContentType getType() {
        return ContentType.Image;
    }

    @Override
    public Rectangle2D getBoundingBox(DocumentContext context) {
        if (this.boundingBox != null) {
            return this.boundingBox;
        }
        
        ASMatrix matrix = new ASMatrix(this.transformationMatrix);
        // All four corners are mapped because rotation or skew can move any of them to an extreme;
        // for the matrix [0 1 -1 0 0 0], (1,0) goes to (0,1) and (0,1) goes to (-1,0).
        ASCoordinate a = new ASCoordinate(0.0, 0.0).transform(matrix);
        ASCoordinate b = new ASCoordinate(0.0, 1.0).transform(matrix);
        ASCoordinate c = new ASCoordinate(1.0, 0.0).transform(matrix);
        ASCoordinate d = new ASCoordinate(1.0, 1.0).transform(matrix);

        // The smallest and largest corner coordinates give the axis-aligned box; for that matrix
        // it is x -1, y 0, width 1, height 1.
        double checkX1 = Math.min(Math.min(a.x(), b.x()), Math.min(c.x(), d.x()));
        double checkY1 = Math.min(Math.min(a.y(), b.y()), Math.min(c.y(), d.y()));
        double checkWidth = Math.max(Math.max(a.x(), b.x()), Math.max(c.x(), d.x())) - checkX1;
        double checkHeight = Math.max(Math.max(a.y(), b.y()), Math.max(c.y(), d.y())) - checkY1;

        this.boundingBox = new Rectangle2D.Double(checkX1, checkY1, checkWidth, checkHeight);
        
        return this.boundingBox;
    }
}
