/*
 * Domain parameters that expose three BigNum values named P, Q and G.
 */
package com.peldevo.shaded.com.rsa.crypto;

public interface PQGParams extends DomainParams {
    BigNum getQ();

    BigNum getP();

    BigNum getG();
}
