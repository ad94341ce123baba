/*
 * Per-page drawing state shared between RasterDocument and the content items while they draw. It
 * holds the graphics, target image, page size, options, scaling factors, a cache of tiling-pattern
 * tiles, and the current blending mode, opacity and overprint flag. The converter creates one
 * context per page, applyScalingFactors and createPage fill it, and destroy releases its graphics
 * and image in a finally block. handleError applies the options' error policy.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.GraphicsState.BlendingMode;
import com.adobe.pdfjt.services.rasterizer.RasterRuntimeException;
import com.adobe.pdfjt.services.rasterizer.RasterizationOptions;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.HashMap;

public class RasterDocumentContext extends DocumentContext {
    private Graphics2D graphics2d;
    private BufferedImage image;
    private int pageHeight;
    private int pageWidth;
    RasterizationOptions options;
    /**
     * Both factors default to 1, so drawing is unscaled whenever the converter skips
     * applyScalingFactors.
     */
    private double widthScalingFactor = 1;
    private double heightScalingFactor = 1;
    /**
     * applyScalingFactors sets this to true only when a requested dimension differs from the box
     * size.
     */
    private boolean isScale;
    /**
     * The cache is keyed by name and lives only as long as this context, which is one page.
     */
    private HashMap<String, BufferedImage> loadedTilingPatternsTiles = new HashMap<String, BufferedImage>();
    /**
     * Drawing state starts as NORMAL blending, full opacity and no overprint.
     */
    private BlendingMode blendingMode = BlendingMode.NORMAL;
    private double opacity = 1;
    private boolean overprint = false;
    
    Graphics2D getGraphics2d() {
        return graphics2d;
    }
    
    public void setGraphics2d(Graphics2D graphics2d) {
        this.graphics2d = graphics2d;
    }
    
    BufferedImage getImage() {
          return image;
    }
    
    public void setImage(BufferedImage image) {
          this.image = image;
    }

    int getPageHeight() {
        return pageHeight;
    }
    
    @Override
    public void graphicsStateChanged(){
    	
    }

    /**
     * The finally block makes sure the image is flushed even if disposing the graphics throws.
     */
    @Override
    public void destroy() {	
	try{
        	if (graphics2d != null)
        	{
    	           graphics2d.dispose();
        	}
    	}finally{
    		if(image != null){
    			image.flush();	
    		} 
    	}
    }

    /**
     * Mirrors the path vertically with y' = page_height - y. With a height of 792, y=0 maps to 792
     * and y=792 maps to 0. A height of 0 leaves the path unchanged.
     */
    void flipPath(GeneralPath path, double page_height) {
        if (page_height == 0)
            return;
        AffineTransform transform = new AffineTransform(1, 0, 0, -1, 0, page_height);
        path.transform(transform);
    }

    int getPageWidth() {
        return pageWidth;
    }

    void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
    }

    RasterizationOptions getOptions() {
        return options;
    }
    
    public void setOptions(RasterizationOptions options) {
        this.options = options;
    }
    
    void setPageHeight(int pageHeight) {
          this.pageHeight = pageHeight;
    }
    
    double getWidthScalingFactor(){
    	return widthScalingFactor;
    }
    
    public void setWidthScalingFactor(double widthScalingFactor) {
        this.widthScalingFactor = widthScalingFactor;
    }
    
    double getHeightScalingFactor(){
    	return heightScalingFactor;
    }
    
    public void setHeightScalingFactor(double heightScalingFactor){
    	this.heightScalingFactor =  heightScalingFactor;
    }
	
    boolean isScale() {
    	return isScale;
    }
    
    public void setIsScale(boolean isScale){
    	this.isScale = isScale;
    }
    
    public HashMap<String, BufferedImage> getLoadedTilingPatternsTiles(){
        return loadedTilingPatternsTiles;
    }
        
    BlendingMode getBlendingMode(){
  		return blendingMode;
  	}
  	
  	void setBlendingMode(BlendingMode blendingMode){
  		this.blendingMode = blendingMode;
  	}
  	
  	double getOpacity(){
  		return opacity;
  	}
  	
  	void setOpacity(double opacity){
  		this.opacity = opacity;
  	}
  	
  	boolean isOverprint(){
  		return overprint;
  	}
  	
  	void setOverprint(boolean overprint){
  		this.overprint = overprint;
  	}
    
	/**
	 * Options must be set first, which createPage does before drawing. The method throws
	 * RasterRuntimeException unless ignoreErrors is on, in which case it returns and the caller
	 * continues.
	 */
	void handleError(Exception exceptionObj, String message)
	{
		if(!getOptions().ignoreErrors()){
			throw new RasterRuntimeException(message, exceptionObj);
		}
	}

}
