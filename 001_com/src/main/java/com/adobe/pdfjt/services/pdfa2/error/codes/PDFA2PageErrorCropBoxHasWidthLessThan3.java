/*
 * Page error code for a CropBox narrower than 3 units; it keeps the measured width with the object
 * and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2PageErrorCropBoxHasWidthLessThan3 extends PDFA2AbstractPageErrorCode {

	/**
	 * toString omits this value, so callers can read it only through getBoxWidth.
	 */
	private double boxWidth;
	
	@Override
	public String toString() {
		return "Implementation limit: Width of CropBox below 3 units.";
	}

	public double getBoxWidth() {
		return boxWidth;
	}

	public void setBoxWidth(double boxWidth) {
		this.boxWidth = boxWidth;
	}

	public PDFA2PageErrorCropBoxHasWidthLessThan3(double boxWidth, int objNumber, int genNumber) {
		this.boxWidth = boxWidth;
		this.objectNumber = objNumber;
		this.genNumber = genNumber;
	}
	
}
