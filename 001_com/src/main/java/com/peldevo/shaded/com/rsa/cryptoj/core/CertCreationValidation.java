/*
 * Sets out the checks behind each certificate creation type. Each subclass names its type and
 * validates the issuer and the parameters under the allowed adjustments and the FIPS context, and
 * it may change the spec it is given. The shared static helpers give the checks any type can build
 * on: that the required fields are present, that the fields follow the basic rules, and whether an
 * extension is critical. They report the first problem found as a CertCreationException.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.CertComplianceAdjustment;
import com.peldevo.shaded.com.rsa.jsafe.cert.CertCreationException;
import com.peldevo.shaded.com.rsa.jsafe.cert.CertCreationParameterSpec;
import com.peldevo.shaded.com.rsa.jsafe.cert.IssuerInformation;
import com.peldevo.shaded.com.rsa.jsafe.cert.ObjectID;
import com.peldevo.shaded.com.rsa.jsafe.cert.Version;
import com.peldevo.shaded.com.rsa.jsafe.cert.X509ExtensionSpec;

/**
 * The validation a certificate creation type applies ({@link X509CertCreator}): "X.509" ({@link DefaultCertValidation}),
 * "X.509-Strict" ({@link StrictCertValidation}), "X.509-SuiteB" ({@link SuiteBCertValidation}) and "X.509-NoValidation" ({@link NoCertValidation}).
 * A validation checks the parameters before the certificate is built and makes the changes the
 * {@link CertComplianceAdjustment} allows instead of failing.
 */
public abstract class CertCreationValidation
{
    /** @return the certificate creation type */
    abstract String getType();

    /**
     * Checks the certificate to be created and applies the allowed adjustments to spec.
     *
     * @param issuer the issuer information
     * @param spec the parameters of the certificate (a copy the caller does not see)
     * @param adjustment the changes allowed
     * @param context the FIPS 140 context
     * @throws CertCreationException if the certificate would not comply
     */
    abstract void validate(IssuerInformation issuer, CertCreationParameterSpec spec, CertComplianceAdjustment adjustment,
                    FipsContext context) throws CertCreationException;

    /** The fields without which no certificate can be encoded. */
    static void checkComplete(CertCreationParameterSpec spec) throws CertCreationException
    {
        // The fields are checked in this order, so when several are missing only the first is
        // reported.
        if (spec.getSerialNum() == null) {
            throw new CertCreationException("Serial number is not set.");
        }
        if (spec.getSubject() == null) {
            throw new CertCreationException("Subject is not set.");
        }
        if (spec.getSubjectPublicKey() == null) {
            throw new CertCreationException("Subject public key is not set.");
        }
        if (spec.getNotBefore() == null || spec.getNotAfter() == null) {
            throw new CertCreationException("Validity period is not set.");
        }
    }

    /** RFC 5280 4.1: positive serial number, ordered validity, extensions only in version 3. */
    static void checkBasic(CertCreationParameterSpec spec) throws CertCreationException
    {
        // Completeness is checked first, so none of the getters below return null.
        checkComplete(spec);
        // signum() <= 0 rejects a zero serial number as well as negative ones.
        if (spec.getSerialNum().signum() <= 0) {
            throw new CertCreationException("Serial number must be positive.");
        }
        // Only a not-before strictly after not-after is refused; equal dates pass.
        if (spec.getNotBefore().after(spec.getNotAfter())) {
            throw new CertCreationException("Not-before date is after the not-after date.");
        }
        X509ExtensionSpec extensions = spec.getExtensions();
        // An empty extension spec is allowed in any version; only a non-empty one needs version 3.
        if (extensions != null && !extensions.isEmpty() && spec.getVersion() != Version.V3) {
            throw new CertCreationException("Extensions require a version 3 certificate.");
        }
    }

    /** @return whether the extension is marked critical */
    static boolean isCritical(X509ExtensionSpec extensions, ObjectID oid)
    {
        // The extensions must not be null, since the set of critical OIDs is read from them
        // directly.
        return extensions.getCriticalExtOIDS().contains(oid);
    }
}
