/*
 * Abstract single-block transform that keeps its own key schedule. setKey builds the schedule, and
 * then encryptBlock and decryptBlock each map one block read from in at inOff to out at outOff.
 * clone is Object.clone's shallow copy, so any array a subclass keeps is shared with the copy
 * unless that subclass copies it.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.io.Serializable;

/**
 * A raw block transform with its own key schedule, as RC5 uses for each word size.
 */
public abstract class BlockCipherBase implements JCMCloneable, SensitiveData, Serializable {

    /**
     * Builds the key schedule from the key bytes.
     */
    abstract void setKey(byte[] key);

    abstract void encryptBlock(byte[] in, int inOff, byte[] out, int outOff);

    abstract void decryptBlock(byte[] in, int inOff, byte[] out, int outOff);

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Wraps the checked exception in the unchecked CryptoException so that clone need not
            // declare it.
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.", e);
        }
    }
}
