/*
 * Records an optional content configuration dictionary that holds an AS entry, pairing a fixed
 * message with the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorOptionalContentConfigDictHasAsKeyPresent extends PDFA2AbstractCatalogErrorCode  {
	
	@Override
	public String toString() {		
		return "Optional content configuration dictionary has AS entry.";
	}
		
	/**
	 * Stores the location as given.
	 */
	public PDFA2CatalogErrorOptionalContentConfigDictHasAsKeyPresent(int objectNumber, int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}
}
