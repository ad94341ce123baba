/*
 * Checked exception for certificate verification failures, with or without a cause.
 */
package net.normelia.dsm;

public class CertificateVerificationException extends DSMException {

    public CertificateVerificationException(String message) {
        // Goes through DSMException's format-string constructor, so a literal % must be written as
        // %%.
        super(message);
    }

    public CertificateVerificationException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
