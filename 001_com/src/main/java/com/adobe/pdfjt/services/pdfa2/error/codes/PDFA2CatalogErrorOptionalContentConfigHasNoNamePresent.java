/*
 * Records an optional content configuration dictionary that lacks a Name entry, with fixed text
 * and the object location.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorOptionalContentConfigHasNoNamePresent extends PDFA2AbstractCatalogErrorCode {
	
	@Override
	public String toString() {		
		return "Optional content configuration dictionary has no Name entry.";
	}
	
	/**
	 * Both numbers are stored as passed.
	 */
	public PDFA2CatalogErrorOptionalContentConfigHasNoNamePresent(int objectNumber, int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}
	
}
