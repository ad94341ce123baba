/*
 * Catch-all record for an unspecified problem in the document, with a generic fixed message and
 * the object location.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorPDFGeneralFailure extends PDFA2AbstractCatalogErrorCode { 
	
	@Override
	public String toString() {		
		return "There is some problem with PDF document.";
	}
			
	/**
	 * Both numbers are kept as given.
	 */
	public PDFA2CatalogErrorPDFGeneralFailure(int objectNumber, int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}
}
