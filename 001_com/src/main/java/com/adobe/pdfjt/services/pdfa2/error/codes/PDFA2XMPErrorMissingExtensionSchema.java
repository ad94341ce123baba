/*
 * Error code for XMP metadata that uses a namespace with no extension schema defined, tagged with
 * an object number and a generation number.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XMPErrorMissingExtensionSchema extends PDFA2AbstractXMPErrorCode {

    @Override
    public String toString() {
        return "XMP metadata uses a namespace for which an extension schema is not defined.";
    }

    public PDFA2XMPErrorMissingExtensionSchema (int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
