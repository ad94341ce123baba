/*
 * General-failure error code for page checks, pairing a fixed message with the object and
 * generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2PageErrorPDFGeneralFailure extends PDFA2AbstractPageErrorCode{

	@Override
	public String toString() {
		
		return "There is some problem with PDF document.";
	}
	
	public PDFA2PageErrorPDFGeneralFailure(int objectNumber, int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}

	
		
}
