/*
 * Turns one PDF page into a BufferedImage. It validates the input, picks the callback manager, and
 * parses the page into a RasterDisplayArea with a ContentStreamParser. If the manager agrees to
 * start, it computes scaling factors for the requested size and has RasterDocument.createPage draw
 * the items. The per-page RasterDocumentContext is always destroyed in a finally block. A static
 * list of non-normal blending modes is filled once when the class loads and shared through
 * getBlendingModes.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.graphicsDOM.GraphicsState.BlendingMode;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.pdfParser.ContentStreamParser;
import com.adobe.pdfjt.services.rasterizer.RasterCallBackInterface;
import com.adobe.pdfjt.services.rasterizer.RasterizationOptions;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;

public class PDFToRasterConverter
{

    /**
     * The list is filled once by the static block below. getBlendingModes returns this same list
     * object, not a copy.
     */
    private static ArrayList<BlendingMode> blendingModes = new ArrayList<BlendingMode>();

    static {
        blendingModes.add(BlendingMode.MULTIPLY);
        blendingModes.add(BlendingMode.SCREEN);
        blendingModes.add(BlendingMode.DARKEN);
        blendingModes.add(BlendingMode.LIGHTEN);
        blendingModes.add(BlendingMode.DIFFERENCE);
        blendingModes.add(BlendingMode.EXCLUSION);
        blendingModes.add(BlendingMode.COLORDODGE);
        blendingModes.add(BlendingMode.COLORBURN);
        blendingModes.add(BlendingMode.HARDLIGHT);
        blendingModes.add(BlendingMode.SOFTLIGHT);
        blendingModes.add(BlendingMode.OVERLAY);
        blendingModes.add(BlendingMode.LUMINOSITY);
        blendingModes.add(BlendingMode.COLOR);
        blendingModes.add(BlendingMode.HUE);
        blendingModes.add(BlendingMode.SATURATION);
        blendingModes.add(BlendingMode.OVERPRINTSrc);
        blendingModes.add(BlendingMode.OVERPRINTDst);
    }
    
    static ArrayList<BlendingMode> getBlendingModes(){
        return blendingModes;
    }

    /**
     * options must not be null, because getCallBackManager is called on it with no check. Null
     * page and font set are rejected with PDFInvalidParameterException.
     */
    public static BufferedImage toBufferedImage(PDFPage page, PDFFontSet pdfFontSet, RasterizationOptions options)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               IOException, PDFFontException, PDFConfigurationException, 
               PDFInvalidParameterException
    {

        if (page == null)
        {
            throw new PDFInvalidParameterException("PDF page can not be null.");
        }

        if (pdfFontSet == null)
        {
            throw new PDFInvalidParameterException("PDF font set can not be null.");
        }

        RasterDocument rasterDoc = new RasterDocument();
        RasterCallBackInterface callBackManager = options.getCallBackManager();
        // The default is written back into options so that RasterDocument.createPage, which reads
        // the manager from options, sees the same handler.
        if(callBackManager == null) {
            callBackManager = new DefaultCallBackHandler();
            options.registerCallBackManager(callBackManager);
        }
        
        ContentStreamParser parser =
            new ContentStreamParser<RasterGraphicsState,RasterContentItem,RasterTextState,RasterDisplayArea>(
                    rasterDoc, pdfFontSet, null, options.processAnnotations(), callBackManager, options.getIsApplyOverprintMode());
        
        // The error policy reaches the parser as well as the drawing loop in RasterDocument.
        parser.setIgnoreErrors(options.ignoreErrors());    
        
        // Read as doubles so they can be compared directly with the computed box size in
        // applyScalingFactors.
        double cutHeight = options.getHeight();
        double cutWidth = options.getWidth();       
       
        // Parsing uses offsets 0,0 and honours the trim-box flag. The bounding box of the returned
        // area later sets the image size.
        RasterDisplayArea rasterDisplayArea = (RasterDisplayArea) parser.processObjectsInPage(page, 0, 0, options.isRasterTrimBox());
        
        //Stop without rendering when the callback manager declines to start
        if (callBackManager != null && !callBackManager.start(rasterDisplayArea, rasterDoc.getFactory())) {
            // PageRasterizer.next passes this null on to its caller unchanged.
            return null;
        }
        
        // Created before the try so that the finally block can always release its Graphics2D and
        // image.
        RasterDocumentContext rasterDocContext = new RasterDocumentContext();
        try{
            // Scaling needs both dimensions. If only one is nonzero, it is ignored and the page
            // renders at native size.
            if(cutWidth != 0 && cutHeight != 0)
            {
                if(options.isRasterTrimBox())
                    applyScalingFactors(page.getTrimBox().createIntersection(page.getCropBox()).getValues(), rasterDocContext, cutWidth, cutHeight);
                else	
                    applyScalingFactors(page.getCropBox().getValues(), rasterDocContext, cutWidth, cutHeight);
            }
            parser.setIsExceptionMode(RasterPerformanceObserver.exceptionMode);
            BufferedImage bufferedImage = rasterDoc.createPage(rasterDisplayArea, options, rasterDocContext);
            return bufferedImage;
        }
        finally
        {
            if (rasterDocContext != null)
            {
                rasterDocContext.destroy();
            }
        }    	
    }

    /**
     * Normalizes the box corners, rounds each extent up to a whole unit, and sets each axis factor
     * to requested size divided by box size. For example, box [0,0,612,792] with a request of
     * 306x396 gives factors 0.5 and 0.5 and isScale true. A request of 612x792 leaves both factors
     * at 1 and isScale false.
     */
    private static void applyScalingFactors(double[] values, RasterDocumentContext rasterDocContext, double cutWidth, double cutHeight){
        double[] adjusted = new double[4];
        adjusted[0] = Math.min(values[0], values[2]);
        adjusted[1] = Math.min(values[1], values[3]);
        adjusted[2] = Math.max(values[0], values[2]);
        adjusted[3] = Math.max(values[1], values[3]);

        // The ceiling is cast to int before it is stored, so an extent of 612.3 becomes 613.
        double calcWidth = (int) Math.ceil(adjusted[2] - adjusted[0]);
        double calcHeight = (int) Math.ceil(adjusted[3] - adjusted[1]);
        boolean isScale=false;
        if(calcHeight != cutHeight){
            rasterDocContext.setHeightScalingFactor(cutHeight / calcHeight);
            isScale=true;
        }
        if(calcWidth != cutWidth){
            rasterDocContext.setWidthScalingFactor(cutWidth / calcWidth);
            isScale=true;
        }
        rasterDocContext.setIsScale(isScale);
    }

}
