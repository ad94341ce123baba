/*
 * Records a signature reference dictionary with a DigestLocation entry while the permissions
 * dictionary has DocMDP. The fixed message names both entries, and the constructor stores the
 * object location.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorPermissionsHasDocMDPAndSigRefHasDigestLocation extends PDFA2AbstractCatalogErrorCode {

	@Override
	public String toString() {
		return "Signature reference dictionary has DigestLocation entry and permissions dictionary has DocMDP entry.";
	}
	
	/**
	 * Both numbers go to inherited fields as passed.
	 */
	public PDFA2CatalogErrorPermissionsHasDocMDPAndSigRefHasDigestLocation(int objectNumber,int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}

}
