/*
 * Creates JSAFE crypto objects: symmetric and asymmetric ciphers, public, private and secret keys,
 * signatures, digests, MACs, recodes and the secure random. Each overload that takes a
 * FIPS140Context passes it to the context-taking getInstance only when the toolkit reported FIPS
 * 140 compliance and the context is non-null; otherwise it calls the overload without a context.
 * Each CertJ overload first resolves a context through fips140 and then delegates to the matching
 * FIPS140Context overload, so a null CertJ always ends on the plain path. getRandom is the
 * exception: it reads the context straight from a CertJContext and ignores the compliance flag.
 */
package com.peldevo.shaded.com.rsa.certj.internal;

import com.peldevo.shaded.com.rsa.certj.CertJ;
import com.peldevo.shaded.com.rsa.certj.CertJInternalHelper;
import com.peldevo.shaded.com.rsa.jsafe.CryptoJ;
import com.peldevo.shaded.com.rsa.jsafe.FIPS140Context;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_AsymmetricCipher;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_IVException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_MAC;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_MessageDigest;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PrivateKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PublicKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_Recode;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_SecretKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_SecureRandom;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_Signature;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_SymmetricCipher;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_UnimplementedException;

/**
 * Factory for JSAFE objects which uses the FIPS 140 context when the
 * toolkit is FIPS 140 compliant and a context is available.
 */
public class JSAFEFactory {

    /**
     * Evaluated once, when the class is initialized, so every factory call in the process uses the
     * compliance value seen at that moment rather than querying it again.
     */
    private static final boolean IS_FIPS140_COMPLIANT = CryptoJ
            .isFIPS140Compliant();

    /**
     * The BER bytes starting at offset are handed unchanged to JSAFE_SymmetricCipher.getInstance;
     * this method only picks the overload. For example, with the flag false a non-null ctx is
     * ignored and the three-argument getInstance runs.
     */
    public static JSAFE_SymmetricCipher getSymmetricCipher (byte[] ber, int offset, String device,
        FIPS140Context ctx) throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException,
        JSAFE_IVException {

        // Both conditions must hold: a context passed on a non-compliant toolkit is dropped, and a
        // compliant toolkit with a null context also falls back, so neither case raises an error
        // here.
        if (IS_FIPS140_COMPLIANT && ctx != null) {
            return JSAFE_SymmetricCipher.getInstance (ber, offset, device, ctx);
        } else {
            return JSAFE_SymmetricCipher.getInstance (ber, offset, device);
        }
    }

    /**
     * Resolves the CertJ's context and reuses the context overload above, so the selection rule
     * lives in one place for BER-encoded symmetric ciphers.
     */
    public static JSAFE_SymmetricCipher getSymmetricCipher (byte[] ber, int offset, String device,
        CertJ inCertJ) throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException,
        JSAFE_IVException {
        return getSymmetricCipher (ber, offset, device, fips140 (inCertJ));
    }

