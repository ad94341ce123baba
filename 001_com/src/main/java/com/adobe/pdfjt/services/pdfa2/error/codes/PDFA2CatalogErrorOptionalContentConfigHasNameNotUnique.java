/*
 * Records an optional content configuration dictionary whose name is not unique, giving a fixed
 * message and the location of the object.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorOptionalContentConfigHasNameNotUnique extends PDFA2AbstractCatalogErrorCode { 
	
	@Override
	public String toString() {		
		return "Optional content configuration dictionary name is not unique.";
	}
			
	/**
	 * The location fields come from the base class and are set without checks.
	 */
	public PDFA2CatalogErrorOptionalContentConfigHasNameNotUnique(int objectNumber, int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}
	
}
