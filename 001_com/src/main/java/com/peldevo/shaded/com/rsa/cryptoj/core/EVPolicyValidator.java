/*
 * Applies the EV profile to a single ParsedX509Certificate, either as a chain member or as a
 * candidate root, and answers false for a failed check rather than throwing. isCompliant runs its
 * checks in a fixed order (policies, businessCategory, CA key usage, key size) and stops at the
 * first failure. Compatibility bits are ORed together: 0 keeps every check strict, and 8 | 16 = 24
 * accepts 1024-bit RSA keys and a missing policies extension. The policy OIDs are read straight
 * from the extension octets with KeyEncoder.berLength and rendered as dotted strings.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * The Extended Validation checks of CA Browser Forum EV certificates behind EVChecker. A
 * certificate carries a certificate policies extension naming one of the EV policies (a CA
 * certificate may name anyPolicy instead), subordinate certificates name a businessCategory in
 * their subject, CA certificates assert cA in their basic constraints and keyCertSign in a critical
 * key usage extension (digitalSignature only with an EV policy), and RSA keys have at least 2048
 * bits. The compatibility bits relax single checks: 1 businessCategory absent, 2 extra
 * digitalSignature bit, 4 non-critical key usage, 8 RSA keys of at least 1024 bits, 16 certificate
 * policies absent.
 */
public final class EVPolicyValidator
{
    private static final int COMPAT_BUS_CAT_ABSENT = 1;
    private static final int COMPAT_EXTRA_KEY_USAGE_BIT = 2;
    private static final int COMPAT_NON_CRITICAL_KEY_USAGE = 4;
    private static final int COMPAT_WEAK_RSA_KEY_SIZE = 8;
    private static final int COMPAT_CERT_POLICY_ABSENT = 16;

    private static final String CERTIFICATE_POLICIES = "2.5.29.32";
    private static final String ANY_POLICY = "2.5.29.32.0";
    private static final String KEY_USAGE = "2.5.29.15";
    private static final String BUSINESS_CATEGORY = "2.5.4.15";

    private static final int DIGITAL_SIGNATURE = 0;
    private static final int KEY_CERT_SIGN = 5;

    private EVPolicyValidator()
    {
    }

    /**
     * @return the mask used when none is given: all checks strict
     */
    public static int defaultCompatibilityMask()
    {
        return 0;
    }

    /**
     * @param cert a certificate of an EV chain
     * @param evPolicies the OIDs of the EV policies
     * @param mask the compatibility bits
     * @return whether the certificate passes the EV checks
     * @throws CertificateException if an extension cannot be read
     */
    public static boolean isCompliant(ParsedX509Certificate cert, List<String> evPolicies, int mask)
        throws CertificateException
    {
        // A non-negative basic constraints value is taken as a CA certificate; it enables the
        // anyPolicy exception and the key usage checks below.
        boolean ca = cert.getBasicConstraints() >= 0;
        List<String> policies = certificatePolicies(cert);
        boolean evPolicy = false;
        // Without a policies extension the certificate fails unless bit 16 is set, and even then
        // evPolicy stays false, so a CA certificate may not also assert digitalSignature unless
        // bit 2 is set.
        if (policies == null) {
            if ((mask & COMPAT_CERT_POLICY_ABSENT) == 0) {
                return false;
            }
        } else {
            for (String policy : policies) {
                evPolicy |= evPolicies.contains(policy);
            }
            // A CA certificate naming anyPolicy passes here, but evPolicy stays false, so the
            // digitalSignature restriction below still applies to it.
            if (!evPolicy && !(ca && policies.contains(ANY_POLICY))) {
                return false;
            }
        }
        // Self-issued certificates, whose subject equals their issuer, skip the businessCategory
        // check; only subordinate certificates need it.
        if (!selfIssued(cert) && !hasBusinessCategory(cert.getSubjectX500Principal())
            && (mask & COMPAT_BUS_CAT_ABSENT) == 0) {
            return false;
        }
        if (ca) {
            if (!caKeyUsage(cert, mask)) {
                return false;
            }
            // getKeyUsage cannot be null or shorter than six entries here, because caKeyUsage has
            // just returned true, so index 0 is in range.
            boolean[] usage = cert.getKeyUsage();
            if (!evPolicy && usage[DIGITAL_SIGNATURE] && (mask & COMPAT_EXTRA_KEY_USAGE_BIT) == 0) {
                return false;
            }
        }
        return keySizeOk(cert.getPublicKey(), mask);
    }

