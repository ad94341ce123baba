/*
 * Output-intent error code for an OutputIntent whose destination profile is referenced, holding
 * the object's object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2OutputIntentErrorPDFXOutputIntentHasDestOutputProfileRef extends PDFA2AbstractOutputIntentErrorCode{

	@Override
	public String toString() {
		return "OutputIntent uses a referenced destination profile.";
	}

	/**
	 * Both numbers go into inherited fields; the message stays fixed.
	 */
	public PDFA2OutputIntentErrorPDFXOutputIntentHasDestOutputProfileRef(int objNumber, int genNumber) {
	    this.objectNumber = objNumber;
		this.genNumber = genNumber;
	}

}
