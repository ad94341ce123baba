/*
 * Enum that selects which certificate pool backs chain validation. Each constant carries a fixed
 * integer code, so the choice can be stored or passed as a number and mapped back with
 * valueOf(int).
 */
package net.normelia.dsm.revocation;

/**
 * Defines which certificates are used to validate the certificate chain.
 * <ul>
 * <li><strong>TRUSTED_CERTIFICATE_SOURCE_ONLY</strong> : will use only the certificates available in the
 * CertificateVerifier; if a certificate is missing the validation will fail.</li>
 * <li><strong>SIGNATURE_STRUCTURE_ONLY</strong> : will not use the certificates available in the CertificateVerifier,
 * only the certificate available in the structure of the signature to validate will be used; if a certificate is
 * missing the validation will fail</li>
 * <li><strong>COMBINATION</strong> : will use the certificates available in the certificate verifier, as well as the
 * certificates available in the structure of the signature to validate.</li>
 * </ul>
 */
public enum CertificateChainValidation {
	TRUSTED_CERTIFICATE_SOURCE_ONLY(0),
	COMBINATION(1),
	SIGNATURE_STRUCTURE_ONLY(2);

	private int value;

    private CertificateChainValidation(int value) {
    	this.value = value;
    }

    public int value() {
    	return value;
    }

    /**
     * This overloads the generated valueOf(String) and scans values() in a loop. For example,
     * valueOf(1) returns COMBINATION, and any code outside 0 to 2 throws IllegalArgumentException
     * instead of returning null.
     */
    public static CertificateChainValidation valueOf(int value) {
    	for (CertificateChainValidation level : values()) {
    		if (level.value == value) {
    			return level;
    		}
    	}
    	throw new IllegalArgumentException("Invalid CertificateChainValidation: " + value);
    }
}
