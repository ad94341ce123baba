package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.io.Serializable;

/**
 * Wraps and unwraps key bytes. Implementations hold key material, which clearSensitiveData wipes.
 */
public interface KeyWrapper extends JCMCloneable, SensitiveData, Serializable {
    /**
     * Initialize a provider for wrapping/unwrapping a key.
     * 
     * @param mode
     *            - the operation mode; 1 selects wrapping.
     * @param key
     *            - the key to use for wrapping or unwrapping a key.
     * @throws InvalidKeyException
     *             - if the key cannot be used.
     */
    public void init(int mode, Key key) throws InvalidKeyException;

    /**
     * Returns the number of bytes written to output at o_offset. Size output using getOutputSize.
     */
    public int unwrap(byte[] data, int from, byte[] output, int o_offset);

    public int wrap(byte[] data, int from, byte[] output, int o_offset);

    public int getBlockSize();

    /**
     * Returns the name of the algorithm used by this KeyWrapper.
     * 
     * @return the algorithm name
     */
    public String getAlg();
    
    /**
     * Returns the number of bytes needed to hold the operation output
     * for the given input length.
     * 
     * @param inputLength
     *            - length of input, in bytes.
     * @return the length of the operation output.
     */
    int getOutputSize(int inputLength);
}
