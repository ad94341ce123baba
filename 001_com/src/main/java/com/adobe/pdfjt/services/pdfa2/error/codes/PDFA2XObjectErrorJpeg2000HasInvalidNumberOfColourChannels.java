/*
 * Error code for a JPEG2000 image with an invalid number of color channels; it records the count
 * found along with the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorJpeg2000HasInvalidNumberOfColourChannels extends PDFA2AbstractXObjectErrorCode {

    /**
     * The channel count as the caller passed it; no range check is made, so 0 or a negative count
     * is stored unchanged.
     */
    private int numberOfColorChannels;

    @Override
    public String toString() {
        return "Jpeg2000 - number of color channels are invalid in jpeg2000 data.";
    }

    public int getNumberOfColorChannels() {
        return numberOfColorChannels;
    }

    public void setNumberOfColorChannels(int numberOfColorChannels) {
        this.numberOfColorChannels = numberOfColorChannels;
    }

    /**
     * The count is the first of three ints; calling (5, 12, 0) stores 5 channels, object 12,
     * generation 0.
     */
    public PDFA2XObjectErrorJpeg2000HasInvalidNumberOfColourChannels(int numberOfColorChannels, int objectNumber, int genNumber) {
        this.numberOfColorChannels = numberOfColorChannels;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