    /**
     * Same selection as the BER variant, but the algorithm is named by a string; unlike that
     * variant it does not declare JSAFE_IVException.
     */
    public static JSAFE_SymmetricCipher getSymmetricCipher (String algo, String device,
        FIPS140Context ctx) throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        if (IS_FIPS140_COMPLIANT && ctx != null) {
            return JSAFE_SymmetricCipher.getInstance (algo, device, ctx);
        } else {
            return JSAFE_SymmetricCipher.getInstance (algo, device);
        }
    }

    public static JSAFE_SymmetricCipher getSymmetricCipher (String algo, String device, CertJ inCertJ)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        return getSymmetricCipher (algo, device, fips140 (inCertJ));
    }

    public static JSAFE_PrivateKey getPrivateKey (byte[] ber, int offset, String device, CertJ inCertJ)
        throws JSAFE_UnimplementedException {

        return getPrivateKey (ber, offset, device, fips140 (inCertJ));
    }

    /**
     * Declares only JSAFE_UnimplementedException, unlike the algorithm-name getPrivateKey
     * overloads below, which also declare JSAFE_InvalidParameterException.
     */
    public static JSAFE_PrivateKey getPrivateKey (byte[] ber, int offset, String device, FIPS140Context ctx)
        throws JSAFE_UnimplementedException {

        if (IS_FIPS140_COMPLIANT && ctx != null) {
            return JSAFE_PrivateKey.getInstance (ber, offset, device, ctx);
        } else {
            return JSAFE_PrivateKey.getInstance (ber, offset, device);
        }
    }

    public static JSAFE_Signature getSignature (byte[] ber, int offset, String device, CertJ inCertJ)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        return getSignature (ber, offset, device, fips140 (inCertJ));
    }

    public static JSAFE_Signature getSignature (String algo, String device, CertJ inCertJ)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        return getSignature (algo, device, fips140 (inCertJ));
    }

    /**
     * Same selection rule as the ciphers; any exception from getInstance reaches the caller
     * unchanged.
     */
    public static JSAFE_Signature getSignature (byte[] ber, int offset, String device, FIPS140Context ctx)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        if (IS_FIPS140_COMPLIANT && ctx != null) {
            return JSAFE_Signature.getInstance (ber, offset, device, ctx);
        } else {
            return JSAFE_Signature.getInstance (ber, offset, device);
        }
    }

    public static JSAFE_Signature getSignature (String algo, String device, FIPS140Context ctx)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        if (IS_FIPS140_COMPLIANT && ctx != null) {
            return JSAFE_Signature.getInstance (algo, device, ctx);
        } else {
            return JSAFE_Signature.getInstance (algo, device);
        }
    }

    /**
     * Unlike the other factories, this consults only whether context.jsafe is null, not
     * IS_FIPS140_COMPLIANT, so a stored context is used even on a non-compliant toolkit. context
     * itself must be non-null, or the field access throws NullPointerException.
     */
    public static JSAFE_SecureRandom getRandom (CertJContext context) {
        // With no stored context, the default random comes from the no-argument call; the cast
        // requires that object to be a JSAFE_SecureRandom, or a ClassCastException results.
        if (context.jsafe == null)
            return (JSAFE_SecureRandom) CryptoJ.getDefaultRandom ();

        return (JSAFE_SecureRandom) CryptoJ.getDefaultRandom (context.jsafe);
    }

    /**
     * The parameter is named context here but plays the same role as ctx in the other
     * FIPS140Context overloads.
     */
    public static JSAFE_MAC getMAC (String algo, String device, FIPS140Context context)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        if (IS_FIPS140_COMPLIANT && context != null) {
            return JSAFE_MAC.getInstance (algo, device, context);
        } else {
            return JSAFE_MAC.getInstance (algo, device);
        }
    }

    // Returns the FIPS 140 context of the given CertJ instance, or null if there is none.
    private static FIPS140Context fips140 (CertJ certJ) {
        // A missing CertJ maps to a null context, which the callers treat as "use the plain
        // getInstance", so any CertJ overload may be given null.
        if (certJ == null) {
            return null;
        }

        // The returned field may itself be null; callers handle that exactly like a null CertJ.
        // Example: a CertJ whose internal context has jsafe unset yields null, and getDigest then
        // uses the three-argument getInstance.
        return CertJInternalHelper.context (certJ).jsafe;
    }

    public static JSAFE_MessageDigest getDigest (byte[] ber, int offset, String device, CertJ certJ)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        // Resolved into a local before delegating; the result is the same as the single-line
        // delegations used by the other CertJ overloads.
        FIPS140Context ctx = fips140 (certJ);
        return getDigest (ber, offset, device, ctx);
    }

    public static JSAFE_MessageDigest getDigest (byte[] ber, int offset, String device,
        FIPS140Context ctx) throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        if (IS_FIPS140_COMPLIANT && ctx != null) {
            return JSAFE_MessageDigest.getInstance (ber, offset, device, ctx);
        } else {
            return JSAFE_MessageDigest.getInstance (ber, offset, device);
        }
    }

    public static JSAFE_MessageDigest getDigest (String algo, String device, CertJ certJ)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        FIPS140Context ctx = fips140 (certJ);
        return getDigest (algo, device, ctx);
    }

    /**
     * Algorithm-name digest lookup with the same two-condition check as the BER variant above.
     */
    public static JSAFE_MessageDigest getDigest (String algo, String device, FIPS140Context ctx)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        if (IS_FIPS140_COMPLIANT && ctx != null) {
            return JSAFE_MessageDigest.getInstance (algo, device, ctx);
        } else {
            return JSAFE_MessageDigest.getInstance (algo, device);
        }
    }

    public static JSAFE_SecretKey getSecretKey (String algo, String device, CertJ certJ)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        FIPS140Context ctx = fips140 (certJ);
        return getSecretKey (algo, device, ctx);
    }

    /**
     * Secret keys are looked up only by algorithm name; no BER-based overload exists in this
     * factory.
     */
    public static JSAFE_SecretKey getSecretKey (String algo, String device, FIPS140Context ctx)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        if (IS_FIPS140_COMPLIANT && ctx != null) {
            return JSAFE_SecretKey.getInstance (algo, device, ctx);
        } else {
            return JSAFE_SecretKey.getInstance (algo, device);
        }
    }

    /**
     * BER-encoded asymmetric cipher; the device string is passed through unchanged to getInstance
     * in both branches.
     */
    public static JSAFE_AsymmetricCipher getAsymmetricCipher (byte[] ber, int offset, String device,
        FIPS140Context ctx) throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        if (IS_FIPS140_COMPLIANT && ctx != null) {
            return JSAFE_AsymmetricCipher.getInstance (ber, offset, device, ctx);
        } else {
            return JSAFE_AsymmetricCipher.getInstance (ber, offset, device);
        }

    }

    public static JSAFE_AsymmetricCipher getAsymmetricCipher (String algo, String device,
        FIPS140Context ctx) throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        if (IS_FIPS140_COMPLIANT && ctx != null) {
            return JSAFE_AsymmetricCipher.getInstance (algo, device, ctx);
        } else {
            return JSAFE_AsymmetricCipher.getInstance (algo, device);
        }

    }

    /**
     * Only the BER form of the asymmetric cipher has a CertJ overload; algorithm-name callers must
     * supply a FIPS140Context, which may be null.
     */
    public static JSAFE_AsymmetricCipher getAsymmetricCipher (byte[] ber, int offset, String device,
        CertJ certJ) throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        return getAsymmetricCipher (ber, offset, device, fips140 (certJ));
    }

    /**
     * Recode objects are available only through the FIPS140Context overload; a caller holding a
     * CertJ has no direct overload here.
     */
    public static JSAFE_Recode getRecode (String algo, String device, FIPS140Context ctx)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        if (IS_FIPS140_COMPLIANT && ctx != null) {
            return JSAFE_Recode.getInstance (algo, device, ctx);
        } else {
            return JSAFE_Recode.getInstance (algo, device);
        }
    }

    public static JSAFE_PublicKey getPublicKey (byte[] ber, int offset, String device, CertJ certJ)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        return getPublicKey (ber, offset, device, fips140 (certJ));
    }

    /**
     * Public keys from BER at offset, with the same compliance-and-non-null test deciding whether
     * ctx reaches getInstance.
     */
    public static JSAFE_PublicKey getPublicKey (byte[] ber, int offset, String device, FIPS140Context ctx)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        if (IS_FIPS140_COMPLIANT && ctx != null) {
            return JSAFE_PublicKey.getInstance (ber, offset, device, ctx);
        } else {
            return JSAFE_PublicKey.getInstance (ber, offset, device);
        }
    }

    public static JSAFE_PublicKey getPublicKey (String algo, String device, FIPS140Context ctx)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        if (IS_FIPS140_COMPLIANT && ctx != null) {
            return JSAFE_PublicKey.getInstance (algo, device, ctx);
        } else {
            return JSAFE_PublicKey.getInstance (algo, device);
        }
    }

    /**
     * Algorithm-name counterpart of the BER getPrivateKey; it also declares
     * JSAFE_InvalidParameterException.
     */
    public static JSAFE_PrivateKey getPrivateKey (String algo, String device, FIPS140Context ctx)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        if (IS_FIPS140_COMPLIANT && ctx != null) {
            return JSAFE_PrivateKey.getInstance (algo, device, ctx);
        } else {
            return JSAFE_PrivateKey.getInstance (algo, device);
        }

    }

    /**
     * Delegates to the FIPS140Context getMAC above, so the compliance flag still decides whether
     * the resolved context is used.
     */
    public static JSAFE_MAC getMAC (String algo, String device, CertJ certJ)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        return getMAC (algo, device, fips140 (certJ));
    }

    /**
     * Algorithm-name private key via a CertJ; a null CertJ or a CertJ without a stored context
     * both take the plain getInstance path.
     */
    public static JSAFE_PrivateKey getPrivateKey (String algo, String device, CertJ certJ)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        return getPrivateKey (algo, device, fips140 (certJ));
    }
}
