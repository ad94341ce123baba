/*
 * Base of the providers registered with CertJ. It fixes a service type and a non-null name. CertJ
 * uses the pair to reject a second provider with the same name and type and to pick providers when
 * binding, and subclasses create the working object in instantiate.
 */
package com.peldevo.shaded.com.rsa.certj;

/**
 * A named provider of one CertJ service type. Registered with <code>CertJ</code>, it is
 * instantiated once per CertJ object.
 */
public abstract class Provider {

    private final int type;
    private final String name;

    /**
     * @param type the service type (see CertJ.SPT_DATABASE and CertJ.SPT_CERT_PATH)
     * @param name the provider name; must not be null
     */
    protected Provider(int type, String name) throws InvalidParameterException {
        // A null name is refused here because CertJ compares names with equals.
        if (name == null)
            throw new InvalidParameterException("Provider name is null.");
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /** Creates the implementation of this provider for certJ. */
    public abstract ProviderImplementation instantiate(CertJ certJ) throws ProviderManagementException;
}
