package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.cryptoj.core.BigIntegerConverter;

import java.security.spec.AlgorithmParameterSpec;

/**
 * This class is used to specify the parameters needed for the BPS mode of operation.  
 * 
 */
public class BPSParameterSpec implements AlgorithmParameterSpec {
    
    private final int cardinality;
    private final byte[] tweak;

    /**
     * Construct a parameter spec with the specified cardinality and tweak value.
     * 
     * @param cardinality
     *            - the cardinality of the message space to encrypt.
     * @param tweakValue
     *            - the tweak value.
     * @throws IllegalArgumentException
     *             if either cardinality or tweak are invalid input.  The cardinality must be greater than
     *             or equal to 2.  The allowable length of the tweak value is 8 bytes.
     */
    public BPSParameterSpec(int cardinality, byte[] tweakValue) throws IllegalArgumentException {
        // Validation runs before the clone, so a null tweak gives IllegalArgumentException instead
        // of NullPointerException.
        validate(cardinality, tweakValue);
        this.cardinality = cardinality;
        // Cloned so later changes to the caller's array do not alter the spec.
        this.tweak = tweakValue.clone();
    }
    
    private void validate(int cardinality, byte[] tweak) throws IllegalArgumentException {
        if (cardinality < 2 || tweak == null || tweak.length != 8) {
           throw new IllegalArgumentException("Illegal input for cardinality or tweak.");
        }
    }

    //convert bigendian int and byte array into iv.
    public byte[] convertToIV() {
        // The layout is a 4-byte big-endian cardinality followed by the 8-byte tweak, 12 bytes in
        // all. For example, cardinality 10 gives 00 00 00 0A and then the tweak.
        byte[] iv = new byte[4 + tweak.length];
        BigIntegerConverter.writeBigEndian(cardinality, iv, 0);
        System.arraycopy(tweak, 0, iv, 4, tweak.length);
        return iv;
    }

    /**
     * Get tweak value.
     * 
     * @return tweak value
     */
    public byte[] getTweak() {
        return tweak.clone();
    }

    /**
     * Get the cardinality of the message space to encrypt.
     * 
     * @return cardinality - the message space.
     */
    public int getCardinality() {
        return cardinality;
    }
}
