/*
 * Error code for a JPEG2000 image whose bit depth is greater than 38; it stores the depth found
 * along with the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorJpeg2000ImageUsesBitDepthGreaterThan38 extends PDFA2AbstractXObjectErrorCode {

    /**
     * Kept as a signed byte ranging from -128 to 127, so a depth of 39 fits; callers holding an
     * int must cast it to byte before passing it.
     */
    private byte bitDepthValue;

    @Override
    public String toString() {
        return "JPEG2000 Image uses bit-depth value greater than 38.";
    }

    public byte getBitDepthValue() {
        return bitDepthValue;
    }

    public void setBitDepthValue(byte bitDepthValue) {
        this.bitDepthValue = bitDepthValue;
    }

    /**
     * The byte depth is the first argument, followed by the two identifying numbers.
     */
    public PDFA2XObjectErrorJpeg2000ImageUsesBitDepthGreaterThan38(byte bitDepthValue, int objectNumber, int genNumber) {
        this.bitDepthValue = bitDepthValue;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
