/*
 * Records a DeviceN space whose colorant dictionary holds a Separation array with a different
 * alternate space or tint transform from the DeviceN itself. Only the object location is stored.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2ColorSpaceErrorDeviceNAlternateSpaceOrTintTransformNotConsistentWithSeparationArray extends PDFA2AbstractColorSpaceErrorCode {
	@Override
	public String toString() {
		return "Separation Array present in Colorant Dictionary of deviceN color space doesn't have equivalent "
				+ "Alternate color space or TintTransform as that of deviceN color space.";
	}		
	
	/**
	 * Stores both numbers unchecked in inherited fields.
	 */
	public PDFA2ColorSpaceErrorDeviceNAlternateSpaceOrTintTransformNotConsistentWithSeparationArray(int objectNumber,
			int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}
}
