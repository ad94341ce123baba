/*
 * Records JavaScript found in the document, giving a fixed message and the object location.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorNamedJavaScriptsPresent extends PDFA2AbstractCatalogErrorCode {
	
	
	@Override
	public String toString() {
		return "Document contains JavaScripts.";
	}
	
	/**
	 * Stores both numbers in inherited fields.
	 */
	public PDFA2CatalogErrorNamedJavaScriptsPresent(int objectNumber,int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}

}
