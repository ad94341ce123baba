/*
 * Error code for a JPEG2000 image with more than one colour specification marked by approx, so the
 * best-fidelity entry is ambiguous; it carries the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorJpeg2000HasMultipleColourSpecificationsWithApproxOne extends PDFA2AbstractXObjectErrorCode {

    @Override
    public String toString() {
        return "JPEG2000 compressed image has ambiguous entries for color space with best fidelity.";
    }

    public PDFA2XObjectErrorJpeg2000HasMultipleColourSpecificationsWithApproxOne(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
