package com.peldevo.shaded.com.rsa.jcm.c;

/**
 * An element of a prime field that reduces values modulo the field prime {@code c}; subclasses
 * supply the reduction for the special form of their prime.
 */
public abstract class dd {

    /** The field prime. */
    protected ie c;
    /** The value, reduced modulo c. */
    protected ie b;

    dd(dg domain) {
        c = domain.a();
        b = new ie();
    }

    dd(dg domain, ie value) {
        this(domain);
        b.c(value);
        a(b);
    }

    /**
     * Reduces the value in place modulo c.
     */
    public abstract void a(ie value);
}
