/*
 * Records a spot colorant name that is not valid UTF-8, storing the name with the inherited object
 * location. toString returns the same text for every name.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2ColorSpaceErrorColorantNameNotValidUTF8 extends PDFA2AbstractColorSpaceErrorCode {
	
	/**
	 * The offending colorant name, kept as passed and replaceable through the setter.
	 */
	private String colorantName;
	
	@Override
	public String toString() {
		return "Spot color name is not a valid UTF-8 string.";
	}

	public String getColorantName() {
		return colorantName;
	}

	public void setColorantName(String colorantName) {
		this.colorantName = colorantName;
	}

	public PDFA2ColorSpaceErrorColorantNameNotValidUTF8(String colorantName, int objectNumber, int genNumber) {
		this.colorantName = colorantName;
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}
	
}
