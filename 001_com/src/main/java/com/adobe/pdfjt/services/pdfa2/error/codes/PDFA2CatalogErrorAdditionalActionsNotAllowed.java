/*
 * Records additional actions (AA) found in the document; toString returns a fixed description and
 * the constructor stores the object location.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorAdditionalActionsNotAllowed extends PDFA2AbstractCatalogErrorCode { 
	
	@Override
	public String toString(){
		return "Document contains additional actions (AA).";
	}
	
	/**
	 * No checks are made; the numbers land in inherited fields.
	 */
	public PDFA2CatalogErrorAdditionalActionsNotAllowed(int objectNumber,int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}

}
