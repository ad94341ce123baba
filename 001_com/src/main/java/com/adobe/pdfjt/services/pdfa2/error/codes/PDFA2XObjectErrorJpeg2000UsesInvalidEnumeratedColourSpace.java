/*
 * Error code for a JPEG2000 image whose enumerated color space value is invalid; it keeps that
 * value along with the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorJpeg2000UsesInvalidEnumeratedColourSpace extends PDFA2AbstractXObjectErrorCode {

    /**
     * Held as a long, so values above Integer.MAX_VALUE, such as 3000000000, stay positive instead
     * of wrapping negative.
     */
    private long enumeratedColorSpace;

  @Override
    public String toString() {
        return "Jpeg2000 - enumerated color space used is invalid.";
    }

    public long getEnumeratedColorSpace() {
        return enumeratedColorSpace;
    }

    public void setEnumeratedColorSpace(long enumeratedColorSpace) {
        this.enumeratedColorSpace = enumeratedColorSpace;
    }

    /**
     * The long value comes first; the two ints after it are the object and generation numbers.
     */
    public PDFA2XObjectErrorJpeg2000UsesInvalidEnumeratedColourSpace(long enumeratedColorSpace, int objectNumber, int genNumber) {
        this.enumeratedColorSpace = enumeratedColorSpace;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
