/*
 * Error code for a JPEG2000 image whose channel count does not match the number of components in
 * the color space named by the image XObject dictionary. It keeps both sides of that comparison,
 * the color space text and the channel count, next to the object and generation numbers, so a
 * report can show both values.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorJpeg2000HasNumberofColorChannelsInconsistentWithCSFromImageDict extends PDFA2AbstractXObjectErrorCode {

    /**
     * Color space taken from the image dictionary, stored as text with no validation; null is
     * accepted.
     */
    private String csFromImageDict;

    /**
     * Channel count found in the JPEG2000 data, kept so it can be set against the component count
     * implied by the color space.
     */
    private int numberOfColorChannels;

  @Override
    public String toString() {
        return "Jpeg2000 - color channels are not equal to number of components in color space of image xobject dictionary.";
    }

    public String getCsFromImageDict() {
        return csFromImageDict;
    }

    public void setCsFromImageDict(String csFromImageDict) {
        this.csFromImageDict = csFromImageDict;
    }

    public int getNumberOfColorChannels() {
        return numberOfColorChannels;
    }

    public void setNumberOfColorChannels(int numberOfColorChannels) {
        this.numberOfColorChannels = numberOfColorChannels;
    }

    /**
     * The order is color space, channel count, object number, then generation number; for example,
     * ("DeviceRGB", 4, 7, 0) records 4 channels against an RGB space for object 7, generation 0.
     */
    public PDFA2XObjectErrorJpeg2000HasNumberofColorChannelsInconsistentWithCSFromImageDict(String csFromImageDict, int numberOfColorChannels, int objectNumber, int genNumber) {
        this.csFromImageDict = csFromImageDict;
        this.numberOfColorChannels = numberOfColorChannels;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
