// Stand-in for com.adobe.xfa.pmp.common.BarcodeGenerationParams (the XFA forms engine of Adobe, not
// served by any registry): the settings of a barcode to encode.
package com.adobe.xfa.pmp.common;

public class BarcodeGenerationParams {
    private String symbology;
    private String caption;
    private int eccLevel;
    private int xSymbolWidth;
    private int xSymbolHeight;
    private double width;
    private double height;
    private int resolution;
    private int version;

    public String getSymbology() {
        return symbology;
    }

    public void setSymbology(String symbology) {
        this.symbology = symbology;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getEccLevel() {
        return eccLevel;
    }

    public void setEccLevel(int eccLevel) {
        this.eccLevel = eccLevel;
    }

    public int getXSymbolWidth() {
        return xSymbolWidth;
    }

    public void setXSymbolWidth(int xSymbolWidth) {
        this.xSymbolWidth = xSymbolWidth;
    }

    public int getXSymbolHeight() {
        return xSymbolHeight;
    }

    public void setXSymbolHeight(int xSymbolHeight) {
        this.xSymbolHeight = xSymbolHeight;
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

    public double getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
