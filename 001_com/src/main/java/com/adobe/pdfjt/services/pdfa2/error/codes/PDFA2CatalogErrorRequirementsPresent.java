/*
 * Records use of the Requirements key, with a fixed message and the object location.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorRequirementsPresent extends PDFA2AbstractCatalogErrorCode {
	
	
	@Override
	public String toString() {
		return "Document uses Requirements key.";
	}
	
	/**
	 * Numbers are stored as given.
	 */
	public PDFA2CatalogErrorRequirementsPresent(int objectNumber,int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}

}
