/*
 * Records a Sound action found during catalog checks, holding a fixed message and the object and
 * generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorActionSoundNotAllowed extends PDFA2AbstractCatalogErrorCode {
	
	
	@Override
	public String toString() {
		return "Contains action of type Sound.";
	}
	
	/**
	 * Values are stored unchanged in fields declared by the base class.
	 */
	public PDFA2CatalogErrorActionSoundNotAllowed(int objectNumber,int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}

}
