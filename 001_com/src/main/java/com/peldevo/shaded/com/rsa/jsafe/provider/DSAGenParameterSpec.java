package com.peldevo.shaded.com.rsa.jsafe.provider;

import java.security.spec.AlgorithmParameterSpec;

/**
 * This parameter specification class is used to specify the
 * parameters necessary when a DSA parameter set is generated. It requires 
 * the length desired for p and q.
 */
public class DSAGenParameterSpec implements AlgorithmParameterSpec {

    private final int primePLen;
    private final int primeQLen;
    private final String digestName;

    /**
     * Construct the DSA parameter generation spec.
     *
     * @param primePLen
     *            the size of generated parameter p. 
     * @param primeQLen
     *            the size of the generated parameter q.    
     * @param digestName
     *            the name of the digest.
     * @throws IllegalArgumentException
     *            if the digest name is null.
     */
    public DSAGenParameterSpec(int primePLen, int primeQLen, String digestName) {
        // Only the digest name is checked. The p and q lengths are stored with no range check and
        // no check of how they relate.
        if (digestName == null) {
            throw new IllegalArgumentException("Digest name is null");
        }
        this.primePLen = primePLen;
        this.primeQLen = primeQLen;
        this.digestName = digestName;
    }

    /**
     * Get the parameter p length.
     * 
     * @return size of the parameter p.
     */
    public int getPrimePLen() {
        return primePLen;
    }

    /**
     * Get the parameter q length.
     * 
     * @return size of the parameter q.
     */
    public int getPrimeQLen() {
        return primeQLen;
    }

    /**
     * Never null, because the constructor rejects a null name.
     */
    public String getDigestName() {
        return digestName;
    }
}
