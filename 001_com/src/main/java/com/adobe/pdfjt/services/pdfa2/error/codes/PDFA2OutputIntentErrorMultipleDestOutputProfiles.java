/*
 * Error code for a PDF/A-2 output-intent check reporting that the destination profiles in the
 * OutputIntents differ. Besides a fixed message, it carries the number of OutputIntent entries and
 * the object and generation numbers of the PDF object involved.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2OutputIntentErrorMultipleDestOutputProfiles extends PDFA2AbstractOutputIntentErrorCode {

	/**
	 * Entry count set by the constructor and replaceable through the setter; toString never
	 * includes it.
	 */
	private int numberOfOutputIntentEntries;
	
    @Override
    public String toString() {
        return "Destination profiles in OutputIntents differ.";
    }

	public int getNumberOfoutputIntentEntries() {
		return numberOfOutputIntentEntries;
	}

	public void setNumberOfoutputIntentEntries(int numberOfOutputIntentEntries) {
		this.numberOfOutputIntentEntries = numberOfOutputIntentEntries;
	}

	/**
	 * Stores the count and fills the inherited objectNumber and genNumber fields; no value is
	 * range-checked.
	 */
	public PDFA2OutputIntentErrorMultipleDestOutputProfiles(int numberOfOutputIntentEntries, int objNumber, int genNumber) {
		this.numberOfOutputIntentEntries = numberOfOutputIntentEntries;
		this.objectNumber = objNumber;
		this.genNumber = genNumber;
	}
}
