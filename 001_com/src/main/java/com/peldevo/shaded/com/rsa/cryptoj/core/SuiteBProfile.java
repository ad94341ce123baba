/*
 * Stateless Suite B predicates over certificates, CRLs and EC keys. Signature checks compare the
 * signature algorithm OID with ecdsa-with-SHA256 and ecdsa-with-SHA384. Key checks map a key to
 * 256 or 384 by comparing its curve, order and generator with the named P-256 and P-384 parameters
 * from the installed EC provider, and to 0 for any other curve. That number then ties an issuer
 * key to its allowed signature hash and ranks a subject key against its issuer's. Callers combine
 * the predicates; each answers one rule.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.util.Set;

/**
 * The Suite B checks of certificates and CRLs (RFC 5759): version 3 certificates and version 2
 * CRLs, signed with ECDSA with SHA-256 by a P-256 key or with SHA-384 by a P-384 key, keys on P-256
 * or P-384 no stronger than their issuer's, a critical key usage extension and, in CA
 * certificates, a critical basic constraints extension.
 */
public final class SuiteBProfile
{
    /**
     * The ecdsa-with-SHA256 and ecdsa-with-SHA384 signature algorithm OIDs.
     */
    private static final String ECDSA_SHA256 = "1.2.840.10045.4.3.2";
    private static final String ECDSA_SHA384 = "1.2.840.10045.4.3.3";
    /**
     * The key usage and basic constraints extension OIDs.
     */
    private static final String KEY_USAGE = "2.5.29.15";
    private static final String BASIC_CONSTRAINTS = "2.5.29.19";

    private SuiteBProfile()
    {
    }

    /**
     * @return whether the CRL is signed with ECDSA with SHA-256 or SHA-384
     */
    public static boolean hasSuiteBSignature(X509CRL crl)
    {
        return isSuiteBSignature(crl.getSigAlgOID());
    }

    /**
     * @return whether the CRL's signature algorithm fits the issuer key's curve
     */
    public static boolean signatureFitsIssuerKey(X509CRL crl, PublicKey issuerKey)
    {
        return signatureFitsKey(crl.getSigAlgOID(), issuerKey);
    }

    /**
     * @return whether the CRL is a version 2 CRL
     */
    public static boolean isVersion2(X509CRL crl)
    {
        return crl.getVersion() == 2;
    }

    /**
     * @return whether the certificate is a version 3 certificate
     */
    public static boolean isVersion3(ParsedX509Certificate cert)
    {
        return cert.getVersion() == 3;
    }

    /**
     * @return whether the certificate's signature algorithm fits the issuer key's curve
     */
    public static boolean signatureFitsIssuerKey(ParsedX509Certificate cert, PublicKey issuerKey)
    {
        return signatureFitsKey(cert.getSigAlgOID(), issuerKey);
    }

    /**
     * @return whether the certificate is signed with ECDSA with SHA-256 or SHA-384
     */
    public static boolean hasSuiteBSignature(ParsedX509Certificate cert)
    {
        return isSuiteBSignature(cert.getSigAlgOID());
    }

    /**
     * @return whether the subject key is on P-256 or P-384 and not stronger than the issuer key
     * @throws InvalidKeyException if a key is not an EC public key
     */
    public static boolean subjectKeyFitsIssuerKey(PublicKey subjectKey, PublicKey issuerKey) throws InvalidKeyException
    {
        int subject = curveBits(subjectKey);
        int issuer = curveBits(issuerKey);
        // A key on neither curve maps to 0 and fails. A P-384 subject under a P-256 issuer fails
        // because 384 > 256, while a P-256 subject under a P-384 issuer passes.
        return subject != 0 && issuer != 0 && subject <= issuer;
    }

    /**
     * @return whether the certificate has a critical key usage extension with a usage set
     */
    public static boolean hasCriticalKeyUsage(ParsedX509Certificate cert)
    {
        Set<String> critical = cert.getCriticalExtensionOIDs();
        boolean[] usage = cert.getKeyUsage();
        // Key usage must be both listed as critical and present; a usage array with every bit
        // false still fails below.
        if (critical == null || !critical.contains(KEY_USAGE) || usage == null) {
            return false;
        }
        for (boolean bit : usage) {
            if (bit) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return whether a CA certificate marks its basic constraints extension critical; true for
     *         end-entity certificates
     */
    public static boolean hasCriticalBasicConstraints(X509Certificate cert)
    {
        // getBasicConstraints is -1 for a certificate that is not a CA, so end-entity certificates
        // pass without any extension check.
        if (cert.getBasicConstraints() < 0) {
            return true;
        }
        Set<String> critical = cert.getCriticalExtensionOIDs();
        return critical != null && critical.contains(BASIC_CONSTRAINTS);
    }

    private static boolean isSuiteBSignature(String oid)
    {
        return ECDSA_SHA256.equals(oid) || ECDSA_SHA384.equals(oid);
    }

    private static boolean signatureFitsKey(String oid, PublicKey issuerKey)
    {
        int bits;
        try {
            // A non-EC issuer key becomes false here rather than an exception.
            bits = curveBits(issuerKey);
        } catch (InvalidKeyException e) {
            return false;
        }
        // Hash and curve must match as a pair: a P-256 issuer with ecdsa-with-SHA384 fails.
        return (bits == 256 && ECDSA_SHA256.equals(oid)) || (bits == 384 && ECDSA_SHA384.equals(oid));
    }

    /**
     * @return 256 for a P-256 key, 384 for a P-384 key, 0 for a key on another curve
     * @throws InvalidKeyException if the key is not an EC public key
     */
    private static int curveBits(PublicKey key) throws InvalidKeyException
    {
        if (!(key instanceof ECPublicKey)) {
            throw new InvalidKeyException("Not an EC public key.");
        }
        ECParameterSpec params = ((ECPublicKey) key).getParams();
        // An EC key on any other curve returns 0 instead of throwing.
        if (sameCurve(params, "secp256r1")) {
            return 256;
        }
        if (sameCurve(params, "secp384r1")) {
            return 384;
        }
        return 0;
    }

    private static boolean sameCurve(ECParameterSpec params, String name)
    {
        try {
            // The named parameters are rebuilt from the provider on every call, and the curve
            // values themselves are compared, not names.
            AlgorithmParameters named = AlgorithmParameters.getInstance("EC");
            named.init(new ECGenParameterSpec(name));
            ECParameterSpec spec = named.getParameterSpec(ECParameterSpec.class);
            return spec.getCurve().equals(params.getCurve()) && spec.getOrder().equals(params.getOrder())
                && spec.getGenerator().equals(params.getGenerator());
        } catch (java.security.GeneralSecurityException e) {
            // A provider that cannot build the named curve raises an unchecked SecurityException
            // carrying only the message.
            throw new SecurityException(e.getMessage());
        }
    }
}
