/*
 * Callback contract that lets a caller steer rasterization. start() receives the parsed display
 * area and factory, and returning false stops rendering with a null image. initialize() receives
 * the new image and its Graphics2D once, before any item is drawn. removeRasterizedGraphicsItems()
 * decides whether each drawn item is taken out of the display area's list. The process and drawn
 * methods are per-item hooks for images, paths and text.
 */
package com.adobe.pdfjt.services.rasterizer;

import com.adobe.pdfjt.graphicsDOM.ContentImageItem;
import com.adobe.pdfjt.graphicsDOM.ContentPathItem;
import com.adobe.pdfjt.graphicsDOM.ContentTextItem;
import com.adobe.pdfjt.graphicsDOM.DisplayArea;
import com.adobe.pdfjt.graphicsDOM.FactoryInterface;
import com.adobe.pdfjt.graphicsDOM.GraphicsCallBackInterface;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.HashMap;

public interface RasterCallBackInterface extends GraphicsCallBackInterface {
	/*Raster Specific abstract methods Start*/
	public boolean start(DisplayArea displayArea, FactoryInterface factory);
	public void initialize(BufferedImage bufferedImage, Graphics2D graphics2d);
	public boolean processImage(Graphics2D graphics2d, ContentImageItem imageItem);
	public void drawnImage(AffineTransform affineTransform, BufferedImage image, ContentImageItem contentItem);
	public boolean processPath(Graphics2D graphics2d, ContentPathItem pathItem); 
	public void drawnPath(AffineTransform affineTransform, GeneralPath path, ContentPathItem contentItem,
							HashMap<String, BufferedImage> loadedPatterns);
	public boolean processText(Graphics2D graphics2d, ContentTextItem textItem);
	public void drawnText(AffineTransform Xform, GeneralPath textOutline, 
							ContentPathItem contentItem, HashMap<String, BufferedImage> loadedPatterns);
	/**
	 * RasterDocument.createPage asks this after every item it draws successfully, and a true
	 * answer removes that item from the list.
	 */
	public boolean removeRasterizedGraphicsItems();
	/*Raster Specific abstract methods End*/
}
