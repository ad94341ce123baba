/*
 * General-failure error code for output-intent checks, pairing a fixed message with the object and
 * generation numbers of the PDF object being examined.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2OutputIntentErrorPDFGeneralFailure extends PDFA2AbstractOutputIntentErrorCode{

	@Override
	public String toString() {
		
		return "There is some problem with PDF document.";
	}
	
	/**
	 * Both numbers go into fields inherited from the base class.
	 */
	public PDFA2OutputIntentErrorPDFGeneralFailure(int objectNumber, int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}

	
		
}
