/*
 * Holds a prime, a subgroup order and a generator, supplied as BigNum values or as byte arrays,
 * and returns them through getP, getQ and getG.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;

public class PqgParameters extends AbstractCryptoService implements PQGParams {

    private final BigNum subgroupOrder;
    private final BigNum prime;
    private final BigNum generator;

    public PqgParameters(CryptoContext2 context, BigNum p, BigNum q, BigNum g) {
        super(context);
        this.prime = p;
        this.generator = g;
        this.subgroupOrder = q;
    }

    /**
     * Each null array leaves its value null instead of failing, and the others become BigNum2
     * values. Both constructors take p, q, g in that order.
     */
    public PqgParameters(CryptoContext2 context, byte[] p, byte[] q, byte[] g) {
        super(context);
        this.prime = p == null ? null : new BigNum2(p);
        this.subgroupOrder = q == null ? null : new BigNum2(q);
        this.generator = g == null ? null : new BigNum2(g);
    }

    @Override
    public BigNum getQ() {
        return subgroupOrder;
    }

    @Override
    public BigNum getP() {
        return prime;
    }

    @Override
    public BigNum getG() {
        return generator;
    }
}
