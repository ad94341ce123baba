/*
 * Records overprint mode used with an ICCBased CMYK object, giving a fixed message and the object
 * location.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2ColorSpaceErrorICCBasedCMYKUsedWithOPMSet extends PDFA2AbstractColorSpaceErrorCode {
	@Override
	public String toString() {
		return "Overprint mode (OPM) used for ICCbased CMYK object.";
	}
	
	/**
	 * Both numbers go to inherited fields unchecked.
	 */
	public PDFA2ColorSpaceErrorICCBasedCMYKUsedWithOPMSet( int objectNumber,int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}
	
}
