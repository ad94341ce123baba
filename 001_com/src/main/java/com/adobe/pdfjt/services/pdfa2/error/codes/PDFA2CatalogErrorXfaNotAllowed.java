/*
 * Records interactive forms that use XFA, with a fixed message and the object location.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorXfaNotAllowed extends PDFA2AbstractCatalogErrorCode {	
	
	@Override
	public String toString() {				
		return "Interactive forms make use of the XFA.";
	}

	/**
	 * Both numbers are stored as passed.
	 */
	public PDFA2CatalogErrorXfaNotAllowed(int objectNumber, int genNumber ) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}		
}
