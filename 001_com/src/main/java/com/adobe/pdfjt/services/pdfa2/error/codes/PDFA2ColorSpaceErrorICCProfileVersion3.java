/*
 * Records an ICC profile of version 3, with a fixed message and the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2ColorSpaceErrorICCProfileVersion3 extends PDFA2AbstractColorSpaceErrorCode {

	@Override
	public String toString() {
		return "ICC profile is version 3.";
	}
	
	/**
	 * Stores the location as passed.
	 */
	public PDFA2ColorSpaceErrorICCProfileVersion3( int objectNumber,int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}
}
