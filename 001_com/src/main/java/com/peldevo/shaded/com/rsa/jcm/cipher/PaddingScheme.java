package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

import java.io.Serializable;

/**
 * An interface which defines the operations which a padding scheme
 * would support.
 */
public interface PaddingScheme extends JCMCloneable, Serializable {
    /**
      * Exception message for an invalid padding during unpadding.
      */
    String INVALID_PADDING_MSG = "Invalid padding.";

    /**
     * Unpads the given input according to the specific padding scheme
     *
     * @param in The input from which to strip the padding
     * @param in0 The position in the input to start processing
     * @param inLen The length of the input
     * @param paddingParams Additional parameters required by the padding scheme
     *
     * @return The length of the resulting output
     *
     */
    int unpadBlock(byte[] in, int in0, int inLen, Object paddingParams) throws BadPaddingException;

    /**
     * Takes the length of the input and returns the length of the resulting
     * output, given the block size of the algorithm.
     *
     * @param inlen length of data prior to padding
     * @param blockSize The blocksize of the algorithm
     * @return The length of the padded output
     * @throws IllegalBlockSizeException If the input length cannot be padded
     */
    int paddedLength(int inlen, int blockSize) throws IllegalBlockSizeException;

    /**
     * Pads the given input according to the padding scheme
     *
     * @param in The input to pad
     * @param in0 The starting offset of the input that is getting padded.
     * @param inLen The length in bytes which need padding
     * @param params Additional parameters required by the padding scheme
     * @param rnd A random number generator if needed
     *
     * @return The number of bytes added by the padding scheme
     *
     */
    int padBlock(byte[] in, int in0, int inLen, int out, Object params, com.peldevo.shaded.com.rsa.crypto.SecureRandom rnd) throws BadPaddingException;

    /**
     * Returns the name of this scheme
     *
     * @return The name of this padding scheme
     */
    String getAlg();
}
