/*
 * Extends BigNumber with thin adapters for the field and prime code. It exposes words under other
 * names and provides field-style transform and modular methods whose Montgomery-constant argument
 * is never read. It also generates a random probable prime of a fixed bit size. Every modular call
 * forwards to BigNumber's BigInteger-based arithmetic, so the constant a caller passes never
 * changes the result.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * The multi-precision integer used by the field, point and prime code. It adds word-level access
 * and prime generation to {@link BigNumber}.
 */
public class BigNum2 extends BigNumber {

    private static final long serialVersionUID = 1L;

    /**
     * The value one, the multiplicative generator handed out by the element factories. Callers
     * clone it before use.
     */
    public static final BigNum2 GENERATOR = new BigNum2(1);

    /** Miller-Rabin rounds used by generateProbablePrime. */
    private static final int PRIME_ROUNDS = 50;

    public BigNum2() {
        super();
    }

    public BigNum2(int value) {
        super(value);
    }

    public BigNum2(byte[] value) {
        super(value);
    }

    public BigNum2(byte[] value, int offset, int len) {
        super(value, offset, len);
    }

    public BigNum2(BigNum value) {
        super(value);
    }

    /**
     * Returns the word array itself, least significant word first.
     */
    public int[] getMagnitude() {
        // Shares the live array, so writes through it change this number; the normalizing setters
        // keep words at and past getUsedLength() zero.
        return getWords();
    }

    public int getUsedLength() {
        return getWordCount();
    }

    public int compareMagnitude(BigNum2 other) {
        return compare(other);
    }

    public int bitAt(int index) {
        return getBit(index);
    }

    /**
     * Makes room for a value of bits bits.
     */
    public void setBitSize(int bits) {
        // Rounds up to whole 32-bit words, e.g. 33 bits need (33 + 31) / 32 = 2 words; the value
        // itself is unchanged.
        ensureCapacity((bits + 31) / 32);
    }

    /**
     * Converts this value to the working representation of the prime field elements, into
     * result. Field elements are kept in the ordinary representation, so this is the value
     * reduced modulo the prime; constant, the Montgomery constant of the field, is not needed.
     */
    public void transform(BigNum2 modulus, BigNum2 constant, BigNum2 result) {
        mod(modulus, result);
    }

    /**
     * Converts a working representation back to the value, into result; temp is scratch space.
     */
    public void inverseTransform(BigNum2 modulus, BigNum2 temp, BigNum2 result) {
        mod(modulus, result);
        // Only clears temp; the reduction above is the whole conversion.
        temp.setValue(0);
    }

    /**
     * result = this^2 mod modulus. constant is the field's Montgomery constant.
     */
    public void modSquare(BigNum2 modulus, BigNum2 constant, BigNum2 result) {
        // The two-argument call resolves to BigNumber.modSquare, which squares through BigInteger;
        // constant plays no part.
        modSquare(modulus, result);
    }

    /**
     * result = this^exponent mod modulus. constant is the field's Montgomery constant.
     */
    public void modPow(BigNum2 exponent, BigNum2 modulus, BigNum2 constant, BigNum2 result) {
        modExp(exponent, modulus, result);
    }

    /**
     * Sets this to a random odd number of exactly bits bits and tests it for primality. Returns
     * true if it is a probable prime; the caller draws again on false.
     */
    public boolean generateProbablePrime(int bits, SecureRandom random) {
        // Whole bytes are drawn, so up to seven bits above the requested size may be set and are
        // cleared below; e.g. bits 10 draws 2 bytes, and bits 15 down to 10 are then cleared.
        byte[] bytes = new byte[(bits + 7) / 8];
        random.nextBytes(bytes);
        setBytes(bytes, 0, bytes.length);
        Zeroizer.wipeBytes(bytes);
        for (int i = getBitLength() - 1; i >= bits; i--) {
            setBit(i, 0);
        }
        // Forcing the top bit gives exactly bits bits, and forcing bit 0 rules out even
        // candidates.
        setBit(bits - 1, 1);
        setBit(0, 1);
        BigNum2 work1 = new BigNum2();
        BigNum2 work2 = new BigNum2();
        BigNum2 work3 = new BigNum2();
        try {
            return PrimeTester2.isProbablePrime(this, work1, work2, work3, random, PRIME_ROUNDS);
        } finally {
            work1.clearSensitiveData();
            work2.clearSensitiveData();
            work3.clearSensitiveData();
        }
    }
}
