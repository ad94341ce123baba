package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;
import com.peldevo.shaded.com.rsa.cryptoj.core.SensitiveArrayWiper;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;

/**
 * This is an implementation of PKCS #1 V2 Parameter Specifications.
 */
public class PSSParameterSpec implements Serializable, Cloneable, AlgorithmParameterSpec {
    
    /** Salt array. */
    private byte[] salt;
    
    /** Salt length. */
    private final int saltLength;
    
    /** Trailer field. */
    private final int trailerField;
    
    /** Parameters from Java Cryptography Extensions. */
    private java.security.spec.PSSParameterSpec jceParameters;
    
    /**
     * Constructs a PSSParameterSpec.
     *
     * @param  inputSalt
     *             Salt value used in the Probabilistic Signature Scheme.
     */
    public PSSParameterSpec(byte[] inputSalt) {
        // A null salt ends in a NullPointerException no later than the next line, which reads
        // inputSalt.length.
        salt = DefensiveCopier.copy(inputSalt);
        saltLength = inputSalt.length;
        trailerField = 1;
        initJceParameters();
    }
    
    /**
     * Constructs a PSSParameterSpec.
     *
     * @param  inputSalt
     *             Salt value used in the Probabilistic Signature Scheme.
     *
     * @param  inputTrailerField
     *             The default value is <code>1</code>.
     */
    public PSSParameterSpec(byte[] inputSalt, int inputTrailerField) {
        salt = DefensiveCopier.copy(inputSalt);
        saltLength = inputSalt.length;
        // The trailer field is not range-checked here. The JCE spec built in initJceParameters
        // rejects a negative value with IllegalArgumentException, so construction fails.
        trailerField = inputTrailerField;
        initJceParameters();
    }
    
    /**
     * Constructs a PSSParameterSpec.
     *
     * @param  inputSaltLength
     *             The length of the salt in the Probabilistic Signature Scheme.
     *             Negative values are treated as <code>0</code>.
     */
    public PSSParameterSpec(int inputSaltLength) {
        // Negative lengths are stored as 0, so initJceParameters never sees a negative value from
        // this constructor.
        if (inputSaltLength < 0) {
            saltLength = 0;
        } else {
            saltLength = inputSaltLength;
        }
        // This tests the raw argument, not the clamped field. A negative length therefore leaves
        // salt null while saltLength is 0. Any positive length also leaves salt null.
        if (inputSaltLength == 0) {
            salt = new byte[0];
        }
        trailerField = 1;
        initJceParameters();
    }
    
    /**
     * Constructs a PSSParameterSpec.
     *
     * @param  inputSaltLength
     *             The length of the salt in the Probabilistic Signature Scheme.
     *             A negative value selects the JCE default salt length for the JCE parameters.
     *
     * @param  inputTrailerField
     *             The default value is <code>1</code>.
     */
    
    public PSSParameterSpec(int inputSaltLength, int inputTrailerField) {
        // Unlike the one-argument constructor, a negative length is kept as given. getSaltLength
        // returns it, and only the JCE parameters use the default instead.
        saltLength = inputSaltLength;
        if (inputSaltLength == 0) {
            salt = new byte[0];
        }
        trailerField = inputTrailerField;
        initJceParameters();
    }
    
    
    /**
     * Initialize the JCE parameters from the current PSSParamterSpec parameters.
     */
    private void initJceParameters() {
        // Use the JCE default salt length when the salt length is negative.
        final int defaultSaltLength = java.security.spec.PSSParameterSpec.DEFAULT.getSaltLength();
        // The JCE PSSParameterSpec constructor throws IllegalArgumentException on a negative salt
        // length, so a default is substituted. For example, -1 becomes 20, the salt length of
        // PSSParameterSpec.DEFAULT.
        final int usedSaltLength = (this.saltLength < 0) ? defaultSaltLength : this.saltLength;
        // Digest and MGF are always SHA-1 and MGF1/SHA-1. Only the salt length and trailer field
        // come from this object.
        jceParameters = new java.security.spec.PSSParameterSpec("SHA-1", "MGF1", 
                                                        MGF1ParameterSpec.SHA1, usedSaltLength, trailerField);
        
    }
    
    /**
     * Returns the value for the 'trailer field'.
     *
     * @return  the value for the 'trailer field'.
     */
    public int getTrailerField() {
        return trailerField;
    }
    
    /**
     * Returns the salt value.
     *
     * @return  the salt value, or null if the salt value hasn't been set.
     */
    public byte[] getSalt() {
        // Returns null when a length-only constructor was given a non-zero length.
        return DefensiveCopier.copy(salt);
    }
    
    /**
     * Returns the length of the salt.
     *
     * @return  the length of the salt.
     */
    public int getSaltLength() {
        return saltLength;
    }
    
    /**
     * Returns the parameters from Java Cryptography Extensions.
     *
     * @return  the parameters from Java Cryptography Extensions.
     */
    public java.security.spec.PSSParameterSpec getJCEParameters() {
        return jceParameters;
    }
    
    /**
     * Sets the parameters based on Java Cryptography Extensions.
     *
     * @param   param
     *              New JCE parameters.
     */
    public void setJCEParameters(java.security.spec.PSSParameterSpec param) {
        // Replaces only the JCE view. salt, saltLength and trailerField keep their values, so
        // their getters may then disagree with getJCEParameters().
        jceParameters = param;
    }
    
    /**
     * Clear sensitive members of this spec.
     */
    public void clearSensitiveData() {
        // salt is null after a length-only constructor with a non-zero length.
        SensitiveArrayWiper.INSTANCE.wipe(salt);
    }
    
    /**
     * Override the Object.clone() method so that object references are deep copied.
     *
     * @return A deep copy of this object.
     */
    @Override
    public Object clone() {
        PSSParameterSpec result;
        try {
            // The class implements Cloneable, so Object.clone() does not throw here, and the catch
            // exists only to satisfy the compiler.
            result = (PSSParameterSpec) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error("Object.clone() unexpectedly threw CloneNotSupportedException.");
        }
        // super.clone() leaves result.salt pointing at this object's array, so it is reassigned
        // here. jceParameters stays shared between the two objects.
        result.salt = DefensiveCopier.copy(salt);
        return result;
    }
}
