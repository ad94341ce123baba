package com.peldevo.shaded.com.rsa.jcp;

import com.peldevo.shaded.com.rsa.cryptoj.core.CertificateDecoder;
import com.peldevo.shaded.com.rsa.cryptoj.core.ParsedX509Certificate;
import com.peldevo.shaded.com.rsa.cryptoj.core.SuiteBProfile;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.cert.CertPathValidatorException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

/**
 * Utility methods for determining SuiteB compliance of certificates and CRLs
 */
public final class SuiteBChecker {
    /**
     * Private so the class is used only through its static methods.
     */
    private SuiteBChecker() {
    }

    /**
     * Determine SuiteB compliance of a CRL.
     *
     * @param crl the CRL to check
     * @param pubKey the public key to check the CRL against
     * @return true if compliant
     */
    public static boolean isSuiteBCompliant(X509CRL crl, PublicKey pubKey) {
        // The three checks are joined with &&, so the first false result ends the test and the
        // remaining checks are skipped.
        return SuiteBProfile.hasSuiteBSignature(crl) && SuiteBProfile.signatureFitsIssuerKey(crl, pubKey)
            && SuiteBProfile.isVersion2(crl);
    }

    /**
     * Determine SuiteB compliance of a self-signed certificate. Equivalent to
     * <pre>
     * SuiteBChecker.isSuiteBCompliant(certificate, certificate.getPublicKey());
     * </pre>
     *
     * @param certificate the certificate to check
     * @return true if compliant
     * @throws CertPathValidatorException if the certificate could not be checked
     */
    public static boolean isSuiteBCompliant(X509Certificate certificate) throws CertPathValidatorException {
        try {
            // A self-signed certificate is checked against its own key. A SecurityException is
            // rethrown as CertPathValidatorException carrying only its message, not the cause.
            return isSuiteBCompliant(certificate, certificate.getPublicKey());
        } catch (SecurityException e) {
            throw new CertPathValidatorException(e.getMessage());
        }
    }

    /**
     * Determine SuiteB compliance of a certificate.
     * 
     * @param certificate the certificate to check
     * @param pubKey the public key to check the certificate against
     * @return true if compliant
     * @throws CertPathValidatorException if the certificate could not be checked
     */
    public static boolean isSuiteBCompliant(X509Certificate certificate, PublicKey pubKey)
        throws CertPathValidatorException {
        // Failures from getEncoded or from re-parsing are all wrapped into one
        // CertPathValidatorException that keeps the cause.
        try {
            // Re-parse certificates from other providers into the toolkit's own certificate type
            if (!(certificate instanceof ParsedX509Certificate)) {
                certificate = CertificateDecoder.decode(ByteBuffer.wrap(certificate.getEncoded()));
            }
        } catch (Exception e) {
            throw new CertPathValidatorException("Unable to check certificate for SuiteB compliance.", e);
        }
        // The cast relies on the certificate being either already a ParsedX509Certificate or the
        // result of CertificateDecoder.decode above.
        ParsedX509Certificate cert = (ParsedX509Certificate) certificate;
        try {
            // The order only affects short-circuiting. A well-formed but non-compliant certificate
            // returns false, while an exception from any check ends the whole test.
            return SuiteBProfile.isVersion3(cert)
                && SuiteBProfile.signatureFitsIssuerKey(cert, pubKey)
                && SuiteBProfile.hasSuiteBSignature(cert)
                && SuiteBProfile.subjectKeyFitsIssuerKey(cert.getPublicKey(), pubKey)
                && SuiteBProfile.hasCriticalKeyUsage(cert)
                && SuiteBProfile.hasCriticalBasicConstraints(cert);
        } catch (InvalidKeyException e) {
            // Both exception types become CertPathValidatorException with the cause kept, each
            // with its own message.
            throw new CertPathValidatorException("Unsupported PublicKey object: must be instance of java.security.ECPublicKey", e);
        } catch (SecurityException e) {
            throw new CertPathValidatorException("Certificate does not contain a valid key", e);
        }
    }
}
