/*
 * DSMException subtype thrown when a certificate chain fails PKIX validation.
 */
package net.normelia.dsm.validation;

import net.normelia.dsm.DSMException;

public class CertificateValidationException extends DSMException {

	public CertificateValidationException(String reason) {
		super(reason);
	}
}
