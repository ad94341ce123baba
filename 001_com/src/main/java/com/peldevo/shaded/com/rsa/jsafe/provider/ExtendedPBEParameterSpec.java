package com.peldevo.shaded.com.rsa.jsafe.provider;

import javax.crypto.spec.PBEParameterSpec;

/**
 * Extension to a PBEParameterSpec object. It provides an initialization vector
 * (IV) to be used for algorithms that support an IV.
 * 
 */
public class ExtendedPBEParameterSpec extends PBEParameterSpec {

    /**
     * Package-private and shared with the caller's array, so both the caller and code in this
     * package can change it.
     */
    byte[] iv;

    /**
     * Creates a parameter set for Password-based encryption.
     * 
     * @param salt
     *                the salt.
     * @param iterationCount
     *                the iteration count.
     * @param iv
     *                the initialization vector.  The array is not copied.
     */
    public ExtendedPBEParameterSpec(byte[] salt, int iterationCount, byte[] iv) {
        // PBEParameterSpec keeps its own clone of the salt. The IV is kept by reference.
        super(salt, iterationCount);
        this.iv = iv;
    }

    /**
     * Returns the IV used in the PBE encryption.
     * 
     * @return The IV used in the PBE encryption.  The array that is returned is not a copy, so changing the values within it will change them in the spec.
     */
    public byte[] getIV() {
        return iv;
    }

}