    /**
     * @param cert a candidate EV root certificate
     * @param mask the compatibility bits
     * @return whether it is a self-issued CA certificate passing the CA checks
     */
    public static boolean isRootCompliant(ParsedX509Certificate cert, int mask)
    {
        // Unlike isCompliant, the root check ignores certificate policies and businessCategory and
        // has no digitalSignature restriction.
        return selfIssued(cert) && cert.getBasicConstraints() >= 0 && caKeyUsage(cert, mask)
            && keySizeOk(cert.getPublicKey(), mask);
    }

    private static boolean selfIssued(ParsedX509Certificate cert)
    {
        return cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal());
    }

    private static boolean hasBusinessCategory(X500Principal subject)
    {
        return subject.getName(X500Principal.RFC2253).contains(BUSINESS_CATEGORY + "=");
    }

    private static boolean caKeyUsage(ParsedX509Certificate cert, int mask)
    {
        boolean[] usage = cert.getKeyUsage();
        // The length test guards the keyCertSign index: an array of five or fewer entries has no
        // keyCertSign bit and fails.
        if (usage == null || usage.length <= KEY_CERT_SIGN || !usage[KEY_CERT_SIGN]) {
            return false;
        }
        Set<String> critical = cert.getCriticalExtensionOIDs();
        // With no set of critical extensions, only compatibility bit 4 lets the certificate pass.
        return (critical != null && critical.contains(KEY_USAGE)) || (mask & COMPAT_NON_CRITICAL_KEY_USAGE) != 0;
    }

    private static boolean keySizeOk(PublicKey key, int mask)
    {
        // Only RSA keys have a size rule; keys of any other type pass.
        if (!(key instanceof RSAPublicKey)) {
            return true;
        }
        int bits = ((RSAPublicKey) key).getModulus().bitLength();
        // Example: a 2047-bit modulus fails with mask 0 but passes once bit 8 lowers the floor to
        // 1024.
        return bits >= ((mask & COMPAT_WEAK_RSA_KEY_SIZE) != 0 ? 1024 : 2048);
    }

    /**
     * @return the policy OIDs of the certificate policies extension, or null without one
     */
    private static List<String> certificatePolicies(ParsedX509Certificate cert) throws CertificateException
    {
        // The extension value arrives still wrapped in an OCTET STRING, which is why the first
        // berLength call below only skips that header.
        byte[] ext = cert.getExtensionValue(CERTIFICATE_POLICIES);
        if (ext == null) {
            return null;
        }
        try {
            // One-element arrays act as out-parameters of berLength, receiving the tag, the header
            // length and the contents length.
            int[] tag = new int[1];
            int[] header = new int[1];
            int[] length = new int[1];
            // extnValue OCTET STRING, then certificatePolicies SEQUENCE OF PolicyInformation
            KeyEncoder.berLength(ext, 0, tag, header, length);
            int pos = header[0];
            KeyEncoder.berLength(ext, pos, tag, header, length);
            int end = pos + header[0] + length[0];
            pos += header[0];
            List<String> policies = new ArrayList<String>();
            while (pos < end) {
                // PolicyInformation ::= SEQUENCE { policyIdentifier OBJECT IDENTIFIER, ... }
                int infoLength = KeyEncoder.berLength(ext, pos, tag, header, length);
                int oidPos = pos + header[0];
                KeyEncoder.berLength(ext, oidPos, tag, header, length);
                if (tag[0] != Asn1Codec.TAG_OBJECT_IDENTIFIER) {
                    throw new CertificateException("Invalid certificate policies extension.");
                }
                policies.add(dotted(ext, oidPos + header[0], length[0]));
                pos += infoLength;
            }
            return policies;
        } catch (com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException e) {
            throw new CertificateException("Invalid certificate policies extension.");
        }
    }

    /** The dotted form of the OID contents octets at offset. */
    private static String dotted(byte[] data, int offset, int length)
    {
        StringBuilder out = new StringBuilder();
        long value = 0;
        boolean first = true;
        for (int i = offset; i < offset + length; i++) {
            // Each octet adds seven bits and a clear high bit ends the subidentifier; example:
            // 0x86 0x48 gives 6 * 128 + 72 = 840.
            value = (value << 7) | (data[i] & 0x7F);
            if ((data[i] & 0x80) == 0) {
                if (first) {
                    // The first subidentifier packs two arcs as X * 40 + Y with X at most 2: 42
                    // gives 1.2, and any value of 80 or more gives 2 followed by the value minus
                    // 80.
                    long top = Math.min(value / 40, 2);
                    out.append(top).append('.').append(value - top * 40);
                    first = false;
                } else {
                    out.append('.').append(value);
                }
                value = 0;
            }
        }
        return out.toString();
    }
}
