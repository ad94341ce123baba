package com.peldevo.shaded.com.rsa.jcp;

import com.peldevo.shaded.com.rsa.cryptoj.core.CertificateDecoder;
import com.peldevo.shaded.com.rsa.cryptoj.core.EVPolicyValidator;
import com.peldevo.shaded.com.rsa.cryptoj.core.ParsedX509Certificate;

import java.nio.ByteBuffer;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Utility class used to determine whether a CA certificate meets the
 * Extended Validation (EV) requirements defined by the CA Browser Forum.
 * <p>
 * In addition to functionality that ensures an EV root certificate is
 * compliant to the CA Browser Forum guidlines, this class also offers
 * some lenient checks to accommodate issues with legacy certificates. A
 * compatbility mask can be passed in as parameter to the utility methods of
 * this class to modify the EV side of things.
 */
public final class EVChecker {

    /**
     * Constants used by method indicating that no compatibility mode
     * is necessary. All EV policies must be matched and all EV
     * certificate extension checks must be performed.
     */
    public static final int COMPAT_STRICT = 0;

    /**
     * Constants used by method indicating that compatibility mode
     * is necessary to address businessCategory RDN attribute absences
     * in subordinate CA certificates.
     */
    public static final int COMPAT_BUS_CAT_ABSENT = 1;

    /**
     * Constants used by method indicating that compatibility mode
     * is necessary to addresses  a violation caused by a
     * digitalSignature bit being set in the key usage extension of
     * a non-EV policy CA certificate.
     */
    public static final int COMPAT_EXTRA_KEY_USAGE_BIT = 2;

    /**
     * Constants used by method indicating that compatibility mode
     * is necessary to addresses the violation caused by not marking
     * the key usage extension of intermediate CA certificates as
     * critical.
     */
    public static final int COMPAT_NON_CRITICAL_KEY_USAGE = 4;

    /**
     * Constants used by method indicating that compatibility mode
     * is necessary to addresses the violation caused by an insufficient
     * RSA modulus size in a CA certificate.
     */
    public static final int COMPAT_WEAK_RSA_KEY_SIZE = 8;

    /**
     * Constants used by method indicating that compatibility mode
     * is necessary to addresses the violation caused by a missing
     * certificate policies extension.
     */
    public static final int COMPAT_CERT_POLICY_ABSENT = 16;

    /**
     * Static utility class; it is never instantiated.
     */
    private EVChecker() {
    }

    /**
     * Returns a boolean as to whether the supplied candidate EV trust
     * certificate chain qualifies as being "Extended Validation" or not,
     * using the default compatibility mask.
     *
     * @param chain the <code>X509Certificate</code> chain to be verified.
     * @param evPolicies List of <code>String</code> objects containing OIDs
     * for EV certificate policies.
     * @return boolean indicating whether the certificate chain passes EV checks.
     * @exception CertificateException - if certain operations fail (such as decoding)
     * then this method throws a CertificateException.
     */
    public static boolean isEVCompliant(final X509Certificate[] chain,
            final List<String> evPolicies) throws CertificateException {
        // The COMPAT_* values are single bits and combine with bitwise OR. For example,
        // COMPAT_BUS_CAT_ABSENT | COMPAT_WEAK_RSA_KEY_SIZE is 9.
        return isEVCompliant(chain, evPolicies, EVPolicyValidator.defaultCompatibilityMask());
    }

    /**
     * Returns a boolean as to whether the supplied candidate EV trust
     * certificate chain qualifies as being "Extended Validation" or not.
     * Certificates in the chain that are not already in the internal
     * representation are re-decoded and replaced in the array.
     *
     * @param chain the <code>X509Certificate</code> chain to be verified.
     * @param evPolicies List of <code>String</code> objects containing
     * OIDs for EV certificate policies.
     * @param compatibilityMask See the COMPAT_* definitions above.
     * @return boolean indicating whether the certificate chain passes
     * EV checks.
     * @exception CertificateException - if certain operations
     * fail (such as decoding) then this method throws a
     * CertificateException.
     */
    public static boolean isEVCompliant(final X509Certificate[] chain,
            final List<String> evPolicies, final int compatibilityMask)
            throws CertificateException {
        // An empty chain leaves this true, so it counts as compliant.
        boolean evCheck = true;

        for (int i = 0; i < chain.length; i++) {

            // This writes into the caller's array. Afterwards every element is a
            // ParsedX509Certificate.
            if (!(chain[i] instanceof ParsedX509Certificate)) {
                // Decoding can throw CertificateException, which stops the whole check.
                chain[i] = CertificateDecoder.decode (ByteBuffer.wrap(chain[i].getEncoded()));
            }

            final ParsedX509Certificate evCertificate = (ParsedX509Certificate) chain[i];
            // After the first failure, the && skips further policy checks. The loop still decodes
            // and replaces the remaining certificates, so a decoding error later in the chain is
            // still thrown.
            evCheck = evCheck && EVPolicyValidator.isCompliant(evCertificate, evPolicies, compatibilityMask);
        }
        return evCheck;
    }

    /**
     * Returns a boolean as to whether the supplied candidate root CA
     * certificate qualifies as being "Extended Validation Root" or
     * not, using the default compatibility mask.
     *
     * @param certificate X509Certificate certificate root certificate to
     * be checked.
     * @return boolean true if the certificate is a valid EV Root.
     * @exception CertificateException - if certain operations fail (such as
     * decoding) then this method throws a CertificateException.
     */
    public static boolean isEVCompliantRoot(
            final X509Certificate certificate) throws CertificateException {
        // The root is always re-decoded from its encoding, even if it is already parsed. The
        // caller's object is not replaced.
        return EVPolicyValidator.isRootCompliant(CertificateDecoder.decode (ByteBuffer.wrap(certificate.getEncoded())),
                EVPolicyValidator.defaultCompatibilityMask());
    }

    /**
     * Returns the default compatibility mode mask.
     * @return the default compatibility mode mask.
     * @see #isEVCompliant(X509Certificate[], List, int)
     */
    public static int getDefaultCompatibilityMask() {
        return EVPolicyValidator.defaultCompatibilityMask();
    }
}
