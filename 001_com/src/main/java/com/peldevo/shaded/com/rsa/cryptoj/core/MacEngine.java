/*
 * Declares the MAC engine contract shared by the provider's MAC engines. The JCA MacSpi calls for
 * init, update and final are made public, so key store and certificate request code can call them
 * directly. Callers init before update and doFinal, and must init again after release.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

/**
 * Base of the provider's MAC engines, with the engine calls public, so the classes that work with
 * the engines directly (key store, certificate requests) can drive a MAC found by
 * {@link KeyFactoryFinder#findMac}. {@link #release()} frees the module objects and keys the
 * engine holds.
 */
public abstract class MacEngine extends MacSpi
{
    @Override
    public abstract void engineInit(Key key, AlgorithmParameterSpec params)
        throws InvalidKeyException, InvalidAlgorithmParameterException;

    @Override
    public abstract void engineUpdate(byte[] input, int offset, int len);

    @Override
    public abstract byte[] engineDoFinal();

    /**
     * Clears the key material and the module MAC; the engine must be initialised again before use.
     */
    public abstract void release();
}
