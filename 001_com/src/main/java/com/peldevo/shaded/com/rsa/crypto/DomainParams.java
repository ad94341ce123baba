package com.peldevo.shaded.com.rsa.crypto;

/**
 * A cryptographic domain parameters interface.
 *
 */
public interface DomainParams extends AlgorithmParams
{

/* a marker interface */

}
