package net.normelia.dsm;

/**
 * Signature profile, supported by core.
 */
public enum SignatureProfile {

	/**
	 * Generic profile for not ETSI compliant signatures in XML format
	 */
	XML_NOT_ETSI,

	/**
	 * Generic profile for not ETSI compliant signatures in CMS format
	 */
	CMS_NOT_ETSI,

	/**
	 * Generic profile for not ETSI compliant signatures in PDF format
	 */
	PDF_NOT_ETSI;

	/**
	 * Returns the corresponding SignatureFamily of the SignatureProfile
	 * 
	 * @return the signature family of this profile
	 */
	public SignatureFamily getSignatureFamily() {
		switch (this) {
			case XML_NOT_ETSI:
				return SignatureFamily.XAdES;
			case CMS_NOT_ETSI:
				return SignatureFamily.CAdES;
			case PDF_NOT_ETSI:
				return SignatureFamily.PAdES;
		}
		// Reached only by a constant without a case above. A new profile needs a case here, or
		// callers get null.
		return null;
	}

}
