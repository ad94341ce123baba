/*
 * Default callback manager that lets everything proceed and changes nothing else. It accepts start
 * and every item, turns on antialiasing at initialization, and allows each drawn item to be
 * removed from the display list. The drawn hooks are empty, reportError returns null, and
 * optional-content usage is evaluated for the View event.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.graphicsDOM.ContentImageItem;
import com.adobe.pdfjt.graphicsDOM.ContentPathItem;
import com.adobe.pdfjt.graphicsDOM.ContentTextItem;
import com.adobe.pdfjt.graphicsDOM.DisplayArea;
import com.adobe.pdfjt.graphicsDOM.FactoryInterface;
import com.adobe.pdfjt.services.rasterizer.RasterCallBackInterface;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.HashMap;

public class DefaultCallBackHandler implements RasterCallBackInterface {
	public Throwable reportError(Throwable e) {
		return null;
	}

	/**
	 * Returning true lets the converter go on to draw the page; false would make it return a null
	 * image.
	 */
	public boolean start(DisplayArea displayArea, FactoryInterface factory) {
		return true;
	}

	public boolean processImage(Graphics2D graphics2d, ContentImageItem imageItem) {
		return true;
	}

	public void initialize(BufferedImage bufferedImage, Graphics2D graphics2d) {
		// createPage calls initialize once, after the background fill and transform, so
		// antialiasing covers every item drawn afterwards.
		graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}

	public void drawnImage(AffineTransform affineTransform, BufferedImage image, ContentImageItem contentItem) {
	}

	public boolean processPath(Graphics2D graphics2d, ContentPathItem pathItem) {
		return true;
	}

	public void drawnPath(AffineTransform affineTransform, GeneralPath path, ContentPathItem contentItem,
			HashMap<String, BufferedImage> loadedPatterns) {

	}

	public boolean processText(Graphics2D graphics2d, ContentTextItem textItem) {
		return true;
	}

	public void drawnText(AffineTransform Xform, GeneralPath textOutline,
			ContentPathItem contentItem, HashMap<String, BufferedImage> loadedPatterns) {
	}

	/**
	 * Reports View as the event used for optional content usage.
	 */
	public ASName getOCUsageAppEvent() {
		return ASName.k_View;
	}

	/**
	 * Returning true empties the display area's item list as drawing proceeds, except for items
	 * whose drawing failed under ignoreErrors.
	 */
	public boolean removeRasterizedGraphicsItems() {		
		return true;
	}

}
