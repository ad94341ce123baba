/*
 * Describes a digest that takes a key alongside the input, each as an array range, and exposes its
 * algorithm name and underlying MessageDigest.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.MessageDigest;

import java.io.Serializable;

public interface KeyedDigest extends Serializable
{
    public abstract void update(byte[] input, int inOffset, int inLen, byte[] key, int keyOffset, int keyLen);

    public abstract String getAlg();

    public abstract MessageDigest getDigest();
}
