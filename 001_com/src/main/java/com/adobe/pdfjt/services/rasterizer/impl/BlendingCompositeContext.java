package com.adobe.pdfjt.services.rasterizer.impl;

import java.awt.CompositeContext;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * This implementation of {@link CompositeContext}
 * delegates the pixel operations to a {@link Blender}.
 */
class BlendingCompositeContext implements CompositeContext {

    private BlendingComposite composite;

    private Blender pixelBlender;

    BlendingCompositeContext(BlendingComposite p_compisite) {
        composite = p_compisite;
        pixelBlender = Blender.forMode(composite);
    }

    @Override
    public void dispose() {
        // Nothing to do.
    }

    @Override
    public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
        // Only the region shared by source and destination is composed.
        int w = Math.min(src.getWidth(), dstIn.getWidth());
        int h = Math.min(src.getHeight(), dstIn.getHeight());

        float alpha = composite.getAlpha();
        int[] blendOut = new int[4];
        int[] in = new int[4];
        int[] src1 = new int[4];

        // One row of packed ARGB pixels at a time.
        int [] srcArr = new int [w];
        int [] dstArr = new int [w];
        
        // getDataElements must give one packed ARGB int per pixel, so the rasters must use such a
        // layout.
        for (int y = 0; y < h; y++) {
            src.getDataElements(0, y, w, 1, srcArr);
            dstIn.getDataElements(0, y, w, 1, dstArr);

            for (int x = 0; x < w; x++) {
	            // Unpack into R, G, B, A, reusing the same arrays for every pixel.
	            int rgb = srcArr[x];
	            src1[0] = (rgb >> 16) & 0xFF;
	            src1[1] = (rgb >>  8) & 0xFF;
	            src1[2] = (rgb >>  0) & 0xFF;
	            src1[3] = (rgb >> 24) & 0xFF;
	            
	            rgb = dstArr[x];
	            in[0] = (rgb >> 16) & 0xFF;
	            in[1] = (rgb >>  8) & 0xFF;
	            in[2] = (rgb >>  0) & 0xFF;
	            in[3] = (rgb >> 24) & 0xFF;
	
	            // The blender takes source then destination channels in R, G, B, A order and
	            // writes its result to blendOut.
	            pixelBlender.blend(src1, in, blendOut);
	            
	            // Mix the blended result into the destination by alpha.
	            in[3] += (blendOut[3] - in[3]) * alpha;
	            // Each mixed value is stored back into an int, which truncates. Example:
	            // destination 100, blended 201, alpha 0.5 gives 150. Alpha 0 keeps the destination
	            // and alpha 1 takes the blended value.
	            in[0] += (blendOut[0] - in[0]) * alpha;
	            in[1] += (blendOut[1] - in[1]) * alpha;
	            in[2] += (blendOut[2] - in[2]) * alpha;
	            
	            // Masking with 0xff keeps each channel within its own byte when repacking.
	            dstArr[x] = ((in[3]& 0xff ) << 24) |
	        	                ((in[0]& 0xff ) << 16) | 
	        	                ((in[1]& 0xff ) << 8) | 
	        	                ((in[2]& 0xff ) << 0);	
            }
            dstOut.setDataElements(0, y, w, 1, dstArr);
        }
    }
}
