/*
 * Mutable settings that PDFToRasterConverter, RasterDocument and RasterDocumentContext read during
 * one rasterization. They cover the target size, font set, background, overprint, trim-box
 * cropping, annotations, error tolerance and the callback manager. The defaults mean native size,
 * a white background, no annotations, strict errors and a DefaultCallBackHandler.
 */
package com.adobe.pdfjt.services.rasterizer;

import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.pdf.content.ContentProcessingOptions;
import com.adobe.pdfjt.services.rasterizer.impl.DefaultCallBackHandler;

import java.awt.Color;

public class RasterizationOptions extends ContentProcessingOptions {

    private PDFFontSet fontSet;
    /**
     * A width or height of 0 means native size, and the converter scales only when both are
     * nonzero.
     */
    private int width = 0;
    private int height = 0;
    /**
     * When this stays null, RasterDocument.createPage paints the background white.
     */
    private Color backgroundColor = null;
    private boolean isApplyOverprintMode = false;
    private boolean rasterTrimBox = false;
    /**
     * Each options object gets its own default handler. If null is registered, the converter
     * installs a fresh default and writes it back here.
     */
    private RasterCallBackInterface callBackManager = new DefaultCallBackHandler();
    private boolean processAnnotations = false;
    /**
     * The converter passes this flag to the parser, and RasterDocument and
     * RasterDocumentContext.handleError both check it.
     */
    private boolean ignoreErrors = false;

    /**
     * When true, errors met while rasterizing single content items are skipped instead of
     * aborting the page with a RasterRuntimeException. Off by default.
     */
    public boolean ignoreErrors()
    {
        return this.ignoreErrors;
    }

    public void ignoreErrors(boolean ignoreErrors)
    {
        this.ignoreErrors = ignoreErrors;
    }

    /**
     * This value goes to the ContentStreamParser constructor and decides whether annotations are
     * parsed with the page content.
     */
    public boolean processAnnotations()
    {
        return this.processAnnotations;
    }

    public void processAnnotations(boolean processAnnotations)
    {
        this.processAnnotations = processAnnotations;       
    }

    public int getWidth() {
        return width;
    }
    
    public void setWidth(int width) {
        this.width = width;
    }
    
    public int getHeight() {
        return height;
    }
    
    public void setHeight(int height) {
        this.height = height;
    }

    public PDFFontSet getFontSet() {
        return fontSet;
    }
    
    public void setFontSet(PDFFontSet fontSet) {
        this.fontSet = fontSet;
    }
    
    /**
     * This method is used to customize the content processing by implementing the RasterCallBackInterface.
     *
     */
    public void registerCallBackManager(RasterCallBackInterface callBackManager) {
        this.callBackManager = callBackManager;
    }
    
    public RasterCallBackInterface getCallBackManager() {
        return callBackManager;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
 
    /**
     * The converter hands this flag to the parser along with the callback manager.
     */
    public void setIsApplyOverprintMode(boolean isApplyOverprintMode)
    {
        this.isApplyOverprintMode = isApplyOverprintMode;
    }
    
    public boolean getIsApplyOverprintMode()
    {
        return this.isApplyOverprintMode;
    }
    
    /**
     * When true, the converter computes scaling factors from the TrimBox intersected with the
     * CropBox rather than from the CropBox alone.
     */
    public boolean isRasterTrimBox()
    {
        return rasterTrimBox;
    }

    /**
     * Crop the page image to the bounds specified by the TrimBox entry,
     * intersected with the CropBox.
     * @param rasterTrimBox whether to raster the TrimBox instead of the CropBox
     */
    public void setIsRasterTrimBox(boolean rasterTrimBox)
    {
        this.rasterTrimBox = rasterTrimBox;
    }
}
