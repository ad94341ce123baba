/*
 * Applies FIPS140 restrictions. Each reportStep method receives a slash-separated operation string
 * and throws SecurityException for an algorithm this mode refuses. The key and parameter checks
 * throw InvalidKeyException or InvalidAlgorithmParameterException when a key or parameter set
 * falls below the minimums held in the constants. Every check either returns silently or throws,
 * and none changes state between calls. The nested SslFipsChecker relaxes the MD5 and SHA1 rules
 * and reports the SSL mode.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.DSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.ECPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.ECPublicKey;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

import java.math.BigInteger;

public class FipsAlgorithmChecker implements FipsPolicy{

	private static final long serialVersionUID = 7126078004903147652L;
	private static final String NOT_ALLOWED_MESSAGE = "Algorithm not allowable in FIPS140 mode: ";
	
	private final Device device;
	
    // RSA minimum modulus length.
    private static final int MIN_RSA_MODULUS_BITS = 2048;

    // DSA minimum prime length.
    private static final int MIN_DSA_Q_BITS = 224;

    // EC minimum order length.
    private static final int MIN_EC_ORDER_BITS = 224;
    
    /**
     * Compared against the unsigned exponent in validateRsaKeyGenParams; exponents below it are
     * refused.
     */
    private static final BigInteger MIN_PUBLIC_EXPONENT = new BigInteger("65537");

    /**
     * Largest cofactor allowed per security strength. Each limit equals 2 raised to strength/8,
     * e.g. 0x4000 = 16384 = 2^14 for strength 112.
     */
    public static final int MAX_COFACTOR_192 = 0x1000000;
    public static final int MAX_COFACTOR_128 = 0x10000;
    public static final int MAX_COFACTOR_112 = 0x4000;
    public static final int MAX_COFACTOR_80 = 0x400;

    public FipsAlgorithmChecker(Device device) {
        this.device = device;
    }

    /**
     * The empty reportStep methods accept any operation string. reportStepA and reportStepF can
     * still refuse one through reportStepB.
     */
    public void reportStepE(String op) {
    }

    /**
     * Only the first slash-separated part is compared, so "scrypt" with any suffix and in any
     * letter case is refused.
     */
    public void reportStepG(String op) {
        String s[] = op.split("/");
        String algName = s[0];
        if ("scrypt".equalsIgnoreCase(algName)) {
            throw new SecurityException(NOT_ALLOWED_MESSAGE+op);
        }

    }

    public void reportStepM(String op) {
    }

    public void reportStepN(String op) {
    }

    /* Do nothing */
    public void checkPadding(String op) {
    }

    public void reportStepO(String op) {
    }

    public void reportStepP(String op) {
    }

    public void reportStepH(String op) {
    }

    /**
     * Compares the whole string, not its first part, ignoring case.
     */
    public void reportStepJ(String op) {
        if (op.equalsIgnoreCase("FIPS186Random")) {
            throw new SecurityException(NOT_ALLOWED_MESSAGE+op);
        }
    }

    public void reportStepK(String op) {
    }

    public void reportStepL(String op) {
    }

    public void reportStepI(String op) {
    }

    /**
     * Treats the second part as a digest name, so op needs a non-empty second part or the index
     * throws ArrayIndexOutOfBoundsException.
     */
    public void reportStepA(String op) {
        String[] splitOp = op.split("/");
        reportStepB(splitOp[1]);
    }

    /**
     * With more than four parts the algorithm name comes from index 3, otherwise from index 0. For
     * example, "AES/CBC/NoPadding" checks AES. Separately, any op whose second part is BPS is
     * refused, e.g. "AES/BPS/NoPadding".
     */
    public void reportStepC(String op) {
        String algorithm;
        String[] splitOp = op.split("/");
        int offset = 0;

        if (splitOp.length > 4) {
            offset = 3;
        }

        algorithm = splitOp[offset];

        if ("DES".equalsIgnoreCase(algorithm) ||
            "DESX".equalsIgnoreCase(algorithm) ||
            "RC2".equalsIgnoreCase(algorithm) ||
            "RC4".equalsIgnoreCase(algorithm) ||
            "RC5".equalsIgnoreCase(algorithm) ||
            (splitOp.length > 1 && "BPS".equalsIgnoreCase(splitOp[1]))) {
            throw new SecurityException(NOT_ALLOWED_MESSAGE+op);
        }
    }

    /**
     * Only the first part is compared, so every ECIES variant is refused.
     */
    public void reportStepD(String op) {
        String[] s = op.split("/");
        String algorithm = s[0];

        if ("ECIES".equalsIgnoreCase(algorithm)) {
            throw new SecurityException(NOT_ALLOWED_MESSAGE+op);
        }

    }

    /**
     * The first part is always checked as a digest. The fourth is checked only when there are
     * exactly four parts, so a five-part string has only its first part checked.
     */
    public void reportStepF(String op) {
        String[] splitOp = op.split("/");
        reportStepB(splitOp[0]);
        if (splitOp.length == 4) {
            reportStepB(splitOp[3]);
        }
    }

    /**
     * The MD5 allowance must be tested first, because the next condition refuses MD5
     * unconditionally. Names other than MD5, MD2 and RIPEMD160 pass.
     */
    public void reportStepB(String op) {
        if ("MD5".equalsIgnoreCase(op) && FipsSettings.isMd5Allowed()) {
            return;
        }
        if ("MD5".equalsIgnoreCase(op) ||
            "MD2".equalsIgnoreCase(op) ||
            "RIPEMD160".equalsIgnoreCase(op)) {
            throw new SecurityException(NOT_ALLOWED_MESSAGE+op);
        }
    }

    /**
     * Builds a fresh context on every call, in FIPS140 mode and user role.
     */
    public FipsContext getFipsContext() {
        return FipsContext.createContext(
                FipsContext.MODE_FIPS140,
                FipsContext.ROLE_USER);
    }

    /**
     * Both entries are read as Integers, so each must be present and of that type before the
     * policy is applied.
     */
    public void validateCofactorParams(AlgInputParams params)
        throws InvalidAlgorithmParameterException {
        final int securityStrength =
            ((Integer) params.get("securityStrength")).intValue();
        final int maxCofactor =
            ((Integer) params.get("maxCofactor")).intValue();
        if (!isCofactorAllowed(securityStrength, maxCofactor)) {
            throw new InvalidAlgorithmParameterException("Invalid max co-factor size");
        }
    }

    /**
     * Strengths other than 80, 112, 128 and 192 are never limited. For a listed strength the
     * cofactor may equal the limit, e.g. strength 80 allows 1024 but not 1025.
     */
    public static boolean isCofactorAllowed(int securityStrength, int maxCofactor) {
        switch(securityStrength){
        case 80:
            if(maxCofactor > MAX_COFACTOR_80){ return false; } else { return true; }
        case 112:
            if(maxCofactor > MAX_COFACTOR_112){ return false; } else {return true;}
        case 128:
            if(maxCofactor > MAX_COFACTOR_128){ return false; } else { return true; }
        case 192:
            if(maxCofactor > MAX_COFACTOR_192){ return false; } else { return true; }
        default:
            return true;
        }
    }

    /**
     * Accepts exactly three modulus sizes. pubExp bytes are read as an unsigned big-endian number,
     * so {0x01, 0x00, 0x01} = 65537 passes and {0x03} fails. A keyType of 3 is refused whatever
     * the other values are.
     */
    public void validateRsaKeyGenParams(AlgInputParams params)
        throws InvalidAlgorithmParameterException {

        final int keyBits = ((Integer) params.get("keyBits")).intValue();
        final BigInteger pubExp = new BigInteger(1, (byte[]) params.get("pubExp"));
        final int keyType = ((Integer) params.get("keyType")).intValue();

        if(keyBits != 1024 && keyBits != 2048 && keyBits != 3072) {
            throw new InvalidAlgorithmParameterException(
              "Accepted RSA modulus lengths are 1024, 2048 and 3072.");
        }
        if(pubExp.compareTo(MIN_PUBLIC_EXPONENT) < 0) {
            throw new InvalidAlgorithmParameterException(
              "Public exponent must be greater than 65536");
        }
        if(keyType == 3) {
            throw new InvalidAlgorithmParameterException(
              "Strong RSA key pair generation requires 2 primes");
        }
    }

    /**
     * Algorithm names are compared exactly, and keys of any other algorithm return unchecked. Each
     * branch casts to the matching key class. A 1024-bit modulus accepted by
     * validateRsaKeyGenParams is refused here because of the 2048-bit minimum.
     */
    public void checkSigningKey(PrivateKey key) {
        if (key.getAlg().equals("RSA")) {
            final int bitLength = ((RSAPrivateKey) key).getN().getBitLength();

            if (bitLength < MIN_RSA_MODULUS_BITS){
                throw new InvalidKeyException("Invalid RSA key for signing; n (" +
                bitLength + ") < " + MIN_RSA_MODULUS_BITS);
            }

        } else if (key.getAlg().equals("DSA")) {
            final int qBits = ((DSAPrivateKey) key).
              getParams().getQ().getBitLength();

            if (qBits < MIN_DSA_Q_BITS) {
                throw new InvalidKeyException("Invalid DSA key for signing; " +
                  "q (" + qBits + ")  < " + MIN_DSA_Q_BITS);
            }

        } else if (key.getAlg().equals("EC")) {
            final int orderBits = ((ECPrivateKey) key).
              getParams().getOrder().getBitLength();

            if (orderBits < MIN_EC_ORDER_BITS) {
                throw new InvalidKeyException("Invalid EC key for signing; " +
                  "order n (" + orderBits + ") < " + MIN_EC_ORDER_BITS);
            }
        }
    }

    /**
     * Unlike checkSigningKey, EC is matched by prefix, so any name starting with EC is cast to
     * ECPrivateKey. DSA keys are not checked.
     */
    public void checkEncryptionKey(PrivateKey key) {
        if(key.getAlg().equals("RSA")) {
        	final int bitLength = ((RSAPrivateKey) key).getN().getBitLength();
            checkKeySize("RSA", bitLength);
        } else if(key.getAlg().startsWith("EC")) {
        	final int bitLength = ((ECPrivateKey) key).
            getParams().getOrder().getBitLength();
            checkKeySize("EC", bitLength);
        }
    }

    /**
     * Applies the checkEncryptionKey rules to public keys, through the shared checkKeySize.
     */
    public void checkPublicKeyStrength(PublicKey key) {
        if(key.getAlg().equals("RSA")) {
        	final int bitLength = ((RSAPublicKey) key).getN().getBitLength();
            checkKeySize("RSA", bitLength);
        } else if(key.getAlg().startsWith("EC")) {
        	final int bitLength = ((ECPublicKey) key).getParams().getOrder().getBitLength();
            checkKeySize("EC", bitLength);
        }
    }

    /**
     * Null keys and keys without an algorithm name pass. Only DESede keys are examined, and only
     * for repeated parts.
     */
    public void checkSecretKey(SecretKey key) {
        if((key == null) || (key.getAlg() == null)) {
            return;
        }

        if (key.getAlg().equals("DESede")) {
        	final boolean hasWeakTripleDesKey = hasWeakTripleDesKey(key);
            if (hasWeakTripleDesKey) {
                throw new InvalidKeyException("Invalid Triple DES key for encrypting");
            }
        }
    }

    /**
     * Refuses any name starting with SHA1, e.g. SHA1withRSA. The SSL subclass replaces this with a
     * no-op.
     */
    public void checkSha1Digest(String algName) {
        if (algName.startsWith("SHA1")) {
            throw new SecurityException(NOT_ALLOWED_MESSAGE + algName);
        }
    }

    /**
     * Kinds other than RSA and EC are ignored. The minimums match those used for signing.
     */
    private void checkKeySize(String kind, int bitLength) {
        if (kind.equals("RSA")) {
            if (bitLength < MIN_RSA_MODULUS_BITS) {
                throw new InvalidKeyException("Invalid RSA key for encrypting; " +
                    "n (" + bitLength + ") < " + MIN_RSA_MODULUS_BITS);
            }
        } else if (kind.equals("EC")) {
            if (bitLength < MIN_EC_ORDER_BITS) {
                throw new InvalidKeyException("Invalid EC key for encrypting; " +
                    "order n (" + bitLength + ") < " + MIN_EC_ORDER_BITS);
            }
        }
    }

    // A Triple DES key is weak when any two of its 8-byte parts are equal.
    private boolean hasWeakTripleDesKey(SecretKey key) {
        // Compares the first part with the last 8 bytes, then the first with the second, then the
        // second with the last. For a 24-byte key these are the three DES parts.
        final boolean matches1 = ArrayUtil.regionMatches(key.getKeyData(), 0, 8,
                key.getKeyData(), key.getKeyData().length - 8, 8);

        final boolean matches2 = ArrayUtil.regionMatches(key.getKeyData(), 0, 8,
                key.getKeyData(), 8, 8);

        final boolean matches3 = ArrayUtil.regionMatches(key.getKeyData(), 8, 8,
                key.getKeyData(), key.getKeyData().length - 8, 8);

        return matches2 || matches3 || matches1;
    }


    /**
     * Variant for SSL mode. MD5 always passes, SHA1 names are never refused, and contexts are
     * created in MODE_FIPS140_SSL. All other checks are inherited.
     */
    static class SslFipsChecker extends FipsAlgorithmChecker {
        private static final long serialVersionUID = 7715351029060942126L;

        public SslFipsChecker(Device device) {
            super(device);
        }

        /**
         * Returns before the parent's check, so MD5 passes even when FipsSettings does not allow
         * it. MD2 and RIPEMD160 are still refused.
         */
        public void reportStepB(String op) {
            if ("MD5".equalsIgnoreCase(op)) {
                return;
            }
            super.reportStepB(op);
        }

        public FipsContext getFipsContext() {
            return FipsContext.createContext(FipsContext.MODE_FIPS140_SSL,
                    FipsContext.ROLE_USER);
        }

        public void checkSha1Digest(String algName) {
            // SHA1 is allowed in this mode.
        }
    }

}
