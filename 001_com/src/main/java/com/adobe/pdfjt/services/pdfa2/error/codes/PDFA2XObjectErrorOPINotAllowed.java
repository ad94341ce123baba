/*
 * Error code for an image that carries OPI information, holding the object and generation numbers
 * it was given.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorOPINotAllowed extends PDFA2AbstractXObjectErrorCode {

    @Override
    public String toString() {
        return "Image has OPI information.";
    }

    public PDFA2XObjectErrorOPINotAllowed(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
