/*
 * Page error code raised when a page carries additional actions (AA); it keeps only object and
 * generation numbers beside a fixed message.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2PageErrorAdditionalActionsNotAllowed extends PDFA2AbstractPageErrorCode {

	@Override
	public String toString() {
		return "Page contains additional actions (AA).";
	}

	public PDFA2PageErrorAdditionalActionsNotAllowed(int objNumber, int genNumber) {
		this.objectNumber = objNumber;
		this.genNumber = genNumber;
	}

}
