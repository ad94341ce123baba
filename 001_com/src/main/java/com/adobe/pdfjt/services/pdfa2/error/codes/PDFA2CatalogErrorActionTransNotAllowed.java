/*
 * Records a Trans action found during catalog checks, holding a fixed message and the location of
 * the object.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorActionTransNotAllowed extends PDFA2AbstractCatalogErrorCode {
	
	
	@Override
	public String toString() {
		return "Contains action of type Trans.";
	}
	
	/**
	 * Object and generation numbers are assigned to inherited fields as passed.
	 */
	public PDFA2CatalogErrorActionTransNotAllowed(int objectNumber,int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}

}
