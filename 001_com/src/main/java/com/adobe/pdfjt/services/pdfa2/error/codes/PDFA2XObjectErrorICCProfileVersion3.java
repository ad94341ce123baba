/*
 * Error code for an ICC profile at version 3, holding the object and generation numbers it was
 * created with.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorICCProfileVersion3 extends PDFA2AbstractXObjectErrorCode {

    @Override
    public String toString() {
        return "ICC profile is version 3.";
    }

    public PDFA2XObjectErrorICCProfileVersion3(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
