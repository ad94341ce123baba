package net.normelia.dsm;

/**
 * Signature is typically associated with a {@link SignaturePackaging}:
 * <ul>
 * <li>{@link #ENVELOPING} signature type wraps the file that is being signed. This type of signature is used for XML and CMS documents. The
 * signature file holds a reference to the file which was transformed to XMLDSIG</li>
 * <li>{@link #ENVELOPED} signature is safely placed within the signed document</li>
 * <li>{@link #DETACHED} signature type does not include the signed data. Instead, it creates a separate file containing the signature</li>
 * <li>{@link #LEGACY} signature is a legacy signature</li>
 * </ul>
 */
public enum SignaturePackaging {

	/**
	 * ENVELOPING signature type wraps the file that is being signed. This type of signature is used for XML and CMS documents. The signature
	 * file holds a reference to the file which was transformed to XMLDSIG
	 */
	ENVELOPING,

	/**
	 * ENVELOPED signature is safely placed within the signed document
	 */
	ENVELOPED,

	/**
	 * DETACHED signature type does not include the signed data. Instead, it creates a separate file containing the signature
	 */
	DETACHED,

	/**
	 * LEGACY signature is a legacy signature
	 */
	LEGACY

}
