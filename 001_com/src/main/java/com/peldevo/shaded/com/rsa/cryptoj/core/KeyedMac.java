/*
 * Adapts a module MAC to the JCA MAC engine interface. The constructor only records the
 * transformation and whether it is password based. engineInit creates the module MAC and key, and
 * it must come before any update or doFinal, which otherwise throw IllegalStateException. Each
 * init first releases the previous MAC and key, and release clears both, so an engine can be
 * re-keyed or emptied.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.MAC;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

import javax.crypto.Cipher;

/**
 * A MAC engine over a module MAC: "HMAC/digest" keyed with the secret key itself, or
 * "PBHMAC/kdf/digest" keyed from a password, whose salt and iteration count come from the
 * {@link javax.crypto.spec.PBEParameterSpec} given at init.
 */
public class KeyedMac extends MacEngine
{
    private final String transformation;
    private final FipsContext context;
    private final List<Device> devices;
    /**
     * Decided once from the PBHMAC/ prefix, which findMac gives to HmacPKCS12PBE names.
     */
    private final boolean passwordBased;

    /**
     * Null until a successful engineInit, and null again after release.
     */
    private MAC mac;
    private SecretKeyHandle keyHandle;

    /**
     * @param transformation the module's name of the MAC, such as "HMAC/SHA256" or "PBHMAC/PKCS12/SHA1"
     * @param context the FIPS 140 context
     * @param devices the devices to use, in order of preference
     */
    public KeyedMac(String transformation, FipsContext context, List<Device> devices)
    {
        this.transformation = transformation;
        this.context = context;
        this.devices = devices;
        this.passwordBased = transformation.toUpperCase().startsWith("PBHMAC/");
    }

    @Override
    public void engineInit(Key key, AlgorithmParameterSpec params)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if (key == null) {
            throw new InvalidKeyException("Key is null.");
        }
        // The old MAC and key are cleared before new ones are made, so a failed re-init leaves the
        // engine uninitialised rather than still on the old key.
        release();
        // The MAC is created on the first available module, and the plain HMAC key below is built
        // for that same module.
        CryptoModule module = ModuleRegistry.getFirstAvailableModule(context, devices);
        try {
            mac = module.newMAC(transformation);
            if (passwordBased) {
                // The given spec, which should carry the salt and iteration count, is converted
                // into module parameters, and the key is then made from the password key.
                AlgInputParams algParams = AlgParamsFactory.createAlgInputParams(Cipher.DECRYPT_MODE, params,
                    context, devices, null);
                keyHandle = SecretKeyHandle.fromPasswordKey(key, context, devices);
                mac.init(keyHandle.getKey(), algParams);
            } else {
                // Plain HMAC refuses any parameter spec. The exception is caught below, which
                // releases the MAC just created.
                if (params != null) {
                    throw new InvalidAlgorithmParameterException("HMAC takes no parameters.");
                }
                // The key's own algorithm name is passed, and the key is built on the module
                // chosen above.
                keyHandle = SecretKeyHandle.fromKeyWithAlgorithm(key, key.getAlgorithm(), context, devices, module);
                mac.init(keyHandle.getKey());
            }
        } catch (com.peldevo.shaded.com.rsa.crypto.InvalidKeyException e) {
            // Each handled failure releases the partly built MAC and key, then rethrows as the
            // matching JCA exception type.
            release();
            throw new InvalidKeyException(e.getMessage());
        } catch (com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException e) {
            release();
            throw new InvalidAlgorithmParameterException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            release();
            throw e;
        }
    }

    @Override
    protected int engineGetMacLength()
    {
        // Before init, the length is reported as 0 instead of throwing.
        return mac == null ? 0 : mac.getMacLength();
    }

    @Override
    protected void engineUpdate(byte input)
    {
        // A single byte goes through the array overload, so it gets the same initialised check.
        engineUpdate(new byte[] { input }, 0, 1);
    }

    @Override
    public void engineUpdate(byte[] input, int offset, int len)
    {
        checkInitialized();
        mac.update(input, offset, len);
    }

    @Override
    public byte[] engineDoFinal()
    {
        checkInitialized();
        // The output array is sized from the MAC length; for example, HMAC/SHA256 gives 32 bytes.
        byte[] out = new byte[mac.getMacLength()];
        mac.mac(out, 0);
        return out;
    }

    @Override
    protected void engineReset()
    {
        if (mac != null) {
            // Before init this does nothing; otherwise the reset is passed to the module MAC.
            mac.reset(null);
        }
    }

    @Override
    public void release()
    {
        // Sensitive data in the module MAC and in the key are cleared before the references are
        // dropped, after which the engine needs a new init.
        if (mac != null) {
            mac.clearSensitiveData();
            mac = null;
        }
        if (keyHandle != null) {
            keyHandle.clearKey();
            keyHandle = null;
        }
    }

    private void checkInitialized()
    {
        if (mac == null) {
            throw new IllegalStateException("MAC not initialized.");
        }
    }
}
