package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * A JCE key of this provider that holds key material of a crypto module and can wipe it.
 */
public interface SensitiveKeyData
{
    /**
     * Clears the key material held by the key.
     */
    void clearSensitiveData();
}
