/*
 * Contract for a cloneable, serializable block cipher that holds sensitive data. A caller
 * initializes it with a mode, key and parameters; reInit changes parameters only; update and
 * doFinal read from and write to caller arrays at the given offsets.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.io.Serializable;

public interface SymmetricCipher
    extends JCMCloneable, SensitiveData, Serializable
{
    /**
     * Gets the block size for this cipher.
     */
    int getBlockSize();

    void init(int opmode, Key key, AlgorithmParams ap)
        throws InvalidKeyException;

    void reInit(AlgorithmParams params);

    int update(byte[] input, int inOffset, byte[] output, int outOffset);

    int doFinal(byte[] input, int inOffset, byte[] output, int outOffset);

    String getAlg();
}
