/*
 * Records a DeviceN space with too many colorants. It stores the actual count next to the
 * inherited object location, and the message stays fixed.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2ColorSpaceErrorDeviceNHasMoreThan32Colourants extends PDFA2AbstractColorSpaceErrorCode {
	
	/**
	 * Colorant count as passed. It is not compared with any limit here, so any int, including zero
	 * or a negative value, is kept.
	 */
	private int numberOfColorants;
	
	@Override
	public String toString() {
		return "Implementation limit: Number of colorants for DeviceN too high.";
	}
	
	public int getNumberOfColorants() {
		return numberOfColorants;
	}

	public void setNumberOfColorants(int numberOfColorants) {
		this.numberOfColorants = numberOfColorants;
	}

	public PDFA2ColorSpaceErrorDeviceNHasMoreThan32Colourants(int numberOfColorants,int objectNumber,int genNumber) {
		this.numberOfColorants = numberOfColorants;
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}

}
