/*
 * Error code for XMP metadata whose prefix or namespace URI is invalid; it carries just the object
 * and generation numbers supplied at construction.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XMPErrorInvalidPrefix extends PDFA2AbstractXMPErrorCode {

    @Override
    public String toString() {
        return "XMP metadata uses an invalid prefix or namespace URI.";
    }

    public PDFA2XMPErrorInvalidPrefix(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
