/*
 * Holds a prime and a residue taken from a domain. The value constructor passes the value to
 * residue.c and then calls the subclass's reduce, which therefore runs before any subclass
 * constructor body or instance field initializer.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

/**
 * An element of a prime field that reduces values modulo the field prime {@code prime}; subclasses
 * supply the reduction for the special form of their prime.
 */
public abstract class PrimeFieldElement {

    /** The field prime. */
    protected ie prime;
    /** The value, reduced modulo prime. */
    protected ie residue;

    PrimeFieldElement(PrimeFieldDomain domain) {
        prime = domain.getPrime();
        residue = new ie();
    }

    PrimeFieldElement(PrimeFieldDomain domain, ie value) {
        this(domain);
        residue.c(value);
        reduce(residue);
    }

    /**
     * Reduces the value in place modulo prime.
     */
    public abstract void reduce(ie value);
}
