/*
 * Diffie-Hellman private key holding the private value and its PQG parameters.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.DHPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;

public class DhPrivateKeyImpl extends AbstractCryptoService implements DHPrivateKey {
    private PQGParams params;
    private final BigNum privateValue;

    /**
     * The value and parameters are stored by reference, with no copy made.
     */
    public DhPrivateKeyImpl(CryptoContext2 ctx, BigNum x, PQGParams p) {
        super(ctx);
        this.privateValue = x;
        this.params = p;
    }

    public DhPrivateKeyImpl(CryptoContext2 ctx, byte[] x, PQGParams p) {
        this(ctx, new BigNum2(x), p);
    }

    @Override
    public PQGParams getParams() {
        return this.params;
    }

    @Override
    public BigNum getX() {
        return this.privateValue;
    }

    @Override
    public void clearSensitiveData() {
        SensitiveDataClearer.clear((BigNum2)this.privateValue);
        this.params = null;
    }

    @Override
    public String getAlg() {
        return "DH";
    }

    @Override
    public Object clone() {
        return new DhPrivateKeyImpl(this.module, (BigNum2)Cloner.cloneBigNum((BigNum2)this.privateValue), this.params);
    }
}
