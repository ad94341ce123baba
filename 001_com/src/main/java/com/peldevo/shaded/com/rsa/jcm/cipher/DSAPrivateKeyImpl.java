/*
 * Holds a DSA private value x with its PQG parameters. clearSensitiveData wipes x and drops the
 * parameters. clone passes x through ArrayCopier.copy and reuses the same params object.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.DSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;

public class DSAPrivateKeyImpl
    extends AbstractCryptoService
    implements DSAPrivateKey
{
    private final BigNum privateValue;

    private PQGParams params;

    public DSAPrivateKeyImpl(CryptoContext2 module, BigNum x, PQGParams params)
    {
        super(module);
        privateValue = x;
        this.params = params;
    }

    public DSAPrivateKeyImpl(CryptoContext2 module, byte[] x, PQGParams params)
    {
        this(module, new BigNumber(x), params);
    }

    @Override
    public BigNum getX()
    {
        return privateValue;
    }

    @Override
    public PQGParams getParams()
    {
        return params;
    }

    @Override
    public void clearSensitiveData()
    {
        // The cast requires x to be a BigNumber. The byte[] constructor always provides one, but
        // callers of the BigNum constructor must as well. After this call, getParams returns null.
        SensitiveDataClearer.clear((BigNumber) privateValue);
        params = null;
    }

    @Override
    public String getAlg()
    {
        return "DSA";
    }

    @Override
    public Object clone()
    {
        return new DSAPrivateKeyImpl(module, (BigNumber) ArrayCopier.copy((BigNumber) privateValue), params);
    }
}
