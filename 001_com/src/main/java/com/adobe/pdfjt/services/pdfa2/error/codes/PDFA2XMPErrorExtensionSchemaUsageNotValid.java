/*
 * XMP error code for an extension schema that is used incorrectly in the metadata; it holds the
 * object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XMPErrorExtensionSchemaUsageNotValid extends PDFA2AbstractXMPErrorCode {

	@Override
    public String toString() {
        return "Extension schema is not used as per spec in XMP.";
    }
    
    public PDFA2XMPErrorExtensionSchemaUsageNotValid(int objNumber, int genNumber) {
    	this.objectNumber = objNumber;
    	this.genNumber = genNumber;
    }

}
