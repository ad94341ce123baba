package com.peldevo.shaded.com.rsa.crypto;

import java.io.Serializable;

/**
 * This interface defines the API of a secure random number generator.
 */
public interface SecureRandom extends SensitiveData, Serializable {

    /**
     * Automatically seeds this random number generator.
     */
    void autoseed();

    /**
     * Sets additional seed material for this random number generator.
     *
     * @param seed
     *            the seed value
     */
    void setSeed(byte[] seed);

    /**
     * Generates random bytes.
     *
     * @param resultArray
     *            an array that is filled with the generated random bytes
     */
    void nextBytes(byte[] resultArray);

    /**
     * Generates random bytes.
     *
     * @param resultArray
     *            an array that receives the generated random bytes
     * @param offset
     *            the offset in the <code>resultArray</code> array at which the
     *            generated random bytes are placed
     * @param numberOfBytes
     *            the number of bytes to generate
     */
    void nextBytes(byte[] resultArray, int offset, int numberOfBytes);

    /**
     * Performs a self-test of this instance.
     *
     * @throws SecurityException
     *             if any self-test fails
     */
    void selfTest() throws SecurityException;

    /**
     * Sets the operational parameters of this generator.
     *
     * @param params
     *            the new AlgorithmParams to use
     * @throws InvalidAlgorithmParameterException
     *             if the params are not valid for this generator
     */
    void setOperationalParameters(AlgorithmParams params) throws InvalidAlgorithmParameterException;

    /**
     * Sets the AlgorithmParams of this generator.
     *
     * @param params
     *            the new AlgorithmParams to use
     * @throws InvalidAlgorithmParameterException
     *             if the params are not valid for this generator
     */
    void setAlgorithmParams(AlgorithmParams params) throws InvalidAlgorithmParameterException;

    /**
     * Creates a new instance of this random number generator.
     *
     * @return the new instance
     */
    SecureRandom newInstance();

    /**
     * Returns the cryptographic module that implements this secure random
     * number generator.
     *
     * @return the cryptographic module that implements this secure random
     *         number generator
     */
    CryptoModule getCryptoModule();

}
