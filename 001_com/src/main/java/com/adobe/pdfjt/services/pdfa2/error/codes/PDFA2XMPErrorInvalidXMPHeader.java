/*
 * Error code for an invalid XMP packet header, identified by the object and generation numbers it
 * was created with.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XMPErrorInvalidXMPHeader extends PDFA2AbstractXMPErrorCode {

    @Override
    public String toString() {
        return "XMP packet header is invalid.  It may be missing, have invalid attriubtes, and/or be missing required attributes.";
    }

    /**
     * Both numbers go straight into fields inherited from the XMP error base class, with no range
     * check.
     */
    public PDFA2XMPErrorInvalidXMPHeader(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
