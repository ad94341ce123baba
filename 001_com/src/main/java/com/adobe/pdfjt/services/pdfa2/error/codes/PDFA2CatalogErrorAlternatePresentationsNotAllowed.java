/*
 * Records a document with alternate presentations, giving a fixed message plus the object and
 * generation numbers where they were seen.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorAlternatePresentationsNotAllowed extends PDFA2AbstractCatalogErrorCode {
	
	
	@Override
	public String toString() {
		return "Document has alternate presentations.";
	}
	
	/**
	 * Stores both numbers in the inherited fields without validation.
	 */
	public PDFA2CatalogErrorAlternatePresentationsNotAllowed(int objectNumber,int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}

}
