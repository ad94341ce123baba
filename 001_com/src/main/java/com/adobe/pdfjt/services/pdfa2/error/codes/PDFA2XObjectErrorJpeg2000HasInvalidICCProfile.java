/*
 * Error code for a JPEG2000 image whose ICC profile is null or invalid, carrying the object and
 * generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorJpeg2000HasInvalidICCProfile extends PDFA2AbstractXObjectErrorCode {

    @Override
    public String toString() {
        return "Jpeg2000 - icc profile is either null or invalid.";
    }

    public PDFA2XObjectErrorJpeg2000HasInvalidICCProfile(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
