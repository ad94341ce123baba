/*
 * Records a permissions dictionary that holds keys other than DocMDP and UR3, with fixed text and
 * the object location.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorPermissionsDictionaryHasKeyOtherThanUR3andDocMDP extends PDFA2AbstractCatalogErrorCode {
	@Override
	public String toString() {
		return "Permissions dictionary has key other than DocMDP and UR3.";
	}
	
	/**
	 * Stores the location unchecked in inherited fields.
	 */
	public PDFA2CatalogErrorPermissionsDictionaryHasKeyOtherThanUR3andDocMDP(int objectNumber,int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}

}
