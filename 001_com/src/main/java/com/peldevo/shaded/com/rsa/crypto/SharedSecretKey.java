/*
 * Secret key that also returns an AlgorithmParams from getSharedParams.
 */
package com.peldevo.shaded.com.rsa.crypto;

public interface SharedSecretKey extends SecretKey {
    AlgorithmParams getSharedParams();
}
