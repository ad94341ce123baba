/*
 * Builds SWF image tags and bitmap-filled shapes from page images. buildDefineBits, reached
 * through createDefineBits, turns an ARGBImage, an optional alpha image or a one-bit mask into a
 * lossless tag whose pixels are alpha followed by premultiplied red, green and blue. It fills the
 * tag's c and e fields with the pixel width and height. createShapeForImage and create9SlicedShape
 * read those two fields when wrapping such a tag in a DefineShape, either stretching one bitmap
 * fill over a rectangle or cutting it into nine fill regions.
 */
package com.adobe.pdfjt.services.swf.utils;

import com.adobe.internal.io.stream.BitInputStream;
import com.adobe.pdfjt.image.ARGBImage;

import flash.swf.tags.DefineBits;
import flash.swf.tags.DefineBitsLossless;
import flash.swf.tags.DefineShape;
import flash.swf.types.FillStyle;
import flash.swf.types.Matrix;
import flash.swf.types.Rect;
import flash.swf.types.ShapeWithStyle;
import flash.swf.types.StraightEdgeRecord;
import flash.swf.types.StyleChangeRecord;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helper functions for DefineBits and related records
 */
public class ImageHelper {
    
    /**
     * Fills a width by height rectangle with the bitmap stretched to cover it; a NaN width or
     * height falls back to the tag's pixel size, which gives one point per pixel.
     */
    public static DefineShape createShapeForImage(DefineBits image, double width, double height)
    {
        if (Double.isNaN(width))
            width = image.c;
        if (Double.isNaN(height))
            height = image.e;
        
        Matrix matrix = new Matrix();
        matrix.b = 20 * 65536;
        matrix.c = 20 * 65536;
        matrix.a = true; //scale term
        
        // Scale in 16.16 fixed point, in twips of output per pixel. For width 100 and a 50-pixel
        // image, 100*20*65536/50 = 2621440, which is 40.0, so each pixel spans 40 twips (2
        // points).
        matrix.b = (int)StrictMath.rint(width * 20 * 65536 / image.c);
        matrix.c = (int)StrictMath.rint(height * 20 * 65536 / image.e);
        
        FillStyle fill = new FillStyle(0x41, matrix, image);
       
        ShapeWithStyle styles = new ShapeWithStyle();
        styles.b_3 = new ArrayList<>(1);
        styles.b_3.add(fill);
        
        List records = ShapeHelper.rectangle(width, height);
        ShapeHelper.setStyles(records, 0, 1, 0, true);
        styles.a = records;
        
        final DefineShape shape = new DefineShape(83);
        // Both bounds fields share the one Rect instance, so a later change to one shows in the
        // other.
        shape.a = TypeHelper.rect(width, height);
        shape.g = shape.a;
        shape.b = styles;
        
        return shape;
    }
    
    public static DefineBits createDefineBits(ARGBImage image, ARGBImage alphaImage, boolean needMask, int maskColor) throws IOException{
        return buildDefineBits(image, alphaImage, needMask, maskColor);
    }

