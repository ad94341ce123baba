/*
 * Records a signature reference dictionary with a DigestMethod entry while the permissions
 * dictionary has DocMDP. The fixed message names both entries, and the constructor stores the
 * object location.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorPermissionsHasDocMDPAndSigRefHasDigestMethod extends PDFA2AbstractCatalogErrorCode {

	@Override
	public String toString() {
		return "Signature reference dictionary has DigestMethod entry and permissions dictionary has DocMDP entry.";
	}
	
	/**
	 * Both numbers go to inherited fields as passed.
	 */
	public PDFA2CatalogErrorPermissionsHasDocMDPAndSigRefHasDigestMethod(int objectNumber,int genNumber) {
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}

}
