/*
 * General-failure error code for pattern checks, pairing a fixed message with the object and
 * generation numbers of the object examined.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2PatternErrorPDFGeneralFailure extends PDFA2AbstractPatternErrorCode{

	@Override
	public String toString() {
		
		return "There is some problem with PDF document.";
	}
	
	public PDFA2PatternErrorPDFGeneralFailure(int objectNumber, int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}

	
		
}
