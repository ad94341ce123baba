/*
 * Records a NeedsRendering key in the catalog. It supplies two texts: a longer one from toString
 * and a shorter one through getAcrobatComplaintMessage.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorNeedsRenderingNotAllowed extends PDFA2AbstractCatalogErrorCode { 
	
	@Override
	public String toString() {
		return "Document's Catalog shall not contain the NeedsRendering key.";
	}
	
	/**
	 * Overrides the base class method so this error reports its own short text.
	 */
	@Override
	public String getAcrobatComplaintMessage() {
		return "NeedsRendering entry present.";
	}
	
	public PDFA2CatalogErrorNeedsRenderingNotAllowed(int objectNumber,int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}
}
