/*
 * Error code for an image whose Interpolate key is not false, carrying just the object and
 * generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorInterpolationNotAllowed extends PDFA2AbstractXObjectErrorCode {

    @Override
    public String toString() {
        return "Interpolate key for image not false.";
    }

    public PDFA2XObjectErrorInterpolationNotAllowed(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
