package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;

/**
 * Class that holds filtering parameters for a key iterator object for
 * PKCS #11 devices.  The parameters are used to filter the enumerated key
 * store keys.
 */
public class PKCS11KeyIteratorParameters implements HardwareStore.KeyIteratorParameters
{
    /**
     * All three filters are final and may be null. The object does not change after construction.
     */
    private final byte[] id;
    private final String label;
    private final String alg;

    /**
     * Creates a <code>PKCS11KeyIteratorParameters</code> object
     * with the supplied filtering parameters.
     *
     * @param id The request given as to which key identifier. May be
     *           <code>null</code>.
     * @param label The request as to which key label. May be
     *              <code>null</code>.
     * @param alg The request as to which key algorithm. May be
     *              <code>null</code>.
     */
    public PKCS11KeyIteratorParameters(final byte[] id, final String label, final String alg)
    {
        // The id goes through DefensiveCopier.copy both when stored and when returned. The label and alg are kept
        // as given.
        this.id = DefensiveCopier.copy(id);
        this.label = label;
        this.alg = alg;
    }

    /**
     * Returns the request as to which key identifier. May
     * be <code>null</code>.
     */
    public byte[] getId()
    {
        return DefensiveCopier.copy(id);
    }

    /**
     * Returns the request as to which key label. May be
     * <code>null</code>.
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * Returns the request as to which key algorithm. May be
     * <code>null</code>.
     */
    public String getAlg()
    {
        return alg;
    }
}
