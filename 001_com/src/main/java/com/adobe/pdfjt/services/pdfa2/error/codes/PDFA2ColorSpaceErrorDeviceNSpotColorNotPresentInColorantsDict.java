/*
 * Records a DeviceN color that lacks a colorant entry for some spot color, with fixed text and the
 * object location.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2ColorSpaceErrorDeviceNSpotColorNotPresentInColorantsDict extends PDFA2AbstractColorSpaceErrorCode {	
	
	@Override
	public String toString() {
		return "DeviceN color does not have colorant entry for all spot colors.";
	}
	
	/**
	 * Numbers are stored as given.
	 */
	public PDFA2ColorSpaceErrorDeviceNSpotColorNotPresentInColorantsDict(int objectNumber,int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}		
}
