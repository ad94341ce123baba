/*
 * Binds one native library context to a set of native crypto contexts and acts as a factory that
 * turns algorithm strings into digest, MAC, KDF, cipher, signature, key agreement, random and key
 * generation objects. Each factory method splits its string on "/", usually after upper-casing it,
 * picks an implementation class from the segments and passes this module to it, so the created
 * objects reach the shared library, crypto, key and certificate contexts through its getters.
 * Native failures surface as CCMEException; most factory methods turn error codes 10008 and 10009
 * into NoSuchAlgorithmException and rethrow any other code unchanged. The open flag is only
 * cleared by close and read by isOpen.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm;

import java.util.Arrays;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgParamGenerator;
import com.peldevo.shaded.com.rsa.crypto.Cipher;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.KDF;
import com.peldevo.shaded.com.rsa.crypto.KeyAgreement;
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.KeyGenerator;
import com.peldevo.shaded.com.rsa.crypto.KeyPairGenerator;
import com.peldevo.shaded.com.rsa.crypto.MAC;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.ModuleOperations;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.Signature;
import com.peldevo.shaded.com.rsa.crypto.SymmCipher;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.AESCCMCipher;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.AESGCMCipher;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.AESKeyWrapCipher;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.AESXTSCipher;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.AbstractModeCipher;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.AbstractSignature;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.AbstractSymmCipher;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.AesCipher;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.AlgInputParamsImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.DesEdeModeCipher;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.DesModeCipher;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.ECIESCipher;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.GcmUtilityOperations;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.MACImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.MessageDigestImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.NoDigestSignatureImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.PBKDFImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.RC2Cipher;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.RSACipher;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.Rc4Cipher;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.RsaSignature;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.SecureRandomImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEException;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMELibraryContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEPKeyContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.AbstractSecretKeyGenerator;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.DHParamGenerator;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.DSAParamGenerator;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.DeviceKeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.ECParamGenerator;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.Fips186PQGParamGenerator;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.KeyAgreementImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.KeyFactory2;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.KeyPairGeneratorImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.mes.MESCertContext;

public class CryptoModuleImpl implements CryptoModule {
    /**
     * Upper-cased so it can be compared with the upper-cased segments of a symmetric id, which
     * lets "DESede/CBC/PKCS5PAD" (seen as "DESEDE") select DesEdeModeCipher.
     */
    private static final String DESEDE_NAME = "DESede".toUpperCase();

    private final CCMELibraryContext libraryContext;
    private final CCMECryptoContext cryptoContext;
    private final CCMEPKeyContext pKeyContext;
    private final MESCertContext certContext;
    /**
     * Null when the one-argument constructor is used; getConfigBytes hands out this same array.
     */
    private final byte[] configBytes;
    private final DeviceKeyBuilder keyBuilder;
    /**
     * Set to false by close and never back to true; no factory method in this class reads it.
     */
    private boolean open = true;

    public CryptoModuleImpl(CCMELibraryContext libCtx) {
        this(libCtx, null);
    }

    /**
     * The three native contexts are all built from the same library context, and the key builder
     * is created once here and shared by every caller of getKeyBuilder.
     */
    public CryptoModuleImpl(CCMELibraryContext libCtx, byte[] configBytes) {
        this.libraryContext = libCtx;
        this.cryptoContext = new CCMECryptoContext(libCtx);
        this.pKeyContext = new CCMEPKeyContext(libCtx);
        this.certContext = new MESCertContext(libCtx);
        this.configBytes = configBytes;
        this.keyBuilder = new KeyFactory2(this);
    }

    public CCMELibraryContext getLibraryContext() {
        return this.libraryContext;
    }

    public CCMECryptoContext getCryptoContext() {
        return this.cryptoContext;
    }

    public CCMEPKeyContext getPKeyContext() {
        return this.pKeyContext;
    }

    public MESCertContext getCertContext() {
        return this.certContext;
    }

    public byte[] getConfigBytes() {
        return this.configBytes;
    }

    @Override
    public String getDeviceType() {
        // Reports "PKCS11" only when the library context says so; any other context is reported as
        // "Native".
        if (libraryContext.isPKCS11Context()) {
            return "PKCS11";
        }
        return "Native";
    }

    @Override
    public MessageDigest newMessageDigest(String algId) throws NoSuchAlgorithmException {
        try {
            // The digest id is not upper-cased here, only passed through toNativeName, so
            // "SHA-256" reaches MessageDigestImpl as "SHA_256".
            String nativeName = toNativeName(algId);
            return new MessageDigestImpl(this, nativeName);
        } catch (CCMEException ex) {
            if (ex.getErrorCode() == 10008
                    || ex.getErrorCode() == 10009) {
                throw new NoSuchAlgorithmException(algId);
            } else {
                throw ex;
            }
        }
    }

    @Override
    public MAC newMAC(String algId) throws NoSuchAlgorithmException {
        try {
            // The whole id is upper-cased and must have exactly the shape "HMAC/<digest>";
            // "hmac/sha-256" gives the native name "SHA_256", while "HMAC" alone or
            // "HMAC/SHA-256/X" throws.
            String segments[] = algId.toUpperCase().split("/");
            if (segments.length != 2 || !"HMAC".equals(segments[0])) {
                throw new NoSuchAlgorithmException(algId);
            }
            String nativeName = toNativeName(segments[1]);
            return new MACImpl(this, nativeName);
        } catch (CCMEException ex) {
            if (ex.getErrorCode() == 10008
                    || ex.getErrorCode() == 10009) {
                throw new NoSuchAlgorithmException(algId);
            } else {
                throw ex;
            }
        }
    }

    private String toNativeName(String digestName) {
        // Replaces every hyphen with an underscore and changes nothing else, e.g. "SHA-512"
        // becomes "SHA_512".
        return digestName.replace('-', '_');
    }

    @Override
    public KDF newKDF(String algId) throws NoSuchAlgorithmException {
        try {
            // Requires exactly "PBKDF2/<digest>"; the digest is upper-cased but not passed through
            // toNativeName, so "pbkdf2/sha256" yields "PBKDF2_HMAC_SHA256" and any hyphen in the
            // digest stays.
            String[] segments = algId.toUpperCase().split("/");
            if (segments.length != 2 || !"PBKDF2".equals(segments[0])) {
                throw new NoSuchAlgorithmException(algId);
            }
            return new PBKDFImpl(this, "PBKDF2_HMAC_" + segments[1]);
        } catch (CCMEException ex) {
            if (ex.getErrorCode() == 10008
                    || ex.getErrorCode() == 10009) {
                throw new NoSuchAlgorithmException(algId);
            } else {
                throw ex;
            }
        }
    }

    @Override
    public Cipher newAsymmetricCipher(String transformation) throws NoSuchAlgorithmException {
        // Not upper-cased: the first segment is compared ignoring case, and the caller's full
        // transformation string goes to the cipher constructor.
        String[] segments = transformation.split("/");
        // An empty array only comes from strings made of slashes, such as "/"; an empty string
        // gives one empty segment and reaches the final throw instead.
        if (segments.length == 0) {
            throw new NoSuchAlgorithmException("Invalid transformation string.");
        }
        try {
            if ("RSA".equalsIgnoreCase(segments[0])) {
                return new RSACipher(this, transformation);
            } else if ("ECIES".equalsIgnoreCase(segments[0])) {
                return new ECIESCipher(this, transformation);
            }

            throw new NoSuchAlgorithmException(segments[0]);
        } catch (CCMEException ex) {
            if (ex.getErrorCode() == 10008
                    || ex.getErrorCode() == 10009) {
                throw new NoSuchAlgorithmException(transformation);
            } else {
                throw ex;
            }
        }
    }

    @Override
    public SymmCipher newSymmetricCipher(String algId) throws NoSuchAlgorithmException {
        try {
            // The segment count picks the family: one segment is a bare cipher name, three are
            // algorithm/mode/padding, and five or six starting with "PBE" are password-based; any
            // other shape throws. Matching uses the upper-cased segments, but the caller's
            // original algId is what the constructors receive.
            String[] segments = algId.toUpperCase().split("/");
            if (segments.length == 1) {
                return createRc4Cipher(algId, segments[0], AbstractSymmCipher.PbeScheme.NONE, null, 0);
            } else if (segments.length == 3) {
                return createModeCipher(algId, segments, AbstractSymmCipher.PbeScheme.NONE, null, 0);
            } else if (segments.length == 5 || segments.length == 6) {
                if ("PBE".equals(segments[0])) {
                    return createPbeCipher(algId, segments);
                }
            }
            throw new NoSuchAlgorithmException(algId);
        } catch (CCMEException ex) {
            if (ex.getErrorCode() == 10008
                    || ex.getErrorCode() == 10009) {
                throw new NoSuchAlgorithmException(algId);
            } else {
                throw ex;
            }
        }
    }

    private SymmCipher createRc4Cipher(String algId, String algorithm, AbstractSymmCipher.PbeScheme pbeScheme,
            String pbeDigest, int iterationCount) {
        // Only "RC4" is accepted; plain callers pass NONE, null and 0 for the PBE arguments.
        if ("RC4".equals(algorithm)) {
            return new Rc4Cipher(this, pbeScheme, pbeDigest, iterationCount);
        }
        throw new NoSuchAlgorithmException(algId);
    }

    private SymmCipher createModeCipher(String algId, String[] segments, AbstractSymmCipher.PbeScheme pbeScheme,
            String pbeDigest, int iterationCount) {
        AbstractModeCipher.Mode mode;
        AbstractModeCipher.Padding padding;
        int length = 0;
        try {
            // Splits the mode at the first hyphen only, so "GCM-128" gives mode GCM and length
            // 128, and a mode without a hyphen keeps length 0. A bad number throws
            // NumberFormatException and an unknown mode or padding name makes valueOf throw; both
            // are IllegalArgumentException and become NoSuchAlgorithmException.
            String[] modeSegments = segments[1].split("-", 2);
            if (modeSegments.length == 2) {
                length = Integer.parseInt(modeSegments[1]);
            }
            mode = AbstractModeCipher.Mode.valueOf(modeSegments[0]);
            // Three segments carry an explicit padding name; the two-element array from
            // createPbeCipher has none, so there ECB and CBC default to PKCS5PAD and every other
            // mode to NOPAD.
            if (segments.length == 3) {
                padding = AbstractModeCipher.Padding.valueOf(segments[2]);
            } else if (mode == AbstractModeCipher.Mode.ECB || mode == AbstractModeCipher.Mode.CBC) {
                padding = AbstractModeCipher.Padding.PKCS5PAD;
            } else {
                padding = AbstractModeCipher.Padding.NOPAD;
            }
        } catch (IllegalArgumentException ex) {
            throw new NoSuchAlgorithmException(algId);
        }
        String algorithm = segments[0];
        if ("AES".equals(algorithm)) {
            // For AES, GCM, CCM and XTS get their own classes; every other parsed mode falls
            // through to AesCipher.
            switch (mode) {
                case GCM:
                    return new AESGCMCipher(this, algId, mode, length, padding, pbeScheme, pbeDigest, iterationCount);
                case CCM:
                    return new AESCCMCipher(this, algId, mode, length, padding, pbeScheme, pbeDigest, iterationCount);
                case XTS:
                    return new AESXTSCipher(this, algId, mode, length, padding, pbeScheme, pbeDigest, iterationCount);
                default:
                    break;
            }
            return new AesCipher(this, algId, mode, length, padding, pbeScheme, pbeDigest, iterationCount);
        }
        // Modes are not checked per algorithm here; whatever mode parsed is handed to the DES,
        // DESede and RC2 classes.
        if ("DES".equals(algorithm)) {
            return new DesModeCipher(this, algId, mode, length, padding, pbeScheme, pbeDigest, iterationCount);
        }
        if (DESEDE_NAME.equals(algorithm)) {
            return new DesEdeModeCipher(this, algId, mode, length, padding, pbeScheme, pbeDigest, iterationCount);
        }
        if ("RC2".equals(algorithm)) {
            return new RC2Cipher(this, algId, mode, length, padding, pbeScheme, pbeDigest, iterationCount);
        }
        throw new NoSuchAlgorithmException(algId);
    }

    private SymmCipher createPbeCipher(String algId, String[] segments) {
        AbstractSymmCipher.PbeScheme pbeScheme;
        int iterationCount;
        try {
            // Expects "PBE/<scheme>/<digest>/RC4/<count>" with five segments or
            // "PBE/<scheme>/<digest>/<algorithm>/<mode>/<count>" with six; the scheme must be a
            // PbeScheme constant and the count is always the last segment, and a bad scheme or
            // count becomes NoSuchAlgorithmException.
            pbeScheme = AbstractSymmCipher.PbeScheme.valueOf(segments[1]);
            iterationCount = Integer.parseInt(segments[segments.length - 1]);
        } catch (IllegalArgumentException ex) {
            throw new NoSuchAlgorithmException(algId);
        }
        // The digest is passed upper-cased and otherwise as given, without toNativeName.
        String pbeDigest = segments[2];
        if (segments.length == 5) {
            return createRc4Cipher(algId, segments[3], pbeScheme, pbeDigest, iterationCount);
        }
        // Keeps only segments 3 and 4 as [algorithm, mode], so createModeCipher sees two segments
        // and applies the default padding; e.g. "PBE/<scheme>/SHA1/AES/CBC/1000" becomes ["AES",
        // "CBC"] with PKCS5PAD and 1000 iterations.
        segments = Arrays.copyOfRange(segments, 3, 5);
        return createModeCipher(algId, segments, pbeScheme, pbeDigest, iterationCount);
    }

    @Override
    public Signature newSignature(String algId) throws NoSuchAlgorithmException {
        try {
            String[] segments = algId.toUpperCase().split("/");

            // The first segment names the hash; "NODIGEST" in any input case is rewritten to
            // "NoDigest", while other hash names stay upper-cased and skip toNativeName.
            String hashName = segments[0];
            if (hashName.equals("NODIGEST")) {
                hashName = "NoDigest";
            }

            if (segments.length < 2) {
                throw new NoSuchAlgorithmException(algId);
            }
            AbstractSignature.SignatureAlgorithm rsaAlg;
            try {
                // The second segment must be a SignatureAlgorithm constant name in upper case,
                // such as RSAPSS or RAWRSA.
                rsaAlg = AbstractSignature.SignatureAlgorithm.valueOf(segments[1]);
            } catch (IllegalArgumentException ex) {
                throw new NoSuchAlgorithmException(algId);
            }

            // With two segments, NoDigest always selects NoDigestSignatureImpl and a real digest
            // selects RsaSignature unless the algorithm is RAWRSA, so "NODIGEST/RAWRSA" is
            // accepted while "SHA256/RAWRSA" reaches the final throw.
            if (segments.length == 2) {
                if (hashName.equals("NoDigest")) {
                    return new NoDigestSignatureImpl(this, algId, hashName, rsaAlg);
                }
                if (rsaAlg != AbstractSignature.SignatureAlgorithm.RAWRSA) {
                    return new RsaSignature(this, algId, hashName, rsaAlg);
                }
            } else if ((segments.length == 4)
                    && (rsaAlg == AbstractSignature.SignatureAlgorithm.RSAPSS)
                    && ("MGF1".equals(segments[2]))) {
                // Four segments are accepted only as "<hash>/RSAPSS/MGF1/<mgfHash>"; with NoDigest
                // the MGF1 hash is what NoDigestSignatureImpl receives, otherwise both hashes must
                // match, so "SHA256/RSAPSS/MGF1/SHA256" works and "SHA256/RSAPSS/MGF1/SHA1"
                // throws.
                String mgfHash = segments[3];
                if (hashName.equals("NoDigest")) {
                    return new NoDigestSignatureImpl(this, algId, mgfHash, rsaAlg);
                }
                if (hashName.equals(mgfHash)) {
                    return new RsaSignature(this, algId, hashName, rsaAlg);
                }
            }

            throw new NoSuchAlgorithmException(algId);
        } catch (CCMEException ex) {
            if (ex.getErrorCode() == 10008
                    || ex.getErrorCode() == 10009) {
                NoSuchAlgorithmException noSuch = new NoSuchAlgorithmException(algId);
                // Unlike the other factory methods, this one keeps the native exception as the
                // cause.
                noSuch.initCause(ex);
                throw noSuch;
            } else {
                throw ex;
            }
        }
    }

    @Override
    public KeyAgreement newKeyAgreement(String algId) throws NoSuchAlgorithmException {
        try {
            return new KeyAgreementImpl(this, algId);
        } catch (CCMEException ex) {
            if (ex.getErrorCode() == 10008
                    || ex.getErrorCode() == 10009) {
                throw new NoSuchAlgorithmException(algId);
            } else {
                throw ex;
            }
        }
    }

    @Override
    public SecureRandom newSecureRandom(String algId) throws NoSuchAlgorithmException {
        // Hash and CTR DRBG requests are served by the HMAC DRBG
        if (null != algId && (algId.startsWith("HASHDRBG") || algId.startsWith("CTRDRBG"))) {
            // The prefix test is case-sensitive, and after the swap any NoSuchAlgorithmException
            // names the replacement id rather than the caller's; a null id goes to
            // SecureRandomImpl unchanged.
            algId = "HMACDRBG/256/SHA256";
        }
        try {
            return new SecureRandomImpl(this, algId);
        } catch (CCMEException ex) {
            if (ex.getErrorCode() == 10008
                    || ex.getErrorCode() == 10009) {
                throw new NoSuchAlgorithmException(algId);
            } else {
                throw ex;
            }
        }
    }

    @Override
    public KeyPairGenerator newKeyPairGenerator(String algName) throws NoSuchAlgorithmException {
        try {
            return new KeyPairGeneratorImpl(this, algName);
        } catch (CCMEException ex) {
            if (ex.getErrorCode() == 10008
                    || ex.getErrorCode() == 10009) {
                throw new NoSuchAlgorithmException(algName);
            } else {
                throw ex;
            }
        }
    }

    @Override
    public KeyGenerator newKeyGenerator(String algName) throws NoSuchAlgorithmException {
        // Names are compared ignoring case, and no CCMEException handling wraps these
        // constructors, so a native error from them propagates as is.
        if ("AES".equalsIgnoreCase(algName)) {
            return new AbstractSecretKeyGenerator.AesKeyGenerator(this);
        } else if ("DESede".equalsIgnoreCase(algName)) {
            return new AbstractSecretKeyGenerator.DesedeKeyGenerator(this);
        } else if ("HMAC".equalsIgnoreCase(algName)) {
            return new AbstractSecretKeyGenerator.HmacKeyGenerator(this);
        } else if ("RC4".equalsIgnoreCase(algName)) {
            return new AbstractSecretKeyGenerator.Rc4KeyGenerator(this);
        } else if ("RC2".equalsIgnoreCase(algName)) {
            return new AbstractSecretKeyGenerator.Rc2KeyGenerator(this);
        } else if ("DES".equalsIgnoreCase(algName)) {
            return new AbstractSecretKeyGenerator.DesKeyGenerator(this);
        } else if ("RC5".equalsIgnoreCase(algName)) {
            return new AbstractSecretKeyGenerator.Rc5KeyGenerator(this);
        } else if ("DESX".equalsIgnoreCase(algName)) {
            return new AbstractSecretKeyGenerator.DesxKeyGenerator(this);
        }
        throw new NoSuchAlgorithmException(algName);
    }

    @Override
    public AlgParamGenerator newAlgParamGenerator(String algorithm) throws NoSuchAlgorithmException {
        // Unlike newKeyGenerator, these names are matched case-sensitively, so "ec" is rejected.
        if (algorithm.equals("EC")) {
            return new ECParamGenerator(this, algorithm);
        } else if (algorithm.equals("DSA")) {
            return new DSAParamGenerator(this, algorithm);
        } else if (algorithm.equals("DH")) {
            return new DHParamGenerator(this, algorithm);
        } else if (algorithm.equals("PQG")) {
            return new Fips186PQGParamGenerator(this, algorithm);
        } else {
            throw new NoSuchAlgorithmException("No parameter generator for " + algorithm);
        }
    }

    @Override
    public Cipher newKeyWrapCipher(String algId) throws NoSuchAlgorithmException {
        try {
            // Only "AESKeyWrapRFC3394", ignoring case, is accepted; any other id throws before a
            // native object is built.
            if (!algId.equalsIgnoreCase("AESKeyWrapRFC3394")) {
                throw new NoSuchAlgorithmException(algId);
            }
            return new AESKeyWrapCipher(this);
        } catch (CCMEException ex) {
            if (ex.getErrorCode() == 10008
                    || ex.getErrorCode() == 10009) {
                throw new NoSuchAlgorithmException(algId);
            } else {
                throw ex;
            }
        }
    }

    @Override
    public KeyBuilder getKeyBuilder() {
        // Returns the single KeyFactory2 created in the constructor, so all callers share one
        // instance.
        return keyBuilder;
    }

    @Override
    public AlgInputParams newAlgInputParams() {
        // Builds a new parameter object bound to this module on each call.
        return new AlgInputParamsImpl(this);
    }

    @Override
    public ModuleOperations getModuleOperations() {
        // Returns one shared instance that does not depend on this module's contexts.
        return GcmUtilityOperations.INSTANCE;
    }

    /**
     * isOpen and close both lock this module, so a thread calling isOpen sees a finished close.
     */
    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void close() {
        // Only clears the flag; the contexts and config bytes stay referenced.
        open = false;
    }
}
