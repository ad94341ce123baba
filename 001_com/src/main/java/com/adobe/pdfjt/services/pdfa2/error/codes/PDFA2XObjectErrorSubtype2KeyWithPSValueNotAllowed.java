/*
 * Error code for a PostScript form XObject, that is, a Subtype2 key with a PS value, tagged with
 * the object and generation numbers supplied.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorSubtype2KeyWithPSValueNotAllowed extends PDFA2AbstractXObjectErrorCode {

    @Override
    public String toString() {
        return "PostScript embedded (PostScript Form XObject).";
    }

    public PDFA2XObjectErrorSubtype2KeyWithPSValueNotAllowed(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
