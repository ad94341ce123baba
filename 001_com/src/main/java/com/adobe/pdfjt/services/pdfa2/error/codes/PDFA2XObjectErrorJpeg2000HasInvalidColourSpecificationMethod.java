/*
 * Error code for a JPEG2000 image whose color specification METH value is wrong; it keeps that
 * method value with the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorJpeg2000HasInvalidColourSpecificationMethod extends PDFA2AbstractXObjectErrorCode {

    /**
     * Stored as a raw int without a range check, so 0, negative and large values are all kept as
     * given.
     */
    private int method;

    @Override
    public String toString() {
        return "JPEG2000 image uses incorrect value for the METH entry.";
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    /**
     * Three ints in a row, with the method first; swapping them still compiles, so the argument
     * order matters.
     */
    public PDFA2XObjectErrorJpeg2000HasInvalidColourSpecificationMethod(int method, int objectNumber, int genNumber) {
        this.method = method;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
