package com.peldevo.shaded.com.rsa.crypto;

/**
 * A source of seed entropy.
 */
public interface EntropySource {
    /** 
     * Generates an array of bytes of entropy.
     * @param numBytesRequested The number of bytes requested.
     * @return The generated entropy bytes.
     */
    public byte[] generateSeed(int numBytesRequested);

}  // End of interface EntropySource
