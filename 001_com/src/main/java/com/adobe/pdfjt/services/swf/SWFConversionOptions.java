/*
 * Holds the settings that PDFToSWFConverter reads: the SWF version (default v_10), the output
 * width and height (default 0), and the image downsampling factors (default null).
 */
package com.adobe.pdfjt.services.swf;

public class SWFConversionOptions {
    private SWFVersion version = SWFVersion.v_10;
    private double width;
    private double height;
    private double[] imagesDownsamplingFactors = null; 

    public SWFVersion getVersion() {
        return version;
    }

    public void setVersion(SWFVersion version) {
        this.version = version;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double[] getImagesDownsamplingFactors() {
        return imagesDownsamplingFactors;
    }

    /**
     * The array is stored by reference, so later changes the caller makes to it are seen at
     * conversion.
     */
    public void setImagesDownsamplingFactors(double[] imagesDownsamplingFactors) {
        this.imagesDownsamplingFactors = imagesDownsamplingFactors;
    }
}
