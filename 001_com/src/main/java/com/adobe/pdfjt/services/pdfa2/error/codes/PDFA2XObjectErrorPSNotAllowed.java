/*
 * Error code for PostScript embedded in an XObject, identified by the object and generation
 * numbers passed in.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorPSNotAllowed extends PDFA2AbstractXObjectErrorCode {

    @Override
    public String toString() {
        return "PostScript embedded (XObject).";
    }

    public PDFA2XObjectErrorPSNotAllowed(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
