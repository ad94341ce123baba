/*
 * Catch-all XObject error code for a general PDF problem, keeping only the object and generation
 * numbers supplied.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorPDFGeneralFailure extends PDFA2AbstractXObjectErrorCode {

    @Override
    public String toString() {
        return "There is some problem with PDF document.";
    }

    public PDFA2XObjectErrorPDFGeneralFailure(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
