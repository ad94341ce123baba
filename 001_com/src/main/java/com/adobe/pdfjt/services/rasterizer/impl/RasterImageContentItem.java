/*
 * Draws one PDF image onto the rasterizer's Graphics2D, either as a stencil image mask painted
 * with a shading or the fill colour, or as ordinary pixel bands that may be combined with a soft
 * mask. writeToDisplayArea drives the work. It asks the optional callback manager whether to
 * proceed, installs an overprint composite if the blending mode needs one, and builds the
 * PDF-to-raster transform before choosing the mask path or the band path. In the band path, each
 * BufferedImage band is drawn with a transform widened to at least a device pixel. The soft mask
 * alpha is copied in row by row while a shared MaskRowCursor tracks the position in the mask
 * bands, and the transform is moved down by each band's height. The mask path decodes one-bit rows
 * through ImageMaskReader into memory-bounded bands, and each band drawn on either path is
 * reported to the callback manager unless the context is a RasterFlaggedDocumentContext.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.internal.io.stream.BitInputStream;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.graphicsDOM.ContentImageItem;
import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.GraphicsState;
import com.adobe.pdfjt.graphicsDOM.ShadingPattern;
import com.adobe.pdfjt.graphicsDOM.TilingPattern;
import com.adobe.pdfjt.graphicsDOM.utils.GraphicsUtils;
import com.adobe.pdfjt.image.ARGBImage;
import com.adobe.pdfjt.image.ImageResamplingMethod;
import com.adobe.pdfjt.services.rasterizer.RasterCallBackInterface;
import com.adobe.pdfjt.services.rasterizer.RasterizationOptions;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.util.Iterator;

/**
 * A content item whose display-area output is the raster drawing of its image; the gstate supplies
 * the blending mode, fill colour, alpha and the named fill patterns that are consulted while
 * drawing.
 */
