/*
 * Decides whether a public key passes structural checks by dispatching on its type. An RSA key
 * needs a 1024-, 2048- or 3072-bit odd modulus and an odd exponent of 17 to 256 bits. The
 * primality test must report that modulus as composite and not a prime power, and it must share no
 * factor with a fixed constant. DSA and DH values are checked against P and Q, EC keys defer to
 * the point's own isValid, and other key types pass.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.DHPublicKey;
import com.peldevo.shaded.com.rsa.crypto.DSAPublicKey;
import com.peldevo.shaded.com.rsa.crypto.ECPublicKey;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

public final class KeyValidator {
    /**
     * Parsed once at class load and used only as the other operand of the gcd check in
     * isValidRsaKey.
     */
    private static final byte[] MODULUS_BYTES = HexCodec.hexStringToByteArray(
            "08138e8a0fcf3a4e84a771d40fd305d7f4aa59306d7251de54d98af8fe95729a1f73d893fa424cd2edc8636a6c3285e022b0e3866a565ae8108eed8591cd4fe8d2ce86165a978d719ebf647f362d33fca29cd179fb42401cbaf3df0c614056f9c8f3cfd51e474afb6bc6974f78db8aba8e9e517fded658591ab7502bd41849462f");

    private static final BigNumber MODULUS = new BigNumber(MODULUS_BYTES, 0, MODULUS_BYTES.length);

    /**
     * Two nulls count as equal and a single null as unequal; otherwise the arrays must match in
     * length and in every byte, and the scan stops at the first difference.
     */
    public static boolean bytesEqual(byte[] first, byte[] second) {
        boolean equal = true;
        if ((first == null) || (second == null)) {
            equal = first == second;
        } else if (first.length != second.length) {
            equal = false;
        } else {
            for (int i = 0; i < first.length; i++) {
                if (first[i] != second[i]) {
                    equal = false;
                    break;
                }
            }
        }
        return equal;
    }

    private static boolean isValidRsaKey(RSAPublicKey key, SecureRandom random) {
        // The casts assume the library's BigNumber implementation; any other number type fails
        // with ClassCastException.
        BigNumber exponent = (BigNumber) key.getE();
        BigNumber modulus = (BigNumber) key.getN();
        BigNumber result = new BigNumber();
        BigNumber scratch1 = new BigNumber();
        BigNumber scratch2 = new BigNumber();
        try {
            int modulusBits = modulus.getBitLength();
            if ((modulusBits != 1024) && (modulusBits != 2048) && (modulusBits != 3072)) {
                return false;
            }

            int exponentBits = exponent.getBitLength();
            // Example: e = 65537 has bit length 17 and passes, while e = 3 (bit length 2) is
            // rejected.
            if ((exponentBits <= 16) || (exponentBits > 256)) {
                return false;
            }

            if ((!modulus.isOdd()) || (!exponent.isOdd())) {
                return false;
            }

            int iterations = PrimeUtil.iterationCount(modulusBits);
            // Any outcome of the test other than composite-not-prime-power rejects the key; result
            // and the two scratch values are working space for the test.
            if (PrimeUtil.primalityTest(modulus, result, scratch1, scratch2, random, iterations) != PrimeUtil.COMPOSITE_NOT_PRIME_POWER) {
                return false;
            }

            // The modulus must share no factor with the fixed constant
            MODULUS.gcd(modulus, result);
            // The gcd is written into result, reusing the buffer the primality test worked in.
            return result.equalsInt(1);
        } finally {
            // Runs on every return, including the early rejections, so the working values are
            // always cleared.
            SensitiveDataClearer.clear(result);
            SensitiveDataClearer.clear(scratch1);
            SensitiveDataClearer.clear(scratch2);
        }
    }

    public static boolean isValidKey(PublicKey key, SecureRandom random) {
        if ((key instanceof DSAPublicKey)) {
            return isValidDsaKey((DSAPublicKey) key);
        }
        if ((key instanceof RSAPublicKey)) {
            return isValidRsaKey((RSAPublicKey) key, random);
        }
        if ((key instanceof ECPublicKey)) {
            return isValidEcKey((ECPublicKey) key);
        }
        if ((key instanceof DHPublicKey)) {
            return isValidDhKey((DHPublicKey) key);
        }

        // A key that matches none of the four types is accepted, and so is null, because
        // instanceof is false for it.
        return true;
    }

    private static boolean isValidEcKey(ECPublicKey key) {
        GroupElement point = (GroupElement) key.getPublicPoint();
        return point.isValid();
    }

    private static boolean isValidDsaKey(DSAPublicKey key) {
        PQGParams params = key.getParams();
        // Without domain parameters there is nothing to check the value against, so the key is
        // accepted.
        if (params == null) {
            return true;
        }
        return isValidDlPublicValue((BigNumber) params.getP(), (BigNumber) params.getQ(), (BigNumber) key.getY());
    }

    private static boolean isValidDhKey(DHPublicKey key) {
        PQGParams params = key.getParams();
        if (params == null) {
            return true;
        }
        return isValidDlPublicValue((BigNumber) params.getP(), (BigNumber) params.getQ(), (BigNumber) key.getY());
    }

    public static boolean isValidDlPublicValue(BigNumber p, BigNumber q, BigNumber y) {
        BigNumber upperBound = new BigNumber();
        BigNumber power = new BigNumber();
        try {
            // y must lie in [2, p - 2] and satisfy y^q mod p == 1
            upperBound.copyFrom(p);
            upperBound.subtract(2);
            // A bit length below 2 rejects 0 and 1. Example: p = 23, q = 11, y = 2 passes the
            // range test (2 ≤ 21), and 2^11 = 2048 = 89·23 + 1, so y is accepted.
            if ((y.getBitLength() < 2) || (y.compare(upperBound) > 0)) {
                return false;
            }

            // power receives y^q mod p, which is 1 exactly when the order of y divides q.
            y.modExp(q, p, power);
            return power.equalsInt(1);
        } finally {
            SensitiveDataClearer.clear(upperBound);
            SensitiveDataClearer.clear(power);
        }
    }
}
