/*
 * Error code for a PostScript XObject, carrying the object and generation numbers given at
 * construction.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorPostScriptXObjectNotAllowed extends PDFA2AbstractXObjectErrorCode {

    @Override
    public String toString() {
        return "PostScript embedded (XObject).";
    }

    public PDFA2XObjectErrorPostScriptXObjectNotAllowed(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
