/*
 * Performs unpadded RSA on one block. init copies the key's numbers into BigNumber fields and sets
 * the block size; update and doFinal then both run the same transform on blockSize input bytes.
 * The key type picks the direction: an RSAPrivateKey always goes through privateOperation, and an
 * RSAPublicKey through the public exponent. init must come first. clearSensitiveData wipes and
 * drops every key field and returns the engine to the uninitialised state, while the random source
 * stays set.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * The RSA primitive as a block transform: a block of the modulus length is raised to the key's
 * exponent, whichever direction is asked for. Private key operations use the CRT values when the
 * key has them, and are blinded when a random source is set.
 */
public class RawRsaEngine implements SymmetricCipher {

    private static final long serialVersionUID = 1L;

    /**
     * Copies of the key values made in init. The CRT fields stay null when the key has no CRT
     * data, and p being non-null is what selects the CRT path.
     */
    private BigNumber modulus;
    private BigNumber publicExponent;
    private BigNumber privateExponent;
    private BigNumber p;
    private BigNumber q;
    private BigNumber expP;
    private BigNumber expQ;
    private BigNumber coeff;
    private boolean privateKey;
    /**
     * The modulus length in bytes; 0 before init and after clearing.
     */
    private int blockSize;
    private SecureRandom random;

    public RawRsaEngine() {
    }

    /**
     * Sets the random source for blinding private key operations; null turns blinding off.
     */
    public void setRandom(SecureRandom random) {
        this.random = random;
    }

    private static BigNumber toNumber(BigNum value) {
        return value == null ? null : new BigNumber(value);
    }

    @Override
    public void init(int opmode, Key key, AlgorithmParams params) throws InvalidKeyException {
        // Wipes the previous key first, so re-initialising with a public key leaves no CRT fields
        // behind from an earlier private key.
        clearSensitiveData();
        if (key instanceof RSAPrivateKey) {
            RSAPrivateKey rsaKey = (RSAPrivateKey) key;
            // Only two-prime keys are accepted, because the CRT code combines exactly p and q.
            if (rsaKey.isMultiprime()) {
                throw new InvalidKeyException("Multi-prime RSA keys are not supported.");
            }
            modulus = toNumber(rsaKey.getN());
            privateExponent = toNumber(rsaKey.getD());
            publicExponent = toNumber(rsaKey.getE());
            if (rsaKey.hasCRTInfo()) {
                p = toNumber(rsaKey.getP());
                q = toNumber(rsaKey.getQ());
                expP = toNumber(rsaKey.getExpP());
                expQ = toNumber(rsaKey.getExpQ());
                coeff = toNumber(rsaKey.getCoeff());
            }
            privateKey = true;
        } else if (key instanceof RSAPublicKey) {
            RSAPublicKey rsaKey = (RSAPublicKey) key;
            modulus = toNumber(rsaKey.getN());
            publicExponent = toNumber(rsaKey.getE());
            privateKey = false;
        } else {
            throw new InvalidKeyException("Expected an RSA key.");
        }
        // A private key needs either d or the CRT p, and a public key needs e. A private key's e
        // may be null, which only turns blinding off.
        if (modulus == null || (privateKey ? privateExponent == null && p == null : publicExponent == null)) {
            throw new InvalidKeyException("Incomplete RSA key.");
        }
        // Rounds bits up to whole bytes: a 1024-bit modulus gives 128 and a 1025-bit one gives
        // 129.
        blockSize = (modulus.getBitLength() + 7) / 8;
    }

    @Override
    public void reInit(AlgorithmParams params) {
    }

    @Override
    public int getBlockSize() {
        return blockSize;
    }

    @Override
    public int update(byte[] input, int inOffset, byte[] output, int outOffset) {
        // Each call handles exactly one block, so update and doFinal act the same and nothing is
        // buffered between calls.
        return transform(input, inOffset, output, outOffset);
    }

    @Override
    public int doFinal(byte[] input, int inOffset, byte[] output, int outOffset) {
        return transform(input, inOffset, output, outOffset);
    }

    private int transform(byte[] input, int inOffset, byte[] output, int outOffset) {
        if (modulus == null) {
            throw new IllegalStateException("Object not initialized.");
        }
        BigNumber m = new BigNumber(input, inOffset, blockSize);
        BigNumber c = new BigNumber();
        try {
            // A value at or above the modulus is rejected with BadPaddingException.
            // RsaPkcs1Signature.verifyDigest catches this and treats it as an invalid signature.
            if (m.compare(modulus) >= 0) {
                throw new BadPaddingException("Input value larger than modulus.");
            }
            if (privateKey) {
                privateOperation(m, c);
            } else {
                m.modExp(publicExponent, modulus, c);
            }
            // Writes the result at the full block length, so the returned count is always
            // blockSize.
            c.writeTo(output, outOffset, blockSize);
            return blockSize;
        } finally {
            // Both temporaries are wiped even when the range check or the exponentiation throws;
            // with blinding, m also held the blinded input.
            m.clearSensitiveData();
            c.clearSensitiveData();
        }
    }