    /**
     * Each pixel becomes four bytes in tag.b: alpha, then red, green and blue each multiplied by
     * alpha/255. The color comes from the image's strips or, when needMask is set, is maskColor
     * for masked pixels and 0 elsewhere. The mask is taken from image.getMask(), or read from the
     * image's bit stream when that returns null.
     */
    private static DefineBitsLossless buildDefineBits(ARGBImage image, ARGBImage alpha, boolean needMask, int maskColor) throws IOException {
        final int width = image.getWidth();
        final int height = image.getHeight();
        
        final DefineBitsLossless tag = new DefineBitsLossless(36);
        tag.f = 5;
        tag.c = width;
        tag.e = height;
        tag.b = new byte[width * height * 4];
        
        // alpha is the low byte of the alpha image, or else the top byte of the color pixel
        int alphaShift = (null != alpha) ? 0:24;
        
        int pixelColor, pixelAlpha;
        int r, g, b;
        
        boolean[] pixelMask = (needMask) ? image.getMask() : null;
        int bitMaskModulus = 0;
        BitInputStream bitmaskInputStream = null;
        // The bit stream holds one bit per pixel, with each row padded to a whole byte, so after
        // width bits the rest of the byte is skipped: width 10 gives 8 - 2 = 6 padding bits, width
        // 16 gives 0.
        if (needMask && pixelMask == null) {
            bitmaskInputStream = image.getImageBitInputStream();
            pixelMask = new boolean[width * height];
            bitMaskModulus = 8 - (width % 8);
            if (bitMaskModulus == 8) {
                bitMaskModulus = 0;
            }
        }

        try {
            // The image arrives as BufferedImage strips stacked vertically; imgY and alphaImgY
            // count rows within the current strip of each source. Rasters must be int-backed with
            // rows exactly width pixels wide, as the cast and the imgY * width + x index assume.
            Iterator<BufferedImage> imageIt = (needMask) ? null
                    : image.getBufferedImagesIterator();
            Iterator<BufferedImage> alphaIt = (null != alpha) ? alpha
                    .getBufferedImagesIterator() : null;

            BufferedImage awtImage = (null != imageIt && imageIt.hasNext()) ? imageIt
                    .next() : null;
            BufferedImage awtAlphaImage = (null != alphaIt && alphaIt.hasNext()) ? alphaIt
                    .next() : null;
            int y = 0, imgY = 0, alphaImgY = 0;
    
            while (y < height) {
                // Moves on to the next strip once every row of the current one has been used.
                if (null != awtImage && imgY == awtImage.getHeight()) {
                    imgY = 0;
                    awtImage = (imageIt.hasNext()) ? imageIt.next() : null;
                }
                
                if (null != awtAlphaImage && alphaImgY == awtAlphaImage.getHeight()) {
                    alphaImgY = 0;
                    awtAlphaImage = (alphaIt.hasNext()) ? alphaIt.next() : null;
                }
                
                for (int x = 0; x < width; ++x) {
                    final int pixel = y * width + x;
                    int offset = pixel * 4;
                    // image
                    if (needMask) {
                        if (bitmaskInputStream != null) {
                            final long bitmaskPixel = bitmaskInputStream.read(1);
                            // A bit of 1 leaves the pixel unmasked and any other value marks it
                            // for maskColor; the result is kept in pixelMask so it can be stored
                            // on the image afterwards.
                            pixelMask[pixel] = (bitmaskPixel != 1);
                        }
                        if (pixelMask[pixel]) {
                            pixelColor = maskColor;
                        } else {
                            pixelColor = 0;
                        }
                    } else {
                        pixelColor = ((DataBufferInt) awtImage.getRaster()
                                .getDataBuffer()).getData()[imgY * width + x];
                    }
                    
                    // alpha
                    pixelAlpha = (alphaIt != null) ? ((DataBufferInt) awtAlphaImage
                            .getRaster().getDataBuffer()).getData()[alphaImgY
                            * width + x] : pixelColor;
                            
                    // Without an alpha image the alpha is the color's top byte, so in mask mode
                    // masked pixels take maskColor's alpha and unmasked ones (color 0) get alpha
                    // 0. Example: color 0x80FF0000 gives alpha 128 and stored red 255*128/255 =
                    // 128.
                    pixelAlpha = ((pixelAlpha >> alphaShift) & 0xFF);
                    tag.b[offset] = (byte) pixelAlpha;
                    // Fully transparent pixels keep the array's zero bytes in all four channels.
                    if (pixelAlpha != 0) {
                        r = ((pixelColor >> 16) & 0xFF);
                        g = ((pixelColor >> 8) & 0xFF);
                        b = (pixelColor & 0xFF);
                        tag.b[offset + 1] = (byte) ((r * pixelAlpha) / 255);
                        tag.b[offset + 2] = (byte) ((g * pixelAlpha) / 255);
                        tag.b[offset + 3] = (byte) ((b * pixelAlpha) / 255);
                    }
                }
                // Drops the padding bits that end each mask row.
                if (bitMaskModulus != 0 && bitmaskInputStream != null) {
                    bitmaskInputStream.skip(bitMaskModulus);
                }
                ++y;
                ++imgY;
                ++alphaImgY;
            }
    
            // Stores the mask back on the image: the one supplied, the one read from the stream,
            // or null when needMask is false.
            image.setMask(pixelMask);
            return tag;
        } finally {
            // The stream is closed even when reading fails.
            if (bitmaskInputStream != null) {
                bitmaskInputStream.close();
            }
        }
    }
    
