/*
 * Records a MarkInfo whose Marked entry is not true, pairing a fixed message with the object
 * location.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorMarkedInfoNotTrue extends PDFA2AbstractCatalogErrorCode {
	
	
	@Override
	public String toString() {
		return "Marked entry in MarkInfo not set to true.";
	}
	
	/**
	 * The location fields are inherited and set here unchecked.
	 */
	public PDFA2CatalogErrorMarkedInfoNotTrue(int objectNumber,int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}

}
