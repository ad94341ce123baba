/*
 * Records an Order array that does not reference every optional content group, with a fixed
 * message and the object location.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorOrderListDoesNotReferAllOCGs extends PDFA2AbstractCatalogErrorCode{ 
	
	@Override
	public String toString() {	
		return "OCCD contains Order key that does not reference all layers.";
	}
				
	/**
	 * Stores the location in inherited fields.
	 */
	public PDFA2CatalogErrorOrderListDoesNotReferAllOCGs(int objectNumber, int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}
}
