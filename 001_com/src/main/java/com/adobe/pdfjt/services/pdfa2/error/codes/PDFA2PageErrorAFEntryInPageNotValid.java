/*
 * Page error code for an AF entry of invalid type in a page dictionary, recording the object and
 * generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2PageErrorAFEntryInPageNotValid extends PDFA2AbstractPageErrorCode {

	@Override
	public String toString() {
		return "AF entry in Page dictionary has invalid type.";
	}

	public PDFA2PageErrorAFEntryInPageNotValid(int objNumber, int genNumber) {
		this.objectNumber = objNumber;
		this.genNumber = genNumber;
	}

}
