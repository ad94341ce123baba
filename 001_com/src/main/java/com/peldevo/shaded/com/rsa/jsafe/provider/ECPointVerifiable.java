package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.cryptoj.core.ObjectCopier;

import java.security.spec.ECPoint;

/**
 * Holds a point on an elliptic curve together with the optional seed and digest
 * algorithm used to generate it.
 */
public class ECPointVerifiable {
    private final byte[] seed;
    private final String digest;
    private final ECPoint point;

    /**
     * Constructor. If a seed is provided, a digest must be specified.
     * @param point
     *              the ECPoint
     * @param seed
     *              seed used to generate the ECPoint
     * @param digest
     *              digest used to generate the ECPoint if a seed was provided                        
     * @throws IllegalArgumentException if point is null.
     * @throws IllegalArgumentException if a seed is provided, but a digest is not provided
     */
    public ECPointVerifiable(ECPoint point, byte[] seed, String digest) {
        
        // This guarantees a non-null point, which ECExtendedParameterSpec passes on to
        // ECParameterSpec as the generator.
        if (point == null) {
            throw new IllegalArgumentException("Point cannot be null.");
        }
        
        // A digest without a seed is accepted; only a seed that lacks its digest is rejected.
        if (seed != null && digest == null) {
            throw new IllegalArgumentException("Generator digest must be specified if generator seed is specified.");
        }    
        this.point = point;
        this.seed = ObjectCopier.copyOf(seed);
        this.digest = digest;
    }
    
    /**
     * Return the {@link java.security.spec.ECPoint}. 
     * @return the point
     */
    public ECPoint getPoint() {
        return point;
    }
    
    /**
     * Return the seed used to generate the point. 
     * @return byte array containing the seed used to generate the point 
     */
    public byte[] getSeed() {
        return ObjectCopier.copyOf(seed);
    }
    
    /**
     * Get digest used to generate the point.
     * @return digest algorithm used to generate the point
     */
    public String getDigest() {
        return digest;
    }
}
