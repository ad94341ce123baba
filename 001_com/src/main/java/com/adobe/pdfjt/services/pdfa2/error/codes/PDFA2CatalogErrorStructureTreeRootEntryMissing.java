/*
 * Records a missing structure tree root entry, with a fixed message and the object and generation
 * numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorStructureTreeRootEntryMissing extends PDFA2AbstractCatalogErrorCode { 

	@Override
	public String toString() {		
		return "Structured PDF: Structure tree root entry missing.";
	}
	
	/**
	 * Stores the location without validation.
	 */
	public PDFA2CatalogErrorStructureTreeRootEntryMissing(int objectNumber,int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}
}
