/*
 * Error code reporting that an XMP extension schema is present but invalid; it holds only the
 * object and generation numbers passed in.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XMPErrorInvalidExtensionSchema extends PDFA2AbstractXMPErrorCode {

    @Override
    public String toString() {
        return "Extension schema present but not valid.";
    }

    public PDFA2XMPErrorInvalidExtensionSchema(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
