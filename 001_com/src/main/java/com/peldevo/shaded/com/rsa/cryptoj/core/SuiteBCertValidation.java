/*
 * Adds Suite B key and signature checks after all strict-profile rules; those run first and may
 * already have edited the spec.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.CertComplianceAdjustment;
import com.peldevo.shaded.com.rsa.jsafe.cert.CertCreationException;
import com.peldevo.shaded.com.rsa.jsafe.cert.CertCreationParameterSpec;
import com.peldevo.shaded.com.rsa.jsafe.cert.IssuerInformation;

import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.util.Locale;

/**
 * "X.509-SuiteB": the strict checks and the Suite B certificate profile (RFC 5759): the subject key
 * is an EC key on P-256 or P-384 and the certificate is signed with ECDSA with SHA-256 or SHA-384.
 */
public class SuiteBCertValidation extends StrictCertValidation
{
    @Override
    String getType()
    {
        return "X.509-SuiteB";
    }

    @Override
    void validate(IssuerInformation issuer, CertCreationParameterSpec spec, CertComplianceAdjustment adjustment,
           FipsContext context) throws CertCreationException
    {
        super.validate(issuer, spec, adjustment, context);
        PublicKey key = spec.getSubjectPublicKey();
        // A non-EC key gives a field size of 0 and fails below; for an EC key, the test is the
        // size of the curve's field, 256 or 384 bits.
        int fieldSize = key instanceof ECPublicKey ? ((ECPublicKey) key).getParams().getCurve().getField().getFieldSize() : 0;
        if (fieldSize != 256 && fieldSize != 384) {
            throw new CertCreationException("Suite B requires an EC subject key on P-256 or P-384.");
        }
        // Case and hyphens are dropped before comparing, so "SHA-384withECDSA" becomes
        // "SHA384WITHECDSA"; Locale.ROOT keeps the upper-casing independent of the default locale.
        String algorithm = issuer.getSignatureAlgorithm().toUpperCase(Locale.ROOT).replace("-", "");
        if (!algorithm.equals("SHA256WITHECDSA") && !algorithm.equals("SHA384WITHECDSA")) {
            throw new CertCreationException("Suite B requires ECDSA with SHA-256 or SHA-384.");
        }
    }
}
