/*
 * Finds module objects for the JCE engines by walking the device list in order. A device whose
 * module cannot be located is skipped, and a module lacking the algorithm passes the search to the
 * next device. The module's NoSuchAlgorithmException is unchecked, as the undeclared throws show,
 * and it escapes only when every device fails.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.Cipher;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.KeyAgreement;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.SymmCipher;

import java.util.List;

/**
 * Creates module objects for the JCE engine classes: the devices are tried in order, and the
 * first module that has the algorithm is used. The chosen module is handed back through a
 * one-element array.
 */
public final class CipherFactory
{
    private CipherFactory()
    {
    }

    /**
     * @param transformation the cipher transformation
     * @param context the FIPS 140 context
     * @param devices the devices, in order of preference
     * @param moduleOut receives the module of the cipher at index 0
     * @return the cipher
     * @throws NoSuchAlgorithmException if no device has the cipher
     */
    public static SymmCipher createCipher(String transformation, FipsContext context, List<Device> devices,
                                          CryptoModule[] moduleOut)
    {
        // For example, with devices [A, B], where A's module lacks the transformation, the cipher
        // comes from B and moduleOut[0] is B's module. An empty list throws at once.
        for (Device device : devices) {
            CryptoModule module = module(context, device);
            if (module == null) {
                continue;
            }
            try {
                SymmCipher cipher = module.newSymmetricCipher(transformation);
                // moduleOut must have at least one slot. It is written only on success, so after a
                // failure it keeps whatever it held before.
                moduleOut[0] = module;
                return cipher;
            } catch (NoSuchAlgorithmException e) {
                // Try the next device.
            }
        }
        // Only the name is reported. The reason each device failed is not kept.
        throw new NoSuchAlgorithmException(transformation);
    }

    /**
     * @param transformation the cipher transformation
     * @param context the FIPS 140 context
     * @param devices the devices, in order of preference
     * @param moduleOut receives the module of the cipher at index 0
     * @return the cipher
     * @throws NoSuchAlgorithmException if no device has the cipher
     */
    public static Cipher newAsymmetricCipher(String transformation, FipsContext context, List<Device> devices,
                                             CryptoModule[] moduleOut)
    {
        for (Device device : devices) {
            CryptoModule module = module(context, device);
            if (module == null) {
                continue;
            }
            try {
                Cipher cipher = module.newAsymmetricCipher(transformation);
                moduleOut[0] = module;
                return cipher;
            } catch (NoSuchAlgorithmException e) {
                // Try the next device.
            }
        }
        throw new NoSuchAlgorithmException(transformation);
    }

    /**
     * @param algorithm the key agreement algorithm
     * @param context the FIPS 140 context
     * @param devices the devices, in order of preference
     * @param moduleOut receives the module of the key agreement at index 0
     * @return the key agreement
     * @throws NoSuchAlgorithmException if no device has the algorithm
     */
    public static KeyAgreement newKeyAgreement(String algorithm, FipsContext context, List<Device> devices,
                                               CryptoModule[] moduleOut)
    {
        for (Device device : devices) {
            CryptoModule module = module(context, device);
            if (module == null) {
                continue;
            }
            try {
                KeyAgreement agreement = module.newKeyAgreement(algorithm);
                moduleOut[0] = module;
                return agreement;
            } catch (NoSuchAlgorithmException e) {
                // Try the next device.
            }
        }
        throw new NoSuchAlgorithmException(algorithm);
    }

    /**
     * @param context the FIPS 140 context
     * @param devices the devices, in order of preference
     * @return new, empty parameters of the first available module
     * @throws NoSuchAlgorithmException if no device is available
     */
    public static AlgInputParams createParams(FipsContext context, List<Device> devices)
    {
        // Takes the first module that resolves, without checking any algorithm, so the parameters
        // belong to that module.
        for (Device device : devices) {
            CryptoModule module = module(context, device);
            if (module != null) {
                return module.newAlgInputParams();
            }
        }
        throw new NoSuchAlgorithmException("No module available.");
    }

    /**
     * A CryptoModuleException is turned into null, so an unusable device is skipped in every
     * search instead of ending it.
     */
    private static CryptoModule module(FipsContext context, Device device)
    {
        try {
            return ModuleLocator.getModule(context, device);
        } catch (CryptoModuleException e) {
            return null;
        }
    }
}
