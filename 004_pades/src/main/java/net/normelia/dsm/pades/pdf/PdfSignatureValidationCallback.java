package net.normelia.dsm.pades.pdf;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.validation.CertificateValidationException;
import net.normelia.dsm.validation.ValidationResult;

/**
 * Called for each signature in turn. The argument may be a subclass such as PdfPKCS1SignatureInfo
 * that carries the data to check.
 */
public interface PdfSignatureValidationCallback {

	/**
	 * Callback for signature validation
	 * @param signatureDictionary
	 * @throws DSMException
	 * @throws CertificateValidationException
	 */
	ValidationResult validateSignature(PdfSignatureInfo signatureDictionary) throws DSMException, CertificateValidationException;
}
