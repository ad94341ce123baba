/*
 * Holds the values a content parser tracks beyond the base GState: fill and stroke color names,
 * color spaces and pattern names, two dash arrays, and clipping-area handling. A new state starts
 * both color spaces at the DeviceGray entry of the supplied map. The copy constructor makes a
 * shallow copy, so a copy and its source share the same arrays and color-space objects, and
 * editing one of them in place would show in both.
 */
package com.adobe.pdfjt.services.pdfParser;

import com.adobe.pdfjt.color.ColorSpaceCache;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.graphicsDOM.utils.GraphicsUtils;
import com.adobe.pdfjt.pdf.content.processor.GState;
import com.adobe.pdfjt.pdf.graphics.impl.ColorSpaceCacheImpl;

import java.awt.geom.Area;
import java.util.Map;

class PDFGState extends GState
{
    private double[] dashArray;

    private double dashPattern[];
    private String fillColorName = null;
    private String strokeColorName = null;
    private ColorSpaceCache fillColorSpace = null;
    private ColorSpaceCache strokeColorSpace = null;
    
    private String fillPatternName = null;
    private String strokePatternName = null;
        
    PDFGState(Map<String,ColorSpaceCacheImpl> colorSpacesMap) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super();
        // Both color spaces start from the same DeviceGray entry; if the map has no such entry,
        // both stay null.
        fillColorSpace = colorSpacesMap.get(GraphicsUtils.DeviceGray);
        strokeColorSpace = colorSpacesMap.get(GraphicsUtils.DeviceGray);
    }

    /**
     * Copies every field here by reference, while the inherited fields are copied by the GState
     * copy constructor.
     */
    PDFGState(PDFGState pgState) {
        super(pgState);
        dashArray = pgState.dashArray;
        dashPattern = pgState.dashPattern;
        fillColorName = pgState.fillColorName;
        strokeColorName = pgState.strokeColorName;
        fillColorSpace = pgState.fillColorSpace;
        strokeColorSpace = pgState.strokeColorSpace;
        fillPatternName= pgState.fillPatternName;
        strokePatternName = pgState.strokePatternName;
        
    }

    Area getClippingArea()
    {
        return clippingArea;
    }
    
    /**
     * Stores the given Area object itself rather than a copy, and marks the clip as finite.
     */
    void setClippingArea(Area area)
    {
        isClipAreaInfinite = false;
        clippingArea = area;
    }
    
    void intersectClippingArea(Area area) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        isClipAreaInfinite = false;

        if (clippingArea == null)
        {
            // When no area exists yet, initClippingArea is called before the intersection.
            initClippingArea();
        }
        else
        {
            // Clones first because Area.intersect changes its receiver, so the previous Area
            // object, which a saved copy or a setClippingArea caller may still hold, stays
            // unchanged.
            clippingArea = (Area)clippingArea.clone();
        }

        clippingArea.intersect(area);
    }

    String getFillColorName()
    {
        return fillColorName;
    }

    void setFillColorName(String colorName)
    {
        fillColorName = colorName;
    }

    String getStrokeColorName()
    {
        return strokeColorName;
    }

    void setStrokeColorName(String colorName)
    {
        strokeColorName = colorName;
    }

    double [] getDashArray()
    {
        return dashArray;
    }

    void setDashArray(double[] array)
    {
        dashArray = array;
    }
    
    /**
     * Kept apart from dashArray, and nothing here links the two; the setter stores the caller's
     * array without copying it.
     */
    double[] getDashPattern2() {    
        return dashPattern;
    }    

    void setDashPattern2(double array[]) {    
        dashPattern = array;
    }
    
    ColorSpaceCache getFillColorSpace() {
        return fillColorSpace;
    }
    
    /**
     * The stored cache object is shared with anything else that refers to it, including copies
     * made by the copy constructor.
     */
    void setFillColorSpace(ColorSpaceCache css) {
        fillColorSpace = css;
    }    
    ColorSpaceCache getStrokeColorSpace() {
        return strokeColorSpace;
    }
    
    void setStrokeColorSpace(ColorSpaceCache css) {
        strokeColorSpace = css;
    }

    public String getFillPatternName() {
        return fillPatternName;
    }

    /**
     * Pattern names are held apart from color names, so setting one leaves the other unchanged.
     */
    public void setFillPatternName(String fillPatternName) {
        this.fillPatternName = fillPatternName;
    }

    public String getStrokePatternName() {
        return strokePatternName;
    }

    public void setStrokePatternName(String strokePatternName) {
        this.strokePatternName = strokePatternName;
    }
}
