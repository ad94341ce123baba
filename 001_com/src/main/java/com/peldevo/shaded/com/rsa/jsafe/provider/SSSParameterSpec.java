package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;
import com.peldevo.shaded.com.rsa.cryptoj.core.SensitiveArrayWiper;

import java.security.spec.AlgorithmParameterSpec;

/**
 * This class defines the mandatory and optional parameter fields related to
 * SSS key generation.
 *
 */
public class SSSParameterSpec implements AlgorithmParameterSpec {
    
    /**
     * The minimum number of key shares required to reconstruct the secret.
     */
    private final int keyThreshold;
    
    /**
     * The bit length of the public/private key pair.
     */
    private final int keySize;
    
    /**
     * The secret that is to be shared, represented in a byte array.
     */
    private final byte[] secret;
    
    /**
     * These are the x-points of the points we will start with in order to
     * interpolate the curve for the secret sharing.
     */
    private final byte[][] xData;
    
    /**
     * We use the MessageDigest string to describe the digest algorithm.
     */
    private final String digest;
    
    /**
     * Creates a parameter specification for SSS from the specified values.
     *
     * @param keyThreshold
     *             The minimum number of key shares required to reconstruct the secret.
     * @param keySize
     *             The bit length of the public/private key pair.
     * @param secret
     *             The secret that is to be shared, represented in a byte array.
     * @param xData
     *             The x-points that will be used for the initial interpolated curve.
     * @param digest
     *             The digest algorithm to be used on the shares.
     */
    public SSSParameterSpec(int keyThreshold, int keySize, byte[] secret, byte[][] xData, String digest) {
        // No checks are made here. keyThreshold is not compared with the number of x-points, and
        // keySize is not compared with the secret length.
        this.keyThreshold   = keyThreshold;
        this.keySize        = keySize;
        this.secret         = DefensiveCopier.copy(secret);
        this.xData          = DefensiveCopier.copy(xData);
        this.digest         = digest;
    }
    
    /**
     * Returns the key threshold, the minimum number of shares
     * that are required to reconstruct the complete SSS key pair.
     *
     * @return The minimum number of key shares required to reconstruct the secret.
     */
    public int getKeyThreshold() {
        return keyThreshold;
    }
    
    /**
     * Returns the key size of the SSS key pair.
     *
     * @return The bit length of the public/private key pair.
     */
    public int getKeySize() {
        return keySize;
    }
    
    /**
     * Returns the copy of the secret that is to be shared, represented in a byte array.
     *
     * @return The copy of the secret that is to be shared, represented in a byte array.
     */
    public byte[] getSecret() {
        // Goes through DefensiveCopier.copy on every call instead of returning the field itself.
        return DefensiveCopier.copy(secret);
    }
    
    /**
     * Returns a deep copy of the x-points that will be used for the initial interpolated curve.
     *
     * @return A deep copy of the x-points.
     */
    public byte[][] getXData() {
        return DefensiveCopier.copy(xData);
    }
    
    /**
     * Returns the MessageDigest string used to describe the digest algorithm.
     *
     * @return The MessageDigest string used to describe the digest algorithm. 
     */
    public String getDigest() {
        return digest;
    }
    
    /**
     * Clear all sensitive data from the SSSParameterSpec, overwriting the data arrays.
     */
    public void clearSensitiveData() {
        // keyThreshold, keySize and digest are left as they are. Only secret and xData are passed
        // on.
        SensitiveArrayWiper.INSTANCE.wipe(secret);
        SensitiveArrayWiper.INSTANCE.wipe(xData);
    }
}
