package com.peldevo.shaded.com.rsa.jsafe.provider;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

/**
 * A RSAGenParameterSpec object is an implementation of the
 * AlgorithmParameterSpec interface used to store the modulus size
 * and public exponent, which are used to generate an RSA key
 * pair.
 * You can initialize a <code>KeyPairGenerator</code> object for RSA key
 * pair generation using a <code>RSAGenParameterSpec</code> object.
 */
public class RSAGenParameterSpec implements AlgorithmParameterSpec {

    /**
     * The modulus size of the RSA key.
     */
    private final int modulusSize;

    /**
     * The public exponent of the RSA key-pair.
     */
    private final BigInteger publicExponent;

    /**
     * Constructs a RSAGenParameterSpec.
     *
     * @param modSize
     *            The size of the modulus of the generated RSA key pair.
     *
     * @param publicExp
     *            The public exponent of the generated RSA key pair
     */
    public RSAGenParameterSpec(int modSize, BigInteger publicExp) {
    	// No range or null checks are made. Any modulus size and a null exponent are stored as
    	// given.
    	modulusSize = modSize;
    	publicExponent = publicExp;    	
    }

    /**
     * Returns the value of the modulus size.
     * @return the value of the modulus size.
     */
    public int getModulusSize() {
        return modulusSize;
    }

    /**
    * Returns the value of the public exponent.
    * @return the value of the public exponent.
    */
    public BigInteger getPublicExponent() {
        // BigInteger is immutable, so returning the stored reference lets no caller change this
        // spec.
        return publicExponent;
    }
}
