/*
 * Places one image from the page content into the context's current SWF sprite. writeToDisplayArea
 * first hands the context to the base item and then takes the image's bounding box from its
 * transformation matrix. It wraps the bitmap in a shape of that size and builds a Matrix from the
 * box, the context height and the skew and sign of the transformation before placing the shape.
 * The image and soft mask are closed as soon as the bitmap tag is built.
 */
package com.adobe.pdfjt.services.swf;

import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.graphicsDOM.ContentImageItem;
import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.utils.GraphicsUtils;
import com.adobe.pdfjt.image.ARGBImage;
import com.adobe.pdfjt.services.swf.exceptions.SWFRuntimeException;
import com.adobe.pdfjt.services.swf.utils.ImageHelper;
import com.adobe.pdfjt.services.swf.utils.SWFUtils;

import flash.swf.tags.DefineBits;
import flash.swf.tags.DefineShape;
import flash.swf.types.Matrix;

import java.io.IOException;

class SWFImageItem extends ContentImageItem<ClipGraphicsState> implements SWFContentItem {
    private double originX;
    private double originY;
    private double boundsWidth;
    private double boundsHeight;

    SWFImageItem(ClipGraphicsState gState, int id) {
        super(gState, id);
    }

    /**
     * Takes origin x, origin y, width and height from the four entries of getImageBBox. This must
     * run before createImageShape, which sizes the shape from these fields.
     */
    private void updateImageBBox() {
        double[] bbox = SWFUtils.getImageBBox(getTransformationMatrix());
        originX = bbox[0];
        originY = bbox[1];

        boundsWidth = bbox[2];
        boundsHeight = bbox[3];
    }

    @Override
    public void writeToDisplayArea(DocumentContext context) {
        super.writeToDisplayArea(context);
        updateImageBBox();

        DefineShape defineShape = createImageShape();

        Matrix matrix = new Matrix();
        matrix.g = flash.swf.m.a(originX);
        // h is measured down from the top: context height minus origin y minus box height. A
        // 200-high image at y 100 on a 792-high area gives 492 before conversion.
        matrix.h = flash.swf.m.a(((SWFContext) context).getHeight() - originY - boundsHeight);

        double[] clipMatrixArr = getTransformationMatrix();
        // Nonzero entry 1 or 2 means skew. The shear factors are the ratio of entry 1 to entry 0
        // and the ratio of entry 2 to entry 3, negated by the skew signs and placed between two
        // half-turn rotations.
        if(clipMatrixArr[1] != 0 || clipMatrixArr[2] != 0) {
            double angle = Math.PI;
            int sx = clipMatrixArr[1] < 0 ? -1 : 1;
            int sy = clipMatrixArr[2] < 0 ? -1 : 1;

            ASMatrix turnMatrix = new ASMatrix(Math.cos(angle), Math.sin(angle), -1 * Math.sin(angle), Math.cos(angle), 0, 0);
            ASMatrix rotateMatrix = new ASMatrix(1, -sx * Math.abs(clipMatrixArr[1] / clipMatrixArr[0]), -sy * Math.abs(clipMatrixArr[2] / clipMatrixArr[3]), 1,
                    0, 0);
            ASMatrix returnMatrix = new ASMatrix(Math.cos(angle), Math.sin(angle), -1 * Math.sin(angle), Math.cos(angle), 0, 0);
            ASMatrix transformation = turnMatrix.concat(rotateMatrix).concat(returnMatrix);

            matrix.b(transformation.geta(), transformation.getd());
            matrix.a(transformation.getb(), transformation.getc());

            // g, which started from originX, moves by box height times the ratio of entry 2 to
            // entry 3, in the direction of sy.
            matrix.g += flash.swf.m.a(sy * boundsHeight * Math.abs(clipMatrixArr[2] / clipMatrixArr[3]));
        }
        // A negative entry 0 or 3 means mirroring. The signs scale b and c when flag a is set, or
        // go to b otherwise. For entry 0 = -2, entry 3 = 1 and box height 50, g grows by 50 times
        // 2, that is 100.
        if (clipMatrixArr[0] < 0 || clipMatrixArr[3] < 0) {
            int sx = clipMatrixArr[0] < 0 ? -1 : 1;
            int sy = clipMatrixArr[3] < 0 ? -1 : 1;

            if (matrix.a) {
                matrix.b *= sx;
                matrix.c *= sy;
            } else {
                matrix.b(sx, sy);
            }

            if (sx < 0) {
                matrix.g += flash.swf.m.a(boundsHeight * Math.abs(clipMatrixArr[0] / clipMatrixArr[3]));
            }
            if (sy < 0) {
                matrix.h += flash.swf.m.a(boundsHeight);
            }
        }

        SWFUtils.placeObject(defineShape, matrix, ((SWFContext) context).getSprite());
    }

    private DefineShape createImageShape() {
        return ImageHelper.createShapeForImage(createDefineBits(), boundsWidth, boundsHeight);
    }

    /**
     * Throws SWFRuntimeException when there is no image. Otherwise it builds the bitmap tag with
     * the image-mask flag and the fill color at non-stroke alpha, packed as ARGB. The nested
     * finally blocks close the mask even if closing the image throws, and an IOException is
     * rethrown wrapped in SWFRuntimeException.
     */
    private DefineBits createDefineBits() {
        try {
            ARGBImage srcImage = getImage();
            ARGBImage srcMask = getSoftMask();
            if (srcImage == null) {
                throw new SWFRuntimeException("MissingSourceAttribute");
            }
            try {
                return ImageHelper.createDefineBits(srcImage, srcMask, getIsImageMask(),
                        GraphicsUtils.toARGB(getGState().getFillColorValues(), getGState().getNonStrokeAlpha()));
            } finally {
                try {
                    if (srcImage != null)
                        srcImage.close();
                } finally {
                    if (srcMask != null)
                        srcMask.close();
                }
            }
        } catch (IOException e) {
            throw new SWFRuntimeException(e);
        }
    }
}
