/*
 * Page error code reporting that PresSteps are defined on a page; only the object and generation
 * numbers are stored.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2PageErrorPrestepsPresent extends PDFA2AbstractPageErrorCode{

	@Override
	public String toString() {
		return "Page has PresSteps defined.";
	}

	public PDFA2PageErrorPrestepsPresent(int objectNumber, int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}

}
