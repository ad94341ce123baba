package com.peldevo.shaded.com.rsa.jcm.c;

/**
 * An element of a prime field that reduces values modulo the field prime {@code c}; subclasses
 * supply the reduction for the special form of their prime.
 */
public abstract class PrimeFieldElement {

    /** The field prime. */
    protected ie c;
    /** The value, reduced modulo c. */
    protected ie b;

    PrimeFieldElement(PrimeFieldDomain domain) {
        c = domain.getPrime();
        b = new ie();
    }

    PrimeFieldElement(PrimeFieldDomain domain, ie value) {
        this(domain);
        b.c(value);
        reduce(b);
    }

    /**
     * Reduces the value in place modulo c.
     */
    public abstract void reduce(ie value);
}
