/*
 * Records a device process color used as an alternate color space when there is no PDF/A
 * OutputIntent. It keeps the base color space name as well as the inherited object and generation
 * numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2ColorSpaceErrorAlternateCSNotDeviceIndependent extends PDFA2AbstractColorSpaceErrorCode {
	/**
	 * Name of the base color space involved, replaceable through the setter.
	 */
	private String baseColorSpaceName; 
	
	@Override
	public String toString() {
		return "Device process color used in alt. color space but no PDF/A OutputIntent."; 
	}

	public String getBaseColorSpaceName() {
		return baseColorSpaceName;
	}

	public void setBaseColorSpaceName(String baseColorSpaceName) {
		this.baseColorSpaceName = baseColorSpaceName;
	}

	public PDFA2ColorSpaceErrorAlternateCSNotDeviceIndependent(String baseColorSpaceName,int objectNumber,int genNumber) {
		this.baseColorSpaceName = baseColorSpaceName;
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}

}
