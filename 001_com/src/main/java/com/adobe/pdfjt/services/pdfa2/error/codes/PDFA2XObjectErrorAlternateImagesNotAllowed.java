/*
 * Error code for an image XObject that has alternate images, recording only the object and
 * generation numbers supplied.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorAlternateImagesNotAllowed extends PDFA2AbstractXObjectErrorCode {

    @Override
    public String toString() {
        return "Alternate image present.";
    }

    public PDFA2XObjectErrorAlternateImagesNotAllowed(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
