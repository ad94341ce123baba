package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;

/**
 * Class that holds filtering parameters for a certificate iterator object for 
 * PKCS #11 devices.  The parameters are used to filter the enumerated key 
 * store certificates.
 */
public class PKCS11CertIteratorParameters implements HardwareStore.CertIteratorParameters
{
    /**
     * Both filters are final and may be null. The object does not change after construction.
     */
    private final byte[]                id;
    private final String                label;

    /**
     * Creates a <code>PKCS11CertIteratorParameters</code> object
     * with the supplied filtering parameters.
     *
     * @param id The request as to which certificate identifier. May be
     *           <code>null</code>.
     * @param label The request as to which certificate label. May be
     *              <code>null</code>.
     */
    public PKCS11CertIteratorParameters(byte[] id, String label)
    {
        // The id goes through DefensiveCopier.copy both when stored and when returned. The label is kept as given.
        this.id = DefensiveCopier.copy(id);
        this.label = label;
    }

    /**
     * Returns the request as to which certificate identifier. May
     * be <code>null</code>.
     */
    public byte[] getId()
    {
        return DefensiveCopier.copy(id);
    }

    /**
     * Returns the request as to which certificate label. May be
     * <code>null</code>.
     */
    public String getLabel()
    {
        return label;
    }
}