class RasterImageContentItem
    extends ContentImageItem<RasterGraphicsState>
    implements RasterContentItem
{                                
    /**
     * Mutable holder for the soft-mask row where the next image band starts; one instance is
     * created per writeToDisplayArea call and passed to every applySoftMask call, so the mask
     * position survives from one band to the next.
     */
    private static class MaskRowCursor
    {
        /**
         * Row index inside the current soft-mask band; applySoftMask leaves it one past the last
         * row it used.
         */
        int rowOffset;
    }

    private static int instanceCounter = 0;

    public RasterImageContentItem(RasterGraphicsState gstate,
                                  int zOrder)
    {
        super(gstate, zOrder);
    }

    /**
     * Any exception raised while drawing is routed to rootContext.handleError rather than thrown.
     * The inner finally closes the soft mask and then the image, even after an early return. The
     * outer finally restores the composite and records timing.
     */
    @Override
    public void writeToDisplayArea(DocumentContext dc)
    {
        RasterDocumentContext rootContext = (RasterDocumentContext) dc;
        RasterPerformanceObserver perfObs = null;
        BufferedImage destinationImage = null;
        Graphics2D g2d = null;
        BufferedImage rimage = null;    
        ARGBImage image = null;
        ARGBImage softMask = null;
        AffineTransform transform = null;
        BlendingComposite bc = null;
        try
        {
            try
            {
                // Both images are fetched before anything else so the inner finally can close
                // whatever was obtained.
                image = getImage();
                softMask = getSoftMask();
                
                RasterizationOptions options = rootContext.getOptions();
                if (options != null &&
                    options.getCallBackManager() != null)
                {
                    // A callback that returns false vetoes drawing; this return happens before the
                    // performance observer exists, so no timing is recorded, but the inner finally
                    // still closes both images.
                    if (!options.getCallBackManager().processImage(rootContext.getGraphics2d(),
                                                                   this))
                    {
                        return;
                    }
                }
                
                perfObs = new RasterPerformanceObserver();
                perfObs.startTiming();

                g2d = rootContext.getGraphics2d();
                double pageHeight = rootContext.getPageHeight();

                GraphicsState.BlendingMode bm = getGState().getBlendingMode();
                // Only the two overprint modes install a BlendingComposite; other modes keep the
                // current composite, and bc stays null so the outer finally does not reset it.
                if (bm.equals(GraphicsState.BlendingMode.OVERPRINTDst))
                {
                    bc = new BlendingComposite(GraphicsState.BlendingMode.OVERPRINTDst,
                                               1.0f);
                }
                else if (bm.equals(GraphicsState.BlendingMode.OVERPRINTSrc))
                {
                    bc = new BlendingComposite(GraphicsState.BlendingMode.OVERPRINTSrc,
                                               1.0f);
                }
                if (bc != null)
                {
                    g2d.setComposite(bc);
                }

                double scaleX = 1.0D;
                double scaleY = 1.0D;
                // Without scaling both factors stay at 1.0, so the raster transform depends only
                // on the image matrix, image size and page height.
                if(rootContext.isScale())
                {
                    scaleX = rootContext.getWidthScalingFactor();
                    scaleY = rootContext.getHeightScalingFactor();
                }

                // The base item's own writeToDisplayArea runs first, before any pixels are drawn
                // here.
                super.writeToDisplayArea(dc);

                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();

                //Calculate the Raster Transform
                double[] transformationMatrix = this.getTransformationMatrix();
                // The returned transform is advanced in place by translate calls further down as
                // image bands or mask bands are drawn.
                transform =
                    GraphicsUtils.pdfToRasterTransform(transformationMatrix,
                                                       scaleX,
                                                       scaleY,
                                                       imageWidth,
                                                       imageHeight,
                                                       pageHeight,
                                                       dc instanceof RasterFlaggedDocumentContext,
                                                       g2d);

                Color[] colors = null;

                // check if Image Mask.
                boolean isImageMask = this.getIsImageMask();
                // Image masks are stencils: a loaded fill shading pattern takes priority,
                // otherwise the mask is painted in the fill colour; either way the method returns
                // without reaching the band drawing below.
                if(isImageMask)
                {
                    //Check image pattern fill if not apply current
                    //Pattern fill (Tilling or Shading)
                    ShadingPattern shadingPattern =
                        this.getGState().getLoadedShadingPatterns()
                                                           .get(getGState().getFillShadingPatternName());
                    if(shadingPattern != null)
                    {       
                        // Only the translation part of the image matrix places the shading, cast
                        // to int, so for example 12.7 becomes 12.
                        int transformX = (int)transformationMatrix[4];
                        int transformY = (int)transformationMatrix[5];
                        
                        if (shadingPattern instanceof RasterCoonsPatchShading)
                        {
                            RasterCoonsPatchShading coonsPatchShading =
                            (RasterCoonsPatchShading)shadingPattern;
                            ASMatrix coonsMatrix =
                                new ASMatrix(transformationMatrix);
                            // Coons patch shadings receive the full image matrix as an ASMatrix
                            // before painting.
                            coonsPatchShading.setMatrix2(coonsMatrix);                    
                        }
                        
                        // Passed to each shading painter to select its non-transparent mode; it is
                        // true whenever the gstate has a fill shading pattern name.
                        boolean nonTransparent =
                            getGState().getFillShadingPatternName() != null;
                        switch(shadingPattern.getShadingType())
                        {
                            case FunctionBased:
                            {
                                RasterFunctionBasedShading shading =
                                    (RasterFunctionBasedShading)shadingPattern;
                                g2d = shading.fillColorGrid(imageHeight,
                                                            imageWidth,
                                                            g2d,
                                                            nonTransparent);
                                break;
                            }
                            case Axial: 
                            {
                                RasterAxialShadingPattern shading =
                                    (RasterAxialShadingPattern) shadingPattern;
                       
                                // Vertical axial shadings are painted in steps over an area
                                // enlarged by the translation, so the painted region reaches the
                                // image's offset position, and the method returns at once.
                                if(shading.getIsVertical())
                                {
                                    g2d = shading.paintStepped(imageHeight + transformY,
                                                               imageWidth + transformX,
                                                               g2d,
                                                               nonTransparent);
                                    return;
                                }
                                else
                                {
                                    colors = shading.getColorValues();
                                    if(colors != null && colors.length > 1)
                                    {
                                        // The gradient runs from the first colour at transformY to
                                        // the last colour imageHeight below it, and it repeats
                                        // beyond those points because the final argument is true;
                                        // at least two colours are required.
                                        Color c1 = colors[colors.length - 1];
                                        Color c2 = colors[0];
                                        g2d.setPaint(new GradientPaint(transformX,
                                                                       transformY,
                                                                       c2,
                                                                       transformX,
                                                                       transformY + imageHeight,
                                                                       c1,
                                                                       true));
                                    }
                                }
                                break;
                            }
                            case Radial:
                            {
                                RasterRadialShading shading =
                                    (RasterRadialShading)shadingPattern;
                                // Radial shading is post-processed with an identity transform and
                                // the page height cast to int, using the same pixel offsets as the
                                // other shading types.
                                shading.postProcessing(imageHeight,
                                                       imageWidth,
                                                       g2d,
                                                       null,
                                                       new AffineTransform(1.0f,
                                                                           0.0f,
                                                                           0.0f,
                                                                           1.0f,
                                                                           0.0f,
                                                                           0.0f),
                                                       transformX,
                                                       transformY,
                                                       (int)pageHeight,
                                                       nonTransparent);
                                break;
                            }
                        }
                        return;
                    }
                    else
                    {
                        TilingPattern tilingPattern = 
                            this.getGState().getLoadedTilingPatterns().get(getGState().getFillTilingPatternName());

                        // When a tiling pattern is loaded under the fill name and exceptionMode is
                        // on, the thrown exception is caught by the outer catch and handed to
                        // handleError.
                        if (tilingPattern != null
                                && RasterPerformanceObserver.exceptionMode)
                        {
                            throw new UnsupportedOperationException(
                                    "Tiling Pattern Unsupported in Image mask.");
                        }

                        // The mask is drawn in the plain fill colour only when no tiling pattern
                        // name is set; if a name is set and exceptionMode is off, nothing is
                        // drawn.
                        if (getGState().getFillTilingPatternName() == null)
                        {
                            drawImageMask(rootContext, transform);                
                        }
                        return;
                    }
                }

                // The image arrives as a sequence of BufferedImage bands stacked from top to
                // bottom, and the bands are consumed in order.
                Iterator iterator =  image.getBufferedImagesIterator();

                Iterator<BufferedImage> maskIterator =
                    null;

                if(softMask != null)
                {
                    maskIterator = softMask.getBufferedImagesIterator();
                }

                int scaleHintY = 0;
                int scaleHintX = 0;
                boolean scaleHintRequired = false;

                if (softMask != null)
                {
                    // A soft mask whose size differs from the image is resampled with nearest
                    // neighbour before use. If the image has fewer than 10 pixels, the mask is
                    // sized to the image's device size; for example, a 3x3 image with transform
                    // scales of 20 gives a 60x60 mask. Otherwise the mask matches the image's own
                    // width and height.
                    if (softMask.getHeight() != image.getHeight() ||
                            softMask.getWidth() != image.getWidth())
                    {
                        if (image.getHeight() * image.getWidth() < 10)
                        {
                            scaleHintRequired = true;
                            scaleHintY = (int) (image.getHeight() * transform.getScaleY());
                            scaleHintX = (int) (image.getWidth() * transform.getScaleX());

                        }
                        if (scaleHintRequired)
                        {
                            // Hints of zero or below, such as those produced by a tiny or negative
                            // transform scale, leave the mask at its original size.
                            if (scaleHintY > 0 && scaleHintX > 0)
                            {
                                softMask.resample(scaleHintY, scaleHintX,
                                        ImageResamplingMethod.kResampleNearestNeighbor);                            
                            }

                        }
                        else
                        {
                            softMask.resample(image.getHeight(), image.getWidth(),
                                    ImageResamplingMethod.kResampleNearestNeighbor);
                        }

                    }
                }

                // The first mask band is fetched here; later bands are pulled inside
                // applySoftMask, which returns the band it finished on so the next call can
                // continue from it.
                BufferedImage simage = null;
                if(maskIterator != null)
                {
                    if(maskIterator.hasNext())
                    {
                        simage = maskIterator.next();
                    }
                }

                MaskRowCursor mrc = new MaskRowCursor();
                
                while(iterator.hasNext())
                {       
                    rimage = (BufferedImage)iterator.next();

                    // Each band gets its own stretched copy of the transform, so the shared
                    // transform stays unstretched for the next band.
                    AffineTransform baseTransform =
                        fitTransformToPixels(transform,
                                             rimage,
                                             g2d);

                    AffineTransform tempTransform = null;
                    BufferedImage scaledImage1 = null;
                    
                    // For small images, the band is first scaled to the hint size with bilinear
                    // filtering so its pixels match the resampled mask one to one. tempTransform
                    // then keeps the shear and translation but uses unit scale, because the scale
                    // is already applied to the pixels.
                    if (softMask != null && scaleHintRequired &&
                        scaleHintY > 0 && scaleHintX > 0)
                    {                    
                        //Resampling
                        scaledImage1 = new BufferedImage(scaleHintX,
                                                         scaleHintY,
                                                         BufferedImage.TYPE_INT_ARGB);

                        AffineTransform transform1 = new AffineTransform();
                        transform1.scale(baseTransform.getScaleX(),
                                         baseTransform.getScaleY());

                        AffineTransformOp aop = new AffineTransformOp(transform1,
                                                                      AffineTransformOp.TYPE_BILINEAR);

                        scaledImage1 = aop.filter(rimage,
                                                  scaledImage1);

                        tempTransform = new AffineTransform(1.0d,
                                                            baseTransform.getShearX(),
                                                            baseTransform.getShearY(),
                                                            1.0d,
                                                            baseTransform.getTranslateX(),
                                                            baseTransform.getTranslateY());
                    }

                    if (scaleHintRequired && scaledImage1 != null)
                    {
                        //Apply soft mask
                        if (softMask != null)
                        {
                            simage = applySoftMask(scaledImage1,
                                                   simage,
                                                   maskIterator,
                                                   mrc);                    
                        }

                        //Draw scaled and Masked image
                        g2d.drawRenderedImage(scaledImage1, tempTransform);

                        notifyImageDrawn(tempTransform,
                                         scaledImage1,
                                         rootContext);

                        // The small-image path handles a single band; a further band raises an
                        // exception, which the outer catch hands to handleError.
                        if (iterator.hasNext())
                        {
                            throw new PDFRuntimeException("impossible: small image with soft mask being tiled");
                        }

                        continue;
                    }

                    // The soft mask alpha is written into rimage's own pixel buffer before the
                    // band is drawn.
                    if (softMask != null)
                    {
                        simage = applySoftMask(rimage,
                                               simage,
                                               maskIterator,
                                               mrc);                    
                    }

                    g2d.drawRenderedImage(rimage, baseTransform);
                        
                    notifyImageDrawn(baseTransform,
                                     rimage,
                                     rootContext);
                        
                    // Moving the transform down by the band height in image space places the next
                    // band directly below this one.
                    transform.translate(0.0d, rimage.getHeight());
                }
            }
            finally
            {
                try
                {
                    if (softMask != null)
                    {
                        softMask.close();
                    }
                }
                finally
                {
                    if (image != null)
                    {
                        image.close();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Exceptions from every step, including those thrown deliberately above, are passed to
            // the context instead of propagating.
            rootContext.handleError(e,
                        "Exception while rasterizing image.");
        }
        finally
        {
            if (bc != null)
            {
                // Sets AlphaComposite.Src rather than the composite that was active before, and
                // does so only when an overprint composite was installed.
                g2d.setComposite(AlphaComposite.Src);
            }
            if (perfObs != null)
            {
                // Timing is recorded only when drawing got past the callback check, because
                // perfObs is created after it.
                perfObs.recordTiming(getImage(),
                             getSoftMask() != null,
                             getIsImageMask());
            }
        }     
    }

    /**
     * Returns a copy of af whose column vectors are scaled up when the image would map to less
     * than one device pixel. For example, a band 1 pixel wide whose width maps to 0.25 device
     * pixels gives widthRS 4; since 1 < 4, xRS is 4 and the band then spans 1.0 device pixel. The
     * larger absolute component is taken as the size so that rotated images are measured too, and
     * af itself is left unchanged.
     */
    private AffineTransform fitTransformToPixels(AffineTransform af,
                                                 BufferedImage image,
                                                 Graphics2D g2d)
    {
        // Calculate image width in device space
        Point2D point2dx =
            af.deltaTransform(new Point2D.Double(image.getWidth(), 0),
                              null);
        double absWidth = Math.max(Math.abs(point2dx.getX()),
                                   Math.abs(point2dx.getY()));

        // Calculate image heigth in device space
        Point2D point2dy =
            af.deltaTransform(new Point2D.Double(0, image.getHeight()),
                              null);
        double absHeight = Math.max(Math.abs(point2dy.getX()),
                                    Math.abs(point2dy.getY()));

        // Compute minimal scaling for one pixel
        double widthRS = 1 / absWidth;
        double heightRS = 1 / absHeight;

        double xRS = 1;
        double yRS = 1;
        // We scale our images up to width or/and height 1
        if (image.getWidth() < widthRS)
        {
            xRS = widthRS / image.getWidth();
        }

        if (image.getHeight() < heightRS)
        {
            yRS = heightRS / image.getHeight();
        }

        // Apply scaling for minimum one pixel
        double[] m = new double[6];
        // m[0] and m[1] form the x column and m[2] and m[3] the y column, so x and y are stretched
        // independently while the translation in m[4] and m[5] is kept.
        af.getMatrix(m);
        m[0] *= xRS;
        m[1] *= xRS;
        m[2] *= yRS;
        m[3] *= yRS;

        return new AffineTransform(m);
    }
    
    /**
     * Flagged contexts never trigger drawnImage; in other contexts the callback receives the exact
     * transform and image that were drawn.
     */
    private void notifyImageDrawn(AffineTransform af,
                                  BufferedImage image,
                                  RasterDocumentContext context)
    {
        if (context instanceof RasterFlaggedDocumentContext)
        {
            return;
        }
        RasterizationOptions options = context.getOptions();
        RasterCallBackInterface callBackManager =
            options != null ? options.getCallBackManager() : null;
        if (callBackManager != null)
        {
            callBackManager.drawnImage(af,
                                       image,
                                       this);
        }     
    }

    /**
     * Copies the soft mask into the alpha byte of each rimage pixel in place, keeping red, green
     * and blue. Both images must be backed by DataBufferInt, or the cast throws. The mask index j
     * + kRow * width uses the image band's width, and pixels whose index falls past the end of the
     * mask data keep their old value. The returned band marks where the mask position now lies and
     * must be passed back on the next call, together with the same iterator and cursor.
     */
    private BufferedImage applySoftMask(BufferedImage rimage,
                                        BufferedImage simage,
                                        Iterator<BufferedImage> maskIterator,
                                        MaskRowCursor mrc)
    {
        //Apply soft mask.
        int height = rimage.getHeight();
        int width = rimage.getWidth();
        int[] rimageData =
            ((DataBufferInt)(rimage.getRaster().getDataBuffer())).getData();
        int[] simageData =
            ((DataBufferInt)(simage.getRaster().getDataBuffer())).getData();              
        for (int i = 0, kRow = mrc.rowOffset; i < height; i++)
        {
            // When the current mask band runs out of rows, the next band is taken from the
            // iterator and reading restarts at its row 0; with 64-row mask bands, for example, the
            // 65th row used reads row 0 of the second band.
            if (simage != null && kRow >= simage.getHeight())
            {
                kRow = 0;

                simage = null;
                if (maskIterator.hasNext())
                {
                    simage = maskIterator.next();
                }

                if (simage != null)
                {
                    simageData = ((DataBufferInt)(simage.getRaster().getDataBuffer())).
                        getData();
                }
            }
            for (int j = 0; j < width; j++)
            {
                int rimageDataIndex = j + i * width;
                    
                // The colour channels come from the low three bytes, and the existing alpha byte
                // is discarded.
                int r = (rimageData[rimageDataIndex] >> 16) & 0xff;
                int g = (rimageData[rimageDataIndex] >> 8) & 0x000000ff;
                int b = (rimageData[rimageDataIndex]      ) & 0x000000ff;
                    
                r = toUnsignedComponent(r);
                g = toUnsignedComponent(g);
                b = toUnsignedComponent(b);
                    
                if (j + kRow * width < simageData.length)
                {
                    // Shifting the mask pixel left by 24 keeps only its low byte, which becomes
                    // the new alpha.
                    int a = simageData[j + (kRow * width)];
                    rimageData[rimageDataIndex] =
                        a << 24 | r << 16 | g << 8 | b;
                }
            }
            // The cursor is updated on every row so that the next call resumes at the mask row
            // after the last one used.
            mrc.rowOffset = kRow;
            mrc.rowOffset++;
            kRow++;
        }
        return simage;
    }
    
    /**
     * Adds 255 to a negative value and returns any other value unchanged.
     */
    private int toUnsignedComponent(int color)
    {
        if (color < 0)
        {
            color = color + 255;
        }
        return color;
    }

    /**
     * Paints the one-bit mask in bands: set bits get the fill colour combined with the
     * non-stroking alpha as ARGB, clear bits become fully transparent, and a decode array of [1 0]
     * swaps the two. Band height is the memory threshold divided by the width, capped at the image
     * height; for example, width 100 and a threshold of 1000 give 10-row bands. One band buffer is
     * reused for every band, and IOExceptions are rethrown as PDFRuntimeException.
     */
    private BufferedImage drawImageMask(RasterDocumentContext rootContext,
                                        AffineTransform transform)
    {
        ARGBImage image = getImage();
        int width;
        int height;
        ImageMaskReader imageMaskReader = new ImageMaskReader(image);

        boolean showOnSet;
        BufferedImage retVal = null;
        int colorValue =
            GraphicsUtils.toARGB(getGState().getFillColorValues(),
                                 getGState().getNonStrokeAlpha());
        Graphics2D g2d = rootContext.getGraphics2d();

        try
        {
            // A decode array of [1 0] inverts which mask bits are painted.
            try
            {
                width = image.getWidth();
                height = image.getHeight();
                double[] decode = image.getDecode();
                showOnSet = true;
                int rHeight = Math.min(height,
                        ARGBImage.getMemoryThreshold() / width);
                retVal =
                        new BufferedImage(width,
                                rHeight,
                                BufferedImage.TYPE_INT_ARGB);
                int[] rimageData =
                    ((DataBufferInt)(retVal.getRaster().getDataBuffer())).getData();

                if (decode != null && decode[0] == 1 && decode[1] == 0)
                {
                    // With inversion, pixels whose bit is set are cleared.
                    showOnSet = false;
                }

                int col = 0;
                int i = 0;

                while (i < height)
                {
                    int j;
                    for (j = 0; j < rHeight && i < height; j++, i++)
                    {
                        col = 0;
                        for (int k = 0; k < width; k++)
                        {
                            // for Image mask the bitsize is 1.
                            col++;

                            // index addresses the band buffer, while k + i * width is the pixel's
                            // position in the whole image, which ImageMaskReader uses to record or
                            // look up the bit.
                            int index = k + j * width;

                            if (showOnSet)
                            {
                                if (imageMaskReader.readMaskBit(1,
                                        k + i * width))
                                {
                                    rimageData[index] = colorValue;
                                }
                                else
                                {
                                    rimageData[index] = 0x00000000;
                                }
                            }
                            else
                            {
                                if (!imageMaskReader.readMaskBit(1,
                                        k + i * width))
                                {
                                    rimageData[index] = colorValue;
                                }
                                else
                                {
                                    rimageData[index] = 0x00000000;
                                }
                            }
                        }

                        // each mask row is padded to a whole byte
                        int skipped = col % 8;
                        // For example, width 10 leaves col % 8 = 2, so 6 bits are skipped and the
                        // next row starts at stream bit 16.
                        if (skipped != 0)
                        {
                            imageMaskReader.skipMaskBits(8 -
                                    skipped);
                        }
                    }

                    // j stops short of rHeight only when the image rows have run out, so only the
                    // final band is cropped, and leftover rows from the previous band are not
                    // drawn.
                    if (j < rHeight)
                    {
                        // the last band may hold fewer rows
                        retVal = retVal.getSubimage(0, 0, width,
                                j);
                    }
                    //Draw and set base image

                    g2d.drawRenderedImage(retVal, transform);

                    // Each band is reported after drawing with the transform that placed it,
                    // before that transform is moved on.
                    notifyImageDrawn(transform, retVal, rootContext);

                    // The translation always uses the full band height; only the last band can be
                    // shorter, and nothing is drawn after it.
                    transform.translate(0, rHeight);
                }
            }
            catch (IOException e)
            {
                throw new PDFRuntimeException(
                        "Exception occured while applying image mask.", e);
            }
        }
        finally
        {
            try
            {
                // flushMask runs even when reading failed, so the stream still gets closed; an
                // exception thrown here replaces any exception already in flight.
                if (imageMaskReader != null)
                {
                    imageMaskReader.flushMask();
                }
            }
            catch (IOException e)
            {
                throw new PDFRuntimeException(
                        "Exception while closing ImageMaskDataHandler", e);
            }
        }
        return retVal;
    }

    /**
     * Supplies mask bits either from the image's bit stream, recording each bit read into a
     * width-by-height array, or from a boolean mask the image already holds. Stream reads are
     * sequential, so callers must request bits in row order and skip row padding through
     * skipMaskBits.
     */
    private static class ImageMaskReader
    {

        private ARGBImage image = null;

        private BitInputStream bis = null;

        private boolean[] mask = null;

        private ImageMaskReader(ARGBImage image)
        {
            this.image = image;
            this.bis = image.getImageBitInputStream();
            if (bis == null)
            {
                mask = image.getMask();
                if (mask == null)
                {
                    // Must not happen. if bis == null and mask == null. Some thing is wrong
                    throw new PDFRuntimeException(
                            "Image Mask data cann't be retrieved.");
                }
            }
            else
            {
                // One entry per pixel, filled as bits are read, so the decoded mask can be handed
                // back to the image by flushMask.
                mask = new boolean[image.getWidth() * image.getHeight()];
            }
        }

        private boolean readMaskBit(int bitSize, int index) throws IOException
        {
            boolean retVal;
            // With a stream, the bit comes from the current stream position whatever the index is;
            // the index only says where to store it.
            if (bis != null)
            {
                // a bit value other than 1 counts as set
                retVal = bis.read(bitSize) != 1;
                // store the BitStream in this class to further procssing
                mask[index] = retVal;
            }
            else
            {

                if (mask != null)
                {
                    // Without a stream, bits are looked up by pixel index, so row padding plays no
                    // part.
                    retVal = mask[index];
                }
                else
                {
                    // Must not happen. if bis == null and mask == null. Some thing is wrong
                    throw new PDFRuntimeException(
                            "Image Mask data cann't be retrieved.");
                }

            }
            return retVal;
        }

        /**
         * Hands the recorded bits to the image and closes the stream; when the mask came from the
         * image, it does nothing.
         */
        private void flushMask() throws IOException
        {
            if (bis != null)
            {
                // at this point the Bitstream has been retrieved an saved to mask
                // So set the mask the ARGBImage instance
                image.setMask(mask);
                bis.close();
            }
        }

        private void skipMaskBits(int numOfSkipping) throws IOException
        {
            if (bis != null)
            {
                // Without a stream, skipping does nothing, because bits are then looked up by
                // pixel index.
                bis.skip(numOfSkipping);
            }
        }
    }
}
