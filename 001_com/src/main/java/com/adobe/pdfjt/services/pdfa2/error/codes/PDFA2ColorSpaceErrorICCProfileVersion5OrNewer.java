/*
 * Records an ICC profile of version 5 or newer. It keeps the profile version as a String alongside
 * the inherited object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2ColorSpaceErrorICCProfileVersion5OrNewer extends PDFA2AbstractColorSpaceErrorCode {
	
	/**
	 * Version text as passed; no parsing or format check happens here.
	 */
	private String profileVersion;
	
	@Override
	public String toString() {
		return "ICC profile is version 5 or newer.";
	}

	public String getProfileVersion() {
		return profileVersion;
	}

	public void setProfileVersion(String profileVersion) {
		this.profileVersion = profileVersion;
	}

	public PDFA2ColorSpaceErrorICCProfileVersion5OrNewer(String profileVersion,int objectNumber,int genNumber) {
		this.profileVersion = profileVersion;
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}
}
