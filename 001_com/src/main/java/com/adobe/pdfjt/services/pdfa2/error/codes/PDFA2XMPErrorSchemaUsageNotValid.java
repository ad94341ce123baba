/*
 * Error code for a predefined XMP property that is not used as its definition requires; it stores
 * the object and generation numbers passed in.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XMPErrorSchemaUsageNotValid extends PDFA2AbstractXMPErrorCode {

    @Override
    public String toString() {
        return "XMP property is predefined but not used in accordance with the definition (XMP 2005) .";
    }

    public PDFA2XMPErrorSchemaUsageNotValid(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
