/*
 * Page error code for a transparency group that has no color space entry while no PDF/A
 * OutputIntent is present; it stores the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2PageErrorCSKeyNotPresentInGroupKeyWithTransparency extends PDFA2AbstractPageErrorCode {
	
	@Override
	public String toString() {
		return "Transparency group without color space entry and no PDF/A OutputIntent present.";
	}

	public PDFA2PageErrorCSKeyNotPresentInGroupKeyWithTransparency(int objectNumber, int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}

}
