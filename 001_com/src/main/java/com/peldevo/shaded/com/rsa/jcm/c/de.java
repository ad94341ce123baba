/*
 * Holds every RSA private-key component as an ie and serves the stored objects themselves through
 * the RSAPrivateKey getters. The short constructor fills only the modulus and private exponent.
 * The long one chains to it and adds the public exponent, the CRT values and an optional third
 * prime, and any of these may be null. hasCRTInfo and isMultiprime report which set is present,
 * and wiping and cloning both walk every component.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey;

/**
 * An RSA private key, held as {@link ie} values. With the CRT components the private operation
 * uses them; a multi-prime key has one extra prime r with its exponent and coefficient.
 */
public class de extends ck implements RSAPrivateKey {

    /**
     * Field map: a is n, b is e, d is d, e is p, f is q, g is dP, h is dQ and i is the
     * coefficient.
     */
    private ie a;
    private ie b;
    private ie d;
    private ie e;
    private ie f;
    private ie g;
    private ie h;
    private ie i;
    /** The extra prime, its exponent and its coefficient; null for a two-prime key. */
    private ie[] j;

    public de(kb module, byte[] modulus, byte[] privateExponent) {
        super(module);
        // Both values are required: new ie reads value.length, so a null array throws
        // NullPointerException.
        a = new ie(modulus);
        d = new ie(privateExponent);
    }

    /**
     * The CRT form: modulus, public and private exponent, the primes p and q, their exponents
     * and the coefficient q^-1 mod p. otherPrimeInfos is null for two primes, or the prime r, its
     * exponent and its coefficient for a three-prime key.
     */
    public de(kb module, byte[] modulus, byte[] publicExponent, byte[] privateExponent, byte[] p,
              byte[] q, byte[] expP, byte[] expQ, byte[] coefficient, byte[][] otherPrimeInfos) {
        this(module, modulus, privateExponent);
        // Every other component goes through b, so a null array leaves its field null; hasCRTInfo
        // then reports false instead of the constructor failing.
        b = b(publicExponent);
        e = b(p);
        f = b(q);
        g = b(expP);
        h = b(expQ);
        i = b(coefficient);
        if (otherPrimeInfos != null) {
            // Only entries 0 to 2 are read, as r, its exponent and its coefficient, and each must
            // be non-null; a shorter array throws ArrayIndexOutOfBoundsException.
            j = new ie[] {new ie(otherPrimeInfos[0]), new ie(otherPrimeInfos[1]), new ie(otherPrimeInfos[2])};
        }
    }

    private static ie b(byte[] value) {
        return value == null ? null : new ie(value);
    }

    @Override
    public BigNum getN() {
        return a;
    }

    @Override
    public BigNum getD() {
        return d;
    }

    @Override
    public BigNum getE() {
        return b;
    }

    @Override
    public BigNum getP() {
        return e;
    }

    @Override
    public BigNum getQ() {
        return f;
    }

    @Override
    public BigNum getExpP() {
        return g;
    }

    @Override
    public BigNum getExpQ() {
        return h;
    }

    @Override
    public BigNum getCoeff() {
        return i;
    }

    @Override
    public BigNum[] getOtherMultiPrimeInfo() {
        // A new array is returned on each call, but its entries are the stored ie objects, so
        // changing one changes this key.
        return j == null ? null : j.clone();
    }

    @Override
    public boolean hasCRTInfo() {
        // The public exponent b is not part of this test; only p, q, both exponents and the
        // coefficient must be present.
        return e != null && f != null && g != null && h != null && i != null;
    }

    @Override
    public boolean isMultiprime() {
        return j != null;
    }

    @Override
    public String getAlg() {
        return "RSA";
    }

    @Override
    public void clearSensitiveData() {
        TemporaryWiper.clear(a);
        TemporaryWiper.clear(b);
        TemporaryWiper.clear(d);
        TemporaryWiper.clear(e);
        TemporaryWiper.clear(f);
        TemporaryWiper.clear(g);
        TemporaryWiper.clear(h);
        TemporaryWiper.clear(i);
        if (j != null) {
            for (ie v : j) {
                TemporaryWiper.clear(v);
            }
        }
    }

    @Override
    public Object clone() {
        // Each component, and each entry of a new extra-prime array, is replaced with the result
        // of CloneSupport.cloneOrNull, so the copy does not share the original's array for j.
        de copy = (de) super.clone();
        copy.a = (ie) CloneSupport.cloneOrNull(a);
        copy.b = (ie) CloneSupport.cloneOrNull(b);
        copy.d = (ie) CloneSupport.cloneOrNull(d);
        copy.e = (ie) CloneSupport.cloneOrNull(e);
        copy.f = (ie) CloneSupport.cloneOrNull(f);
        copy.g = (ie) CloneSupport.cloneOrNull(g);
        copy.h = (ie) CloneSupport.cloneOrNull(h);
        copy.i = (ie) CloneSupport.cloneOrNull(i);
        if (j != null) {
            copy.j = new ie[j.length];
            for (int k = 0; k < j.length; k++) {
                copy.j[k] = (ie) CloneSupport.cloneOrNull(j[k]);
            }
        }
        return copy;
    }
}
