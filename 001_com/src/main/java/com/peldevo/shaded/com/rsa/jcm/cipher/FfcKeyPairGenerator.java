/*
 * Draws a private exponent x for finite-field keys and computes y = g^x mod p, returning DSA or DH
 * keys according to the flag fixed at construction. initialize must succeed before generate; it
 * stores the parameters and random source that every later generate uses. clearSensitiveData drops
 * both, after which generate throws IllegalStateException again. The random bytes behind x are
 * wiped in every case.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.DHParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.KeyPair;
import com.peldevo.shaded.com.rsa.crypto.KeyPairGenerator;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.jcm.c.cz;

/**
 * Generates DSA and Diffie-Hellman key pairs over given domain parameters, y = g^x mod p. With a
 * subgroup order q, x is drawn as in FIPS 186-4 B.1.1: 64 extra random bits reduced into
 * [1, q - 1]. DH parameters without q give an x of exactly the maximum exponent length in bits
 * (PKCS #3), or of p's length less one when that is not set.
 */
public class FfcKeyPairGenerator extends AbstractCryptoService implements KeyPairGenerator {

    private static final long serialVersionUID = 1L;

    private final boolean dsa;
    private PQGParams params;
    private SecureRandom random;

    /**
     * @param dsa true for DSA key pairs, false for DH
     */
    public FfcKeyPairGenerator(CryptoContext module, boolean dsa) {
        super(module);
        this.dsa = dsa;
    }

    @Override
    public void initialize(AlgorithmParams params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        // A null params fails the instanceof test and lands here too; DH accepts a missing q, DSA
        // does not. Nothing is stored unless both checks pass, so a failed call keeps the earlier
        // setup.
        if (!(params instanceof PQGParams) || ((PQGParams) params).getP() == null
                || ((PQGParams) params).getG() == null || (dsa && ((PQGParams) params).getQ() == null)) {
            throw new InvalidAlgorithmParameterException(dsa ? "Expected DSA parameters p, q and g."
                : "Expected DH parameters p and g.");
        }
        if (random == null) {
            throw new InvalidAlgorithmParameterException("A random source is required.");
        }
        this.params = (PQGParams) params;
        this.random = random;
    }

    @Override
    public KeyPair generate() {
        return generate(false);
    }

    /**
     * Generates a key pair. Unless skipCheck is set, the pair goes through the pairwise
     * consistency check of the self-test hooks.
     */
    @Override
    public KeyPair generate(boolean skipCheck) {
        if (params == null) {
            throw new IllegalStateException("Object not initialized.");
        }
        BigNum2 p = new BigNum2(params.getP());
        BigNum2 x = new BigNum2();
        byte[] bytes = null;
        try {
            if (params.getQ() != null) {
                BigNum2 c = new BigNum2();
                BigNum2 qMinus1 = new BigNum2(params.getQ());
                // The byte count comes from q's full bit length, before 1 is subtracted: a 160-bit
                // q gives (160 + 64 + 7) / 8 = 28 bytes, 224 random bits.
                bytes = new byte[(qMinus1.getBitLength() + 64 + 7) / 8];
                random.nextBytes(bytes);
                c.setBytes(bytes, 0, bytes.length);
                qMinus1.subtractInt(1);
                // c mod (q - 1) lies in [0, q - 2], so adding 1 gives x in [1, q - 1].
                c.mod(qMinus1, x);
                x.addInt(1);
                c.clearSensitiveData();
            } else {
                // Only DHParams carry a maximum exponent length. Other parameters, and a length
                // that is zero, negative or not below p's bit length, fall back to p's length less
                // one.
                int bits = params instanceof DHParams ? ((DHParams) params).getMaxExponentLen() : 0;
                if (bits <= 0 || bits >= p.getBitLength()) {
                    bits = p.getBitLength() - 1;
                }
                bytes = new byte[(bits + 7) / 8];
                random.nextBytes(bytes);
                x.setBytes(bytes, 0, bytes.length);
                // Clears every bit from bits upward and then forces bit bits - 1, so x has exactly
                // bits bits: with bits = 225, 29 bytes give 232 bits, bits 231..225 are cleared
                // and bit 224 is set.
                for (int i = bytes.length * 8 - 1; i >= bits; i--) {
                    x.setBit(i, 0);
                }
                x.setBit(bits - 1, 1);
            }
        } finally {
            Zeroizer.wipeBytes(bytes);
        }
        BigNum2 y = new BigNum2();
        new BigNum2(params.getG()).modExp(x, p, y);
        KeyPair pair = dsa
            ? new cz("DSA", new DSAPrivateKeyImpl(module, x, params), new DsaPublicKeyImpl(module, y, params))
            : new cz("DH", new DhPrivateKeyImpl(module, x, params), new DHPublicKeyImpl(module, y, params));
        if (!skipCheck) {
            SelfTestHooks.checkKeyPair(pair, random);
        }
        return pair;
    }

    @Override
    public void clearSensitiveData() {
        params = null;
        random = null;
    }
}
