/*
 * One public entry point to PKCS #11 module work for the key factories and generators. It covers
 * building a module from session parameters, finding a key on a module, testing whether a module
 * is PKCS #11, building key-generation parameters that carry public and private attributes, and
 * resolving a key's encoding. Every method forwards its arguments unchanged and returns the
 * ModuleUtils result. The class therefore holds no state and needs no call order.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11Key;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11KeyAttributes;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11SessionParameterSpec;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * PKCS #11 key and module helpers for the key factories and generators; the work is done by
 * {@link ModuleUtils}.
 */
public final class PKCS11KeyUtil
{
    /**
     * Private because the class only has static helpers.
     */
    private PKCS11KeyUtil()
    {
    }

    /**
     * @see ModuleUtils#createModule(FipsContext, PKCS11SessionParameterSpec)
     */
    public static CryptoModule createModule(FipsContext context, PKCS11SessionParameterSpec spec)
    {
        // Nothing is cached here, so each call goes to ModuleUtils again.
        return ModuleUtils.createModule(context, spec);
    }

    /**
     * @see ModuleUtils#findKey(CryptoModule, KeySpec, byte[], byte[])
     */
    public static Key findKey(CryptoModule module, KeySpec keySpec, byte[] keyClass, byte[] keyType)
        throws InvalidKeySpecException
    {
        // InvalidKeySpecException thrown by ModuleUtils reaches the caller unchanged. No argument
        // is checked at this level.
        return ModuleUtils.findKey(module, keySpec, keyClass, keyType);
    }

    /**
     * @see ModuleUtils#isPKCS11Module(CryptoModule)
     */
    public static boolean isPKCS11Module(CryptoModule module)
    {
        // The answer is whatever ModuleUtils decides; this class adds no test of its own.
        return ModuleUtils.isPKCS11Module(module);
    }

    /**
     * @see ModuleUtils#keyGenParams(AlgorithmParameterSpec, PKCS11KeyAttributes, PKCS11KeyAttributes)
     */
    public static AlgorithmParameterSpec keyGenParams(AlgorithmParameterSpec spec, PKCS11KeyAttributes publicAttributes,
                                                      PKCS11KeyAttributes privateAttributes)
    {
        // The attribute objects are passed through as given, so null attributes are handled, or
        // rejected, only by ModuleUtils.
        return ModuleUtils.keyGenParams(spec, publicAttributes, privateAttributes);
    }

    /**
     * @see ModuleUtils#keyGenParamsForType(int, PKCS11KeyAttributes, PKCS11KeyAttributes)
     */
    public static AlgorithmParameterSpec keyGenParamsForType(int keyType, PKCS11KeyAttributes publicAttributes,
                                                             PKCS11KeyAttributes privateAttributes)
    {
        // Same as keyGenParams, but starts from an int key type instead of an existing parameter
        // spec.
        return ModuleUtils.keyGenParamsForType(keyType, publicAttributes, privateAttributes);
    }

    /**
     * @see ModuleUtils#resolveKeyEncoding(byte[], PKCS11Key)
     */
    public static byte[] resolveKeyEncoding(byte[] encoding, PKCS11Key key)
    {
        // Returns the ModuleUtils result directly; no copy of the array is made here.
        return ModuleUtils.resolveKeyEncoding(encoding, key);
    }
}
