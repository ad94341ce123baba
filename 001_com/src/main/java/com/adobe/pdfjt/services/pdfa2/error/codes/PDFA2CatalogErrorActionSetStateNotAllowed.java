/*
 * Records a set-state action found in the catalog, with a fixed message and the PDF object and
 * generation numbers of the offender.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorActionSetStateNotAllowed extends PDFA2AbstractCatalogErrorCode {
	
	@Override
	public String toString() {		
		return "Contains action of type set-state."; 
	}
	
	/**
	 * Fills the inherited location fields without validating either number.
	 */
	public PDFA2CatalogErrorActionSetStateNotAllowed(int objectNumber,int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}
}
