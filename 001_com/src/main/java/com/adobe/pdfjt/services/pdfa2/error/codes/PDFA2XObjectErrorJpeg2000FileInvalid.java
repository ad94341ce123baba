/*
 * Error code for a JPEG2000 stream that lacks some required data, identified by the object and
 * generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorJpeg2000FileInvalid extends PDFA2AbstractXObjectErrorCode {

    @Override
    public String toString() {
        return "Jpeg2000 - file doesn't have some required data.";
    }

    public PDFA2XObjectErrorJpeg2000FileInvalid(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