    private void privateOperation(BigNumber m, BigNumber result) {
        BigNumber blinding = null;
        BigNumber unblinding = null;
        // Blinding needs e as well as a random source, so a private key without e runs unblinded.
        if (random != null && publicExponent != null) {
            // m is multiplied by r^e; the result then carries the factor r, removed with r^-1.
            blinding = new BigNumber();
            unblinding = new BigNumber();
            BigNumber gcd = new BigNumber();
            // r is drawn again while it is zero or shares a factor with n, because only then does
            // r^-1 mod n exist.
            do {
                blinding.randomBelow(random, modulus);
                blinding.gcd(modulus, gcd);
            } while (blinding.isZero() || !gcd.equalsInt(1));
            blinding.modInverse(modulus, unblinding);
            BigNumber factor = new BigNumber();
            blinding.modExp(publicExponent, modulus, factor);
            // m is overwritten in place with m * r^e mod n; transform wipes it afterwards.
            m.modMultiply(factor, modulus, m);
            factor.clearSensitiveData();
        }
        try {
            // CRT path: two exponentiations mod p and mod q instead of one mod n. The
            // recombination stays below n: m2 ≤ q - 1 and h ≤ p - 1, so m2 + h q ≤ pq - 1.
            if (p != null) {
                BigNumber m1 = new BigNumber();
                BigNumber m2 = new BigNumber();
                BigNumber h = new BigNumber();
                try {
                    // h holds m mod p, then m mod q, then the recombination term; each
                    // exponentiation reads h before it is reused.
                    m.mod(p, h);
                    h.modExp(expP, p, m1);
                    m.mod(q, h);
                    h.modExp(expQ, q, m2);
                    // h = coeff * (m1 - m2) mod p, result = m2 + h * q
                    m1.modSubtract(m2, p, h);
                    h.modMultiply(coeff, p, h);
                    h.multiply(q, result);
                    result.add(m2);
                } finally {
                    m1.clearSensitiveData();
                    m2.clearSensitiveData();
                    h.clearSensitiveData();
                }
            } else {
                m.modExp(privateExponent, modulus, result);
            }
            // (m r^e)^d = m^d r mod n, so multiplying by r^-1 leaves m^d.
            if (unblinding != null) {
                result.modMultiply(unblinding, modulus, result);
            }
        } catch (CryptoException e) {
            // The rethrown exception has a fixed message and no cause.
            throw new CryptoException("RSA private key operation failed.");
        } finally {
            // Runs on every exit; with blinding off, both references are null when passed here.
            SensitiveDataClearer.clear(blinding);
            SensitiveDataClearer.clear(unblinding);
        }
    }

    @Override
    public String getAlg() {
        return "RSA";
    }

    @Override
    public void clearSensitiveData() {
        // Each value is wiped before its reference is dropped; random and privateKey are not
        // reset.
        SensitiveDataClearer.clear(modulus);
        SensitiveDataClearer.clear(publicExponent);
        SensitiveDataClearer.clear(privateExponent);
        SensitiveDataClearer.clear(p);
        SensitiveDataClearer.clear(q);
        SensitiveDataClearer.clear(expP);
        SensitiveDataClearer.clear(expQ);
        SensitiveDataClearer.clear(coeff);
        modulus = null;
        publicExponent = null;
        privateExponent = null;
        p = null;
        q = null;
        expP = null;
        expQ = null;
        coeff = null;
        blockSize = 0;
    }

    @Override
    public Object clone() {
        try {
            // super.clone copies references only. Each key number is therefore cloned, so wiping
            // one engine does not wipe the other's numbers; the random source is still shared.
            RawRsaEngine copy = (RawRsaEngine) super.clone();
            copy.modulus = copyOf(modulus);
            copy.publicExponent = copyOf(publicExponent);
            copy.privateExponent = copyOf(privateExponent);
            copy.p = copyOf(p);
            copy.q = copyOf(q);
            copy.expP = copyOf(expP);
            copy.expQ = copyOf(expQ);
            copy.coeff = copyOf(coeff);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.", e);
        }
    }

    private static BigNumber copyOf(BigNumber value) {
        return value == null ? null : (BigNumber) value.clone();
    }
}
