/*
 * A block-cipher engine contract: a SymmetricCipher that also accepts algorithm parameters through
 * setAlgorithmParams.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;

/**
 * A block cipher engine. update decrypts one block and doFinal encrypts one block.
 */
public interface BlockCipher extends SymmetricCipher {

    void setAlgorithmParams(AlgorithmParams params);
}
