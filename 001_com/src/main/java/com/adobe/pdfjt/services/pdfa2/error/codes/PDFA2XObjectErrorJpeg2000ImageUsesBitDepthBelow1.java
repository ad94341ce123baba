/*
 * Error code for a JPEG2000 image whose bit depth is below 1; it keeps the offending depth value
 * with the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorJpeg2000ImageUsesBitDepthBelow1 extends PDFA2AbstractXObjectErrorCode {

    /**
     * A signed Java byte ranging from -128 to 127, so a depth of 0 or any negative value fits; an
     * int argument needs an explicit cast.
     */
    private byte bitDepthValue;

    @Override
    public String toString() {
        return "JPEG2000 Image uses bit-depth value below 1.";
    }

    public byte getBitDepthValue() {
        return bitDepthValue;
    }

    public void setBitDepthValue(byte bitDepthValue) {
        this.bitDepthValue = bitDepthValue;
    }

    /**
     * The byte depth comes first, then the object and generation numbers.
     */
    public PDFA2XObjectErrorJpeg2000ImageUsesBitDepthBelow1(byte bitDepthValue, int objectNumber, int genNumber) {
        this.bitDepthValue = bitDepthValue;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
