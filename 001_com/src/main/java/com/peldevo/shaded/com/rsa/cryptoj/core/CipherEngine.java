/*
 * Re-declares the CipherSpi init and doFinal calls as public abstract, widening them from
 * protected. Code outside the engine subclasses can then call them directly, and every subclass
 * must declare them public.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;

/**
 * Base of the provider's cipher engines (the RSA ciphers and the symmetric and PBE ciphers), with
 * the engine calls public, so the classes that work with the engines directly (key store,
 * certificate requests) can drive a cipher found by {@link KeyFactoryFinder#findCipher}.
 */
public abstract class CipherEngine extends CipherSpi
{
    @Override
    public abstract void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException;

    @Override
    public abstract byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
        throws IllegalBlockSizeException, BadPaddingException;
}
