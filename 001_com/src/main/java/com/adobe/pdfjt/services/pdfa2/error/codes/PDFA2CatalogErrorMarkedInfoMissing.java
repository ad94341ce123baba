/*
 * Records a missing MarkInfo entry, holding a fixed message and the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorMarkedInfoMissing extends PDFA2AbstractCatalogErrorCode { 

	@Override
	public String toString() {		
		return "MarkInfo missing.";
	}
	
	/**
	 * Numbers are stored as given.
	 */
	public PDFA2CatalogErrorMarkedInfoMissing(int objectNumber,int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}
}
