/*
 * Error code for a JPEG2000 image with more than one colour specification where none has the
 * approx value that marks it; it holds the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorJpeg2000HasMultipleColourSpecificationsButNoApproxSet extends PDFA2AbstractXObjectErrorCode {

    @Override
    public String toString() {
        return "Jpeg2000 - there are more than one colour specifications but no one has approx one.";
    }

    public PDFA2XObjectErrorJpeg2000HasMultipleColourSpecificationsButNoApproxSet(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
