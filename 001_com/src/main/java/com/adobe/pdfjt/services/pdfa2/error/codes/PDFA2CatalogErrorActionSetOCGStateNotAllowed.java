/*
 * Records a catalog check finding a SetOCGState action, pairing a fixed message with the object
 * and generation numbers where it was found.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorActionSetOCGStateNotAllowed extends PDFA2AbstractCatalogErrorCode {
	
	
	@Override
	public String toString() {
		return "Contains action of type SetOCGState.";
	}
	
	/**
	 * Both numbers go into inherited fields exactly as passed, with no range check.
	 */
	public PDFA2CatalogErrorActionSetOCGStateNotAllowed(int objectNumber,int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}

}
