package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;

/**
 * Encapsulation of IES-Specific parameters.
 */
public interface IESParameters extends PaddingScheme {
    /**
     * Returns a size in bytes for the given size in bytes.
     * 
     * @param bytes the input size in bytes
     * @return the resulting size in bytes
     */
    public int sizeOf(int bytes);

    /**
     * Sets the algorithm parameters.
     * 
     * @param ap
     */
    public void setAlgorithmParams(AlgorithmParams ap);

}
