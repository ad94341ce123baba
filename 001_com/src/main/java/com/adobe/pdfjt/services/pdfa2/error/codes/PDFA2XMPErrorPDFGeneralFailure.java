/*
 * Catch-all XMP error code for a general PDF problem, holding only the object and generation
 * numbers it was given.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XMPErrorPDFGeneralFailure extends PDFA2AbstractXMPErrorCode {

    @Override
    public String toString() {
        return "There is some problem with PDF document.";
    }

    public PDFA2XMPErrorPDFGeneralFailure(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
