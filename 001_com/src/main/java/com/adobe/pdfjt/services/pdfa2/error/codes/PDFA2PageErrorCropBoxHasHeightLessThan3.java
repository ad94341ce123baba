/*
 * Page error code for a CropBox shorter than 3 units; it keeps the measured height with the object
 * and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2PageErrorCropBoxHasHeightLessThan3 extends PDFA2AbstractPageErrorCode {

	/**
	 * toString omits this value, so callers can read it only through getBoxHeight.
	 */
	private double boxHeight;
	
	@Override
	public String toString() {
		return "Implementation limit: Height of CropBox below 3 units.";
	}

	public double getBoxHeight() {
		return boxHeight;
	}

	public void setBoxHeight(double boxHeight) {
		this.boxHeight = boxHeight;
	}

	public PDFA2PageErrorCropBoxHasHeightLessThan3(double boxHeight, int objNumber, int genNumber) {
		this.boxHeight = boxHeight;
		this.objectNumber = objNumber;
		this.genNumber = genNumber;
	}
	
}
