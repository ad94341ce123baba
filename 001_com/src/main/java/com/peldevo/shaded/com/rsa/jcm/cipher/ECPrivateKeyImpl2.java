package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.ECPrivateKey;

public class ECPrivateKeyImpl2 extends AbstractCryptoService implements ECPrivateKey
{

    private final ECParams params;

    private final BigNum d;

    /**
     * Constructs this EC private key with the specified value d and params.
     *
     * @param keyData The encapsulating module.
     * @param d The private value d in BigNum format.
     * @param params parameters describing the curve.
     */
    public ECPrivateKeyImpl2(KeyData keyData, BigNum d, ECParams params)
    {
        super(keyData);
        this.d = d;
        this.params = params;
    }

    /**
     * The byte array is wrapped in a BigNumber before delegating.
     */
    public ECPrivateKeyImpl2(KeyData keyData, byte[] d, ECParams params)
    {
        this(keyData, new BigNumber(d), params);
    }

    @Override
    public BigNum getD()
    {
        return d;
    }

    @Override
    public ECParams getParams()
    {
        return params;
    }

    @Override
    public void clearSensitiveData()
    {
        // d is cast to BigNumber, so a key built with another BigNum type throws
        // ClassCastException here and in clone.
        SensitiveDataClearer.clear((BigNumber)d);
    }

    @Override
    public String getAlg()
    {
        return "EC";
    }

    @Override
    public Object clone()
    {
        // Only d is copied; params is shared with the clone.
        return new ECPrivateKeyImpl2(this.module, (BigNumber)Cloner.cloneObject((BigNumber)this.d), this.params);
    }

}
