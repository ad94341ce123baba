/*
 * Declares the single-block engine that ja drives: ja.init forwards mode, key and parameters to
 * a(int, Key, AlgorithmParams), ja.reInit forwards new parameters to reInit, and ja.getAlg puts
 * getAlg first in its name.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.io.Serializable;

/**
 * A block transform: a(mode, key, params) sets it up, b processes one block in the first
 * direction (encrypt) and a in the second (decrypt).
 */
public interface bg extends JCMCloneable, SensitiveData, Serializable {

    int getBlockSize();

    /**
     * ja passes its own opMode here, already checked to be ENCRYPT_MODE or DECRYPT_MODE.
     */
    void a(int opMode, Key key, AlgorithmParams params) throws InvalidKeyException;

    void reInit(AlgorithmParams params);

    int b(byte[] input, int inOffset, byte[] output, int outOffset);

    int a(byte[] input, int inOffset, byte[] output, int outOffset);

    String getAlg();
}
