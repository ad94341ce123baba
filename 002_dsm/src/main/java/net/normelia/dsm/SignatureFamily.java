package net.normelia.dsm;

/**
 * Signature is typically associated with an ETSI signature format:
 * <ul>
 * <li>{@link #XAdES} signature is coherent with XAdES format</li>
 * <li>{@link #CAdES} signature is coherent with CAdES format</li>
 * <li>{@link #PAdES} signature is coherent with PAdES format</li>
 * </ul>
 */
public enum SignatureFamily {

	/**
	 * XAdES signature is coherent with XAdES format
	 */
	XAdES,

	/**
	 * CAdES signature is coherent with CAdES format
	 */
	CAdES,

	/**
	 * PAdES signature is coherent with PAdES format
	 */
	PAdES

}
