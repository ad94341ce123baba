/*
 * Gives the arithmetic of BigNum2 one-letter names for the base point search. Every method
 * forwards to exactly one inherited operation. The two-operand and three-operand forms write into
 * ie objects the caller supplies instead of returning a new value, so the caller creates and
 * reuses the result holders.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * The multi-precision integer of the base point search in {@link AbstractBasePointFinder}; short names over
 * {@link BigNum2}.
 */
public class ie extends BigNum2 {

    private static final long serialVersionUID = 1L;

    public ie() {
        super();
    }

    public ie(int value) {
        super(value);
    }

    /**
     * Adds the int value.
     */
    void ap(int value) {
        addInt(value);
    }

    /**
     * Sets the value to 2^n.
     */
    void f(int n) {
        // Replaces the whole current value, whatever it held before; for example f(3) leaves 8 and
        // f(0) leaves 1.
        setPowerOfTwo(n);
    }

    /**
     * Compares with other: -1, 0 or 1.
     */
    int q(ie other) {
        return compare(other);
    }

    /**
     * result = this + other.
     */
    void l(ie other, ie result) {
        add(other, result);
    }

    /**
     * result = this * other.
     */
    void o(ie other, ie result) {
        multiply(other, result);
    }

    /**
     * result = this mod modulus.
     */
    void p(ie modulus, ie result) {
        mod(modulus, result);
    }

    /**
     * quotient = this / divisor, remainder = this mod divisor.
     */
    void j(ie divisor, ie quotient, ie remainder) {
        divide(divisor, quotient, remainder);
    }

    /**
     * Sets the value from len bytes, most significant first.
     */
    void y(byte[] input, int offset, int len) {
        setBytes(input, offset, len);
    }
}
