/*
 * Error code for a JPEG2000 image whose color channels have different bit depths; it stores only
 * the object and generation numbers, not the depths themselves.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorJpeg2000HasColourChannlesWithDifferentBitDepths extends PDFA2AbstractXObjectErrorCode {

    @Override
    public String toString() {
        return "JPEG2000 image uses inconsistent bitdepth in its color channels.";
    }

    public PDFA2XObjectErrorJpeg2000HasColourChannlesWithDifferentBitDepths(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
