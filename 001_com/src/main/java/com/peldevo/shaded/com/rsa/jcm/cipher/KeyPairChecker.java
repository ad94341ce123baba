/*
 * Checks that a newly made key pair belongs together by choosing the test from the key types. For
 * EC it recomputes the public point from the private scalar, and for RSA it encrypts a random
 * value with the public key and decrypts it with the private key. Either test reports false to
 * check, which turns that into a SecurityException.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.ECPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.ECPublicKey;
import com.peldevo.shaded.com.rsa.crypto.KeyPair;
import com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Pairwise consistency test of a freshly generated key pair: the public key must be the one the
 * private key determines. A failing pair throws SecurityException.
 */
final class KeyPairChecker {

    private KeyPairChecker() {
    }

    static void check(KeyPair pair, SecureRandom random) {
        boolean consistent;
        if (pair.getPrivate() instanceof ECPrivateKey && pair.getPublic() instanceof ECPublicKey) {
            consistent = checkEc((ECPrivateKey) pair.getPrivate(), (ECPublicKey) pair.getPublic());
        } else if (pair.getPrivate() instanceof RSAPrivateKey && pair.getPublic() instanceof RSAPublicKey) {
            consistent = checkRsa((RSAPrivateKey) pair.getPrivate(), (RSAPublicKey) pair.getPublic(), random);
        } else {
            // Mixed pairs and key types other than EC and RSA return without any test, so they
            // always pass.
            return;
        }
        if (!consistent) {
            throw new SecurityException("Key pair consistency test failed.");
        }
    }

    /**
     * Q must equal dG.
     */
    private static boolean checkEc(ECPrivateKey privateKey, ECPublicKey publicKey) {
        Curve curve = ((ECParamsImpl) privateKey.getParams()).getCurve();
        // The base point times the private scalar d gives the point the public key must hold.
        EcPoint expected = CurveFactory.createOps(curve).multiply(curve.getBasePoint(),
                new BigNum2(privateKey.getD()));
        try {
            // Compares encodings byte by byte, so a public point stored in an encoding other than
            // the one toOctetString produces compares unequal.
            return java.util.Arrays.equals(expected.toOctetString(), publicKey.getPublicPoint().getEncoded());
        } finally {
            // Runs even when encoding throws.
            SensitiveDataClearer.clear(expected);
        }
    }

    /**
     * A random value below the modulus raised to e and then to d must come back unchanged.
     */
    private static boolean checkRsa(RSAPrivateKey privateKey, RSAPublicKey publicKey, SecureRandom random) {
        BigNumber n = toNumber(publicKey.getN());
        BigNumber m = new BigNumber();
        BigNumber c = new BigNumber();
        BigNumber back = new BigNumber();
        try {
            // Different moduli fail at once; the finally block still clears the working numbers.
            if (!n.equals(toNumber(privateKey.getN()))) {
                return false;
            }
            // From the call use, modExp(exponent, modulus, result) writes into its last argument,
            // so c = m^e mod n and back = c^d mod n.
            m.randomBelow(random, n);
            m.modExp(toNumber(publicKey.getE()), n, c);
            c.modExp(toNumber(privateKey.getD()), n, back);
            return back.equals(m);
        } finally {
            m.clearSensitiveData();
            c.clearSensitiveData();
            back.clearSensitiveData();
        }
    }

    private static BigNumber toNumber(BigNum value) {
        return new BigNumber(value);
    }
}
