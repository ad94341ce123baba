/*
 * XMP error code for a property that is neither predefined nor defined in an extension schema; it
 * holds the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XMPErrorElementUsedNotDefined extends PDFA2AbstractXMPErrorCode {
	

	@Override
    public String toString() {
        return "XMP property neither predefined nor defined in extension schema (XMP 2005).";
    }

    public PDFA2XMPErrorElementUsedNotDefined(int objNumber, int genNumber) {
    	this.objectNumber = objNumber;
    	this.genNumber = genNumber;
    }

}
