/*
 * Resolves the modules of a device list and asks them for keys, KDFs and signatures. Each device
 * is turned into a module through ModuleLocator, and a device whose module fails to load counts as
 * missing. Keys are built on the first module that loads, while KDFs and signatures come from the
 * first module that also knows the algorithm. The NoSuchAlgorithmException used here is the module
 * library's own; the methods throw it without declaring it, so it is unchecked.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.KDF;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.PasswordKey;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;
import com.peldevo.shaded.com.rsa.crypto.Signature;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates module keys, KDFs and signatures for the JCE engine classes: the devices are tried in
 * order, and the first module that can do the work is used.
 */
public final class KeyFactoryUtils
{
    private KeyFactoryUtils()
    {
    }

    /**
     * @return a password key of the first available module
     * @throws NoSuchAlgorithmException if no device is available
     */
    public static PasswordKey newPasswordKey(char[] password, int offset, int length, FipsContext context,
                                             List<Device> devices)
    {
        // The password key is built on the first module that loads. An empty list, or a list with
        // no loadable module, throws.
        return firstModule(context, devices).getKeyBuilder().newPasswordKey(password, offset, length);
    }

    /**
     * @return a secret key of the given algorithm on the first available module
     * @throws NoSuchAlgorithmException if no device is available
     */
    public static SecretKey newSecretKey(String algorithm, byte[] key, int offset, int length, FipsContext context,
                                         List<Device> devices)
    {
        return firstModule(context, devices).getKeyBuilder().newSecretKey(key, offset, length, algorithm);
    }

    /**
     * Same as {@link #newSecretKey(String, byte[], int, int, FipsContext, List)}.
     */
    public static SecretKey createSecretKey(String algorithm, byte[] key, int offset, int length, FipsContext context,
                                            List<Device> devices)
    {
        // This is a plain alias, and both names give identical results.
        return newSecretKey(algorithm, key, offset, length, context, devices);
    }

    /**
     * @param moduleOut receives the module of the KDF at index 0
     * @return the KDF of the first device that has it
     * @throws NoSuchAlgorithmException if no device has the KDF
     */
    public static KDF createKdf(String algorithm, FipsContext context, List<Device> devices, CryptoModule[] moduleOut)
    {
        // Devices are tried in list order, so the preferred device comes first. A module that
        // lacks the KDF is skipped rather than reported.
        for (Device device : devices) {
            CryptoModule module = module(context, device);
            if (module == null) {
                continue;
            }
            try {
                KDF kdf = module.newKDF(algorithm);
                // The module is written only on success, so moduleOut must have at least one slot,
                // and its old content stays if every device fails.
                moduleOut[0] = module;
                return kdf;
            } catch (NoSuchAlgorithmException e) {
                // Try the next device.
            }
        }
        // Reached when the list is empty, no module loads, or no module has the algorithm. The
        // message is just the algorithm name.
        throw new NoSuchAlgorithmException(algorithm);
    }

    /**
     * @param moduleOut receives the module of the signature at index 0
     * @return the signature of the first device that has it
     * @throws NoSuchAlgorithmException if no device has the signature
     */
    public static Signature createNativeSignature(String algorithm, FipsContext context, List<Device> devices,
                                                  CryptoModule[] moduleOut)
    {
        for (Device device : devices) {
            CryptoModule module = module(context, device);
            if (module == null) {
                continue;
            }
            try {
                Signature signature = module.newSignature(algorithm);
                moduleOut[0] = module;
                return signature;
            } catch (NoSuchAlgorithmException e) {
                // Try the next device.
            }
        }
        throw new NoSuchAlgorithmException(algorithm);
    }

    /**
     * @param module a module
     * @return a list holding the device of the module
     * @throws IllegalArgumentException if the module's device type is not a known device
     */
    public static List<Device> toProviderList(CryptoModule module)
    {
        // The list always has exactly one entry, the device named by the module's device type,
        // which lets a module be passed where a device list is expected.
        List<Device> devices = new ArrayList<Device>(1);
        try {
            // A device type that Device.parse does not know surfaces as an unchecked
            // IllegalArgumentException carrying the parse message.
            devices.add(Device.parse(module.getDeviceType()));
        } catch (InvalidDeviceException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return devices;
    }

    private static CryptoModule firstModule(FipsContext context, List<Device> devices)
    {
        for (Device device : devices) {
            CryptoModule module = module(context, device);
            if (module != null) {
                return module;
            }
        }
        // Reached only when no device in the list yields a module.
        throw new NoSuchAlgorithmException("No module available.");
    }

    private static CryptoModule module(FipsContext context, Device device)
    {
        try {
            return ModuleLocator.getModule(context, device);
        } catch (CryptoModuleException e) {
            // A module that fails to load is treated as absent, so the loops above move on to the
            // next device instead of failing.
            return null;
        }
    }
}
