/*
 * Error code for a form XObject containing a Ref key that points to a referenced PDF; it stores
 * the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorReferenceXObjectNotAllowed extends PDFA2AbstractXObjectErrorCode {

    @Override
    public String toString() {
        return "Form XObject contains Ref key (referenced PDF).";
    }

    public PDFA2XObjectErrorReferenceXObjectNotAllowed(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
