/*
 * Holds DSA-style domain parameters P, Q and G as BigNum values built from octet strings, together
 * with the crypto module they belong to. The fields are final, and each getter returns the same
 * instance on every call.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;

public class PQGParamsImpl implements PQGParams
{
    private final BigNum q;
    private final BigNum p;
    private final BigNum g;
    private final CryptoModuleImpl cryptoModule;
    
    /**
     * Note the argument order p, q, g. Each array is wrapped in its own OctetBigNum.
     */
    public PQGParamsImpl(final CryptoModuleImpl cryptoModule, final byte[] p, final byte[] q, final byte[] g) {
        this.cryptoModule = cryptoModule;
        this.p = new OctetBigNum(p);
        this.q = new OctetBigNum(q);
        this.g = new OctetBigNum(g);
    }
    
    public BigNum getQ() {
        return this.q;
    }
    
    public BigNum getP() {
        return this.p;
    }
    
    public BigNum getG() {
        return this.g;
    }
    
    public CryptoModule getCryptoModule() {
        return this.cryptoModule;
    }
}
