/*
 * Draws a RasterDisplayArea into an ARGB image. It sizes the image from the bounding box and the
 * context's scaling factors, paints the background, then shifts the graphics origin. It publishes
 * the graphics, image, size and options to the RasterDocumentContext, calls the callback's
 * initialize, and then draws each item in list order, removing items as the callback allows. The
 * result is rotated to match the display rotation. It also supplies one lazily created
 * RasterFactory. Metadata is not kept: getMetadata returns null and setMetadata ignores its
 * argument.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.graphicsDOM.AbstractContentItem;
import com.adobe.pdfjt.graphicsDOM.DocumentInterface;
import com.adobe.pdfjt.graphicsDOM.FactoryInterface;
import com.adobe.pdfjt.graphicsDOM.MetaData;
import com.adobe.pdfjt.services.rasterizer.RasterCallBackInterface;
import com.adobe.pdfjt.services.rasterizer.RasterizationOptions;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;

public class RasterDocument implements DocumentInterface<RasterGraphicsState, RasterTextState, RasterContentItem, RasterDisplayArea> {
    private List<RasterDisplayArea> displayAreaList;
    private BufferedImage image;
    /**
     * Created on the first getFactory call and then reused for every later call.
     */
    private RasterFactory factory;
    
    public List<RasterDisplayArea> getDisplayAreaList() {
        return displayAreaList;
    }

    public void setDisplayAreaList(List<RasterDisplayArea> displayAreaList) {
        this.displayAreaList = displayAreaList;
    }

    public MetaData getMetadata(){
           return null;
    }


    public void setMetadata(MetaData metadata){
        
    }
	   
    
    public BufferedImage createPage(RasterDisplayArea displayArea, RasterizationOptions options, RasterDocumentContext rasterDocContext) throws PDFInvalidDocumentException{
        double[] bBox = displayArea.getBBox();

        // Each extent is rounded up and multiplied by its scaling factor, then truncated. A
        // 612.2-wide box at factor 0.5 gives 613 and then 306 pixels. A zero extent becomes 9
        // pixels without scaling.
        Integer width = (int) Math.ceil(bBox[2] - bBox[0]);
        Integer height = (int) Math.ceil(bBox[3] - bBox[1]);
        width = width == 0 ? 9 : (int) (width * rasterDocContext.getWidthScalingFactor());
        height = height == 0 ? 9 : (int) (height * rasterDocContext.getHeightScalingFactor());
        // This translation moves drawing by the box's lower-left corner, scaled by the same
        // factors. It is applied only after the background fill, so the fill uses raw pixel
        // coordinates.
        AffineTransform transform = new AffineTransform(1, 0, 0, 1, -bBox[0]* rasterDocContext.getWidthScalingFactor(),
                bBox[1] * rasterDocContext.getHeightScalingFactor());
        // Items read the page size and options through the context while drawing, and
        // RasterDocumentContext.handleError needs options to be set, so these are stored before
        // the loop.
        rasterDocContext.setPageWidth(width);
        rasterDocContext.setPageHeight(height);
        rasterDocContext.setOptions(options);
        // The absolute values mean the image constructor never receives a negative dimension.
        image = new BufferedImage(Math.abs(width), Math.abs(height),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics2d = image.createGraphics();
        Color bgColor = Color.WHITE;
        Color color1 = options.getBackgroundColor();
        // The background is white unless the options supply a colour.
        if (null == color1){
            graphics2d.setColor(bgColor);
            // Fill the rectangle at 0,0 with size the same width and height as
            // the image.
            graphics2d.fillRect(0, 0, width - 1, height - 1);
        }
        else{
            graphics2d.setColor(color1);
            graphics2d.fillRect(0, 0, width - 1, height - 1);
        }
        
        // In a second pass, the default background gets a white outline with a fresh BasicStroke,
        // while a chosen colour fills the area again.
        if (graphics2d.getStroke() != null) {
			graphics2d.setStroke(new BasicStroke());
			if (null == color1) {
				graphics2d.setColor(Color.WHITE);
				graphics2d.drawRect(0, 0, width - 1, height - 1);
			} else {
				graphics2d.setColor(color1);
				graphics2d.fillRect(0, 0, width - 1, height - 1);
			}
		}
        
        graphics2d.transform(transform);
        rasterDocContext.setGraphics2d(graphics2d);
        rasterDocContext.setImage(image);
        // initialize runs exactly once, after the transform and before the first item, so the
        // handler sees the final coordinate setup.
        RasterCallBackInterface callBackManager = options.getCallBackManager();
        if (callBackManager != null) {
            callBackManager.initialize(image, graphics2d);
        }
        // Items are drawn in list order, so later items paint over earlier ones.
        Iterator iterator = displayArea.getContentItems().iterator();
        Exception exception=null; 
        try{        
        	while(iterator.hasNext()){		        
		        AbstractContentItem<RasterGraphicsState> item = (AbstractContentItem<RasterGraphicsState>)iterator.next();
		        // In strict mode, an item's exception leaves the loop and is wrapped below. In
		        // tolerant mode, the failing item is skipped with continue, stays in the list, and
		        // only the last such exception is kept.
		        if(!options.ignoreErrors()){
		            item.writeToDisplayArea(rasterDocContext);
		        }
		        else{
		            try{
		                item.writeToDisplayArea(rasterDocContext);
		            }
		            catch(Exception e){
		                exception = e;
		                continue;
		            }
		        }
		        // An item is removed only after it has been drawn successfully. A null manager or
		        // a true answer removes it.
		        if (callBackManager == null || callBackManager.removeRasterizedGraphicsItems()) {   
		            iterator.remove(); 
		        }
    		}
        }
        catch(Exception e){
        	if(!options.ignoreErrors()){
        		throw new PDFInvalidDocumentException(e);
        	}
        }
        // Java's % keeps the sign, so 450 becomes 90 and rotates, while -90 stays -90 and the
        // image is returned unrotated.
        double displayRotation = displayArea.getDisplayRotation() % 360;
        if(displayRotation == 90 || displayRotation == 270){
        	// Quarter turns swap the target's width and height, so a 600x800 image becomes
        	// 800x600.
        	BufferedImage pageImg = new BufferedImage(image.getHeight(),
                        image.getWidth(), BufferedImage.TYPE_INT_ARGB);
        	return rotatePage(displayRotation,pageImg, image.getWidth(), image.getHeight());
        } else if(displayRotation == 180){
        	BufferedImage pageImg = new BufferedImage(image.getWidth(),
                    image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        	return rotatePage(displayRotation,pageImg, image.getWidth(), image.getHeight());
        }
        else{
            return image;
        }
        
    
    }
    
    /**
     * Draws the image field into pageImg. For 90 and 270, the source centre is moved to the
     * origin, rotated, then moved to the target centre. With 600x800 this takes (300,400) to
     * (400,300) in an 800x600 target. A 180 turn rotates about the centre of the same-sized
     * target.
     */
    private BufferedImage rotatePage(double displayRotation,BufferedImage pageImg, int iWidth, int iHeight) {
        AffineTransform transform=new AffineTransform();
		double angle = Math.PI/180 * displayRotation;
		if(displayRotation != 180){
			//translate transformations only applicable when pdf is rotated by 90 and 270
			transform.translate(0.5*(double)iHeight, 0.5*(double)iWidth);
			transform.rotate(angle);
			transform.translate(-0.5*(double)iWidth, -0.5*(double)iHeight);
		}
		else{
			transform.rotate(angle,pageImg.getWidth()/2, pageImg.getHeight()/2);
		}
		// Nearest-neighbour sampling copies pixels without interpolation.
		AffineTransformOp op=new AffineTransformOp(transform,AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
		op.filter(image, pageImg);
        return pageImg;
        
    }
    
    public FactoryInterface<RasterGraphicsState, RasterTextState, RasterContentItem, RasterDisplayArea> getFactory(){
		
	if(factory == null){
	    factory = new RasterFactory();
	    return factory;
	}else{
	    return factory;
	}
}

}
