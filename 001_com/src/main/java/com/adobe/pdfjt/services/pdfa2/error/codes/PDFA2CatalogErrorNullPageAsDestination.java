/*
 * Records an action destination that points to an invalid page, with a fixed message and the
 * object location.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorNullPageAsDestination extends PDFA2AbstractCatalogErrorCode {	
	
	@Override
	public String toString() {		
		return "Destination for action specifies invalid page.";
	}
	
	/**
	 * Numbers are stored unchecked in inherited fields.
	 */
	public PDFA2CatalogErrorNullPageAsDestination(int objectNumber,int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}
}
