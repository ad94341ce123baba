/*
 * Recovers a shared secret by Lagrange interpolation at zero over BigInteger arithmetic modulo the
 * modulus. It returns it as a fixed-width byte array, and unpad strips a trailing length-byte
 * padding from such a result.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;

import java.math.BigInteger;

/**
 * Recovery of a secret shared with Shamir's scheme over the prime field of a modulus.
 */
public final class ShamirSecretRecovery {

    private ShamirSecretRecovery() {
    }

    /**
     * Interpolates the sharing polynomial through the points (x[i], y[i]) and returns its value at
     * zero, the secret, as an unsigned big-endian number as long as the modulus. Only the first
     * x.length y values are used.
     *
     * @param random not used by the recovery; null.
     */
    public static byte[] recover(byte[] modulus, byte[][] x, byte[][] y, Object random) {
        BigInteger p = new BigInteger(1, modulus);
        BigInteger secret = BigInteger.ZERO;
        for (int i = 0; i < x.length; i++) {
            BigInteger xi = new BigInteger(1, x[i]);
            BigInteger num = BigInteger.ONE;
            BigInteger den = BigInteger.ONE;
            // The basis value at zero for point i is the product over j ≠ i of x_j / (x_j − x_i),
            // with num and den reduced mod p. For example, with x = 1, 2 and i = 0: num = 2, den =
            // 1, basis 2.
            for (int j = 0; j < x.length; j++) {
                if (j == i) {
                    continue;
                }
                BigInteger xj = new BigInteger(1, x[j]);
                num = num.multiply(xj).mod(p);
                den = den.multiply(xj.subtract(xi)).mod(p);
            }
            // This also catches x values that differ as bytes but are congruent modulo p.
            if (den.signum() == 0) {
                throw new InvalidAlgorithmParameterException("Shares with equal x values.");
            }
            BigInteger term = new BigInteger(1, y[i]).multiply(num).multiply(den.modInverse(p));
            secret = secret.add(term).mod(p);
        }
        byte[] value = secret.toByteArray();
        byte[] out = new byte[modulus.length];
        int n = Math.min(value.length, out.length);
        // toByteArray may add a leading zero sign byte. Copying the low n bytes right-aligned
        // drops that byte and zero-pads shorter values: secret 0x80 with a one-byte modulus gives
        // {0x00, 0x80}, then {0x80}.
        System.arraycopy(value, value.length - n, out, out.length - n, n);
        return out;
    }

    /**
     * Removes the padding of a recovered secret: the last byte gives the pad length n (1 to the
     * length) and the last n bytes all equal n. Returns null when the padding is not valid.
     */
    public static byte[] unpad(byte[] padded) {
        if (padded == null || padded.length == 0) {
            return null;
        }
        int n = padded[padded.length - 1] & 0xff;
        if (n == 0 || n > padded.length) {
            return null;
        }
        int bad = 0;
        // The loop checks all n pad bytes before deciding. For example, {0x41, 0x02, 0x02} gives n
        // = 2 and returns {0x41}.
        for (int i = padded.length - n; i < padded.length; i++) {
            bad |= (padded[i] & 0xff) ^ n;
        }
        if (bad != 0) {
            return null;
        }
        byte[] out = new byte[padded.length - n];
        System.arraycopy(padded, 0, out, 0, out.length);
        return out;
    }
}