    /**
     * Builds a shape with nine bitmap fills, one per cell of a 3 by 3 grid cut by slice9Rect in
     * twips. Cell sizes come from the bitmap's own size and the slice edges, while width and
     * height, defaulting to the pixel size when NaN, only set the shape bounds.
     */
    public static DefineShape create9SlicedShape(DefineBits image, Rect slice9Rect, double width, double height) {
        if (Double.isNaN(width)) {
            width = image.c;
        }
        if (Double.isNaN(height)) {
            height = image.e;
        }
        int top = slice9Rect.c; //twips
        int bottom = slice9Rect.d; //twips
        int left = slice9Rect.a; //twips
        int right = slice9Rect.b; //twips

        final List records = new ArrayList<>(50);
        final ShapeWithStyle data = new ShapeWithStyle();
        
        data.b_3 = new ArrayList<>(9);
        data.a = records;
        

        // Every fill shares this matrix with a fixed scale of 20.0 in 16.16 fixed point, 20 twips
        // per pixel, so the bitmap is not stretched.
        Matrix matrix = new Matrix();
        matrix.b = 20 * 65536;
        matrix.c = 20 * 65536;
        matrix.a = true; //scale term

        // one bitmap fill style per slice
        for (int i = 0; i < 9; i++) {
            FillStyle fill = new FillStyle(0x42, matrix, image);
            data.b_3.add(fill);
        }

        // Cell sizes in twips along each axis, with image.c and image.e counted at 20 twips per
        // pixel. Example: a 100 by 60 image with slice edges a=400, b=1600, c=300, d=900 gives
        // columns 400, 1200, 400 (summing to 2000) and rows 300, 600, 300 (summing to 1200).
        left = slice9Rect.a - 0;
        right = slice9Rect.b - slice9Rect.a;
        int rightM = (image.c * 20) - slice9Rect.b;
        top = slice9Rect.c;
        int middle = slice9Rect.d - slice9Rect.c;
        bottom = (image.e * 20) - slice9Rect.d; // all are in twips

        // outline and inner edges of the nine slices, switching fill styles between them
        records.add(new StyleChangeRecord(0, top, 0, 0, 1));
        // The outer boundary runs from the left edge at y=top up to the corner and then around,
        // switching style at each cell edge so cells are numbered row by row: 1 to 3 along the
        // top, 3, 6, 9 down the right, 9 to 7 along the bottom and 7, 4, 1 up the left.
        records.add(new StraightEdgeRecord(0, -top));
        records.add(new StraightEdgeRecord(left, 0));
        records.add(new StyleChangeRecord(0, 0, 2));
        records.add(new StraightEdgeRecord(right, 0));
        records.add(new StyleChangeRecord(0, 0, 3));
        records.add(new StraightEdgeRecord(rightM, 0));
        records.add(new StraightEdgeRecord(0, top));
        records.add(new StyleChangeRecord(0, 0, 6));
        records.add(new StraightEdgeRecord(0, middle));
        records.add(new StyleChangeRecord(0, 0, 9));
        records.add(new StraightEdgeRecord(0, bottom));
        records.add(new StraightEdgeRecord(-rightM, 0));
        records.add(new StyleChangeRecord(0, 0, 8));
        records.add(new StraightEdgeRecord(-right, 0));
        records.add(new StyleChangeRecord(0, 0, 7));
        records.add(new StraightEdgeRecord(-left, 0));
        records.add(new StraightEdgeRecord(0, -bottom));
        records.add(new StyleChangeRecord(0, 0, 4));
        records.add(new StraightEdgeRecord(0, -middle));
        // The four inner lines follow; each carries the two cell numbers on its sides, such as 2
        // and 1 for the line between the first and second top cells.
        records.add(new StyleChangeRecord(left, 0, 0, 2, 1));
        records.add(new StraightEdgeRecord(0, top));
        records.add(new StyleChangeRecord(0, 5, 4));
        records.add(new StraightEdgeRecord(0, middle));
        records.add(new StyleChangeRecord(0, 8, 7));
        records.add(new StraightEdgeRecord(0, bottom));
        records.add(new StyleChangeRecord(left + right, 0, 0, 3, 2));
        records.add(new StraightEdgeRecord(0, top));
        records.add(new StyleChangeRecord(0, 6, 5));
        records.add(new StraightEdgeRecord(0, middle));
        records.add(new StyleChangeRecord(0, 9, 8));
        records.add(new StraightEdgeRecord(0, bottom));
        records.add(new StyleChangeRecord(0, top, 0, 1, 4));
        records.add(new StraightEdgeRecord(left, 0));
        records.add(new StyleChangeRecord(0, 2, 5));
        records.add(new StraightEdgeRecord(right, 0));
        records.add(new StyleChangeRecord(0, 3, 6));
        records.add(new StraightEdgeRecord(rightM, 0));
        records.add(new StyleChangeRecord(0, top + middle, 0, 4, 7));
        records.add(new StraightEdgeRecord(left, 0));
        records.add(new StyleChangeRecord(0, 5, 8));
        records.add(new StraightEdgeRecord(right, 0));
        records.add(new StyleChangeRecord(0, 6, 9));
        records.add(new StraightEdgeRecord(rightM, 0));

        final DefineShape shape = new DefineShape(83);
        shape.a = TypeHelper.rect(width, height);
        shape.g = shape.a;
        shape.b = data;
        
        return shape;
    }
}
