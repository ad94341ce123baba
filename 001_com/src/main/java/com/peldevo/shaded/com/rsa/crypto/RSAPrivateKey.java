/*
 * Declares getters for an RSA private key's BigNum components, an array of other components and
 * two boolean queries. The nested Ext subtype adds one more array getter.
 */
package com.peldevo.shaded.com.rsa.crypto;

/**
 * Interface to an RSA private key.
 */
public interface RSAPrivateKey extends PrivateKey {

    BigNum getN();

    BigNum getD();

    BigNum getP();

    BigNum getQ();

    BigNum getExpP();

    BigNum getExpQ();

    BigNum getCoeff();

    BigNum[] getOtherMultiPrimeInfo();

    BigNum getE();

    boolean hasCRTInfo();

    boolean isMultiprime();

    public interface Ext extends RSAPrivateKey {
        BigNum[] getAuxPrimeInfo();
    }
}
