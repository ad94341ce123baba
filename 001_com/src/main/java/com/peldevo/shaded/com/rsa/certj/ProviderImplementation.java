/*
 * Base of the working objects that providers create: it keeps the CertJ object it belongs to and a
 * non-null name, which DatabaseService uses in its error message.
 */
package com.peldevo.shaded.com.rsa.certj;

/**
 * The working object of a provider, bound to one CertJ object.
 */
public abstract class ProviderImplementation {

    private final CertJ certJ;
    private final String name;

    protected ProviderImplementation(CertJ certJ, String name) throws InvalidParameterException {
        if (name == null)
            throw new InvalidParameterException("Provider name is null.");
        this.certJ = certJ;
        this.name = name;
    }

    public CertJ getCertJ() {
        return certJ;
    }

    public String getName() {
        return name;
    }
}
