/*
 * Wraps a module-level PrivateKey together with the CryptoModule it belongs to and its algorithm
 * name. The static getInstance methods go through createKey. It walks the device list and asks
 * each device's module in turn either to create an empty key for an algorithm or to decode PKCS #8
 * bytes, and returns the first that succeeds. The held key is handed to other modules through
 * getKeyForModule, replaced by loadBerKeyData and compared through getKeyData in equals.
 * clearSensitiveData wipes it but leaves the module and algorithm, so the object can be loaded
 * again.
 */
package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.DeviceKey;
import com.peldevo.shaded.com.rsa.cryptoj.core.AlgorithmNames;
import com.peldevo.shaded.com.rsa.cryptoj.core.ArrayUtil;
import com.peldevo.shaded.com.rsa.cryptoj.core.AuditedCryptoModule;
import com.peldevo.shaded.com.rsa.cryptoj.core.Device;
import com.peldevo.shaded.com.rsa.cryptoj.core.DeviceException;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.GlobalFipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.KeyConverter;
import com.peldevo.shaded.com.rsa.cryptoj.core.KeyEncoder;
import com.peldevo.shaded.com.rsa.cryptoj.core.KeyFactory2;
import com.peldevo.shaded.com.rsa.cryptoj.core.ModuleRegistry;
import com.peldevo.shaded.com.rsa.cryptoj.core.ObjectCopier;
import com.peldevo.shaded.com.rsa.cryptoj.core.Zeroizer;

import java.util.Arrays;

/**
 * Base for private keys, the counterpart of {@link JSAFE_PublicKey}: a key is held as a
 * PrivateKey built on a crypto module. Instances are made by the static factories, from the
 * PKCS #8 (BER) encoding of a key or empty for an algorithm.
 */
public abstract class JSAFE_PrivateKey extends JSAFE_Object implements JSAFE_Key
{
    /**
     * Null once clearSensitiveData has run; getKeyForModule then returns null and delete does
     * nothing.
     */
    protected PrivateKey privateKey;
    /**
     * Fixed at construction; getDevice reads its device type, and loadBerKeyData decodes on this
     * module.
     */
    protected CryptoModule cryptoModule;
    /**
     * Compared with exact equals against the decoded key's algorithm in loadBerKeyData and against
     * the other key in equals; it is the only input to hashCode.
     */
    protected String algorithm;

    private static final long serialVersionUID = 2184437392436151432L;
    protected static final String UNSUPPORTED_FORMAT_PREFIX = "Unsupported format: ";

    protected JSAFE_PrivateKey(final CryptoModule provider, final String algorithm)
    {
        this.cryptoModule = provider;
        this.algorithm = algorithm;
    }

    /**
     * Get an instance whose data is the BER-encoded (PKCS #8) key in the given buffer.
     *
     * @param inBuf the buffer holding the BER-encoded key
     * @param inOffset the offset of the BER data in inBuf
     * @param device the device list
     * @return the key
     * @throws JSAFE_UnimplementedException when no device can hold the key
     */
    public static JSAFE_PrivateKey getInstance(final byte[] inBuf, final int inOffset, final String device)
        throws JSAFE_UnimplementedException
    {
        return createInstance(inBuf, inOffset, device, GlobalFipsContext.getCurrentContext());
    }

    /**
     * As {@link #getInstance(byte[], int, String)}, on the given FIPS context.
     */
    public static JSAFE_PrivateKey getInstance(final byte[] inBuf, final int inOffset, final String device,
        final FIPS140Context context)
        throws JSAFE_UnimplementedException
    {
        return createInstance(inBuf, inOffset, device, context.getCryptoContext());
    }

    /**
     * Get an empty key of the given algorithm.
     *
     * @param algorithm the algorithm
     * @param device the device list
     * @return the key
     * @throws JSAFE_UnimplementedException if no device supports the algorithm
     * @throws JSAFE_InvalidParameterException if the algorithm or device is missing
     */
    public static JSAFE_PrivateKey getInstance(final String algorithm, final String device)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        return createKey(algorithm, null, device, GlobalFipsContext.getCurrentContext());
    }

    /**
     * As {@link #getInstance(String, String)}, on the given FIPS context.
     */
    public static JSAFE_PrivateKey getInstance(final String algorithm, final String device,
        final FIPS140Context context)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        return createKey(algorithm, null, device, context.getCryptoContext());
    }

    private static JSAFE_PrivateKey createInstance(final byte[] inBuf, final int inOffset,
        final String device, final FipsContext context)
        throws JSAFE_UnimplementedException
    {
        // With an offset of 0 the caller's array is decoded in place; with offset 5 on a 100-byte
        // buffer the slice holds the last 95 bytes and decoding then starts at its index 0.
        byte[] bytes = inBuf;
        // As for public keys, only a positive offset is checked and sliced.
        if (inOffset > 0)
        {
            checkBuffer(inBuf, inOffset);
            bytes = ArrayUtil.slice(inBuf, inOffset, inBuf.length - inOffset);
        }
        try
        {
            // algorithm is passed as null, so createKey skips checkArguments and takes the decode
            // branch; the JSAFE_InvalidParameterException it declares is rewrapped below so this
            // path throws only JSAFE_UnimplementedException.
            return createKey(null, bytes, device, context);
        }
        catch (JSAFE_InvalidParameterException expected)
        {
            throw new JSAFE_UnimplementedException(expected);
        }
    }

    private static JSAFE_PrivateKey createKey(final String algorithm, final byte[] encodedKey,
        final String deviceName, final FipsContext context)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        // Only the empty-key path validates its arguments; on the decode path algorithm is null.
        if (encodedKey == null)
        {
            checkArguments(algorithm, deviceName);
        }

        // Devices are tried in list order; PKCS11 private keys are only reached through a
        // session, so the search ends there.
        Device[] devices = parseAlgorithms(deviceName);
        for (Device dev : devices)
        {
            if (dev.equals(Device.PKCS11))
            {
                break;
            }
            try
            {
                // A DeviceException from fetching the module, or a CryptoException from creation
                // or decoding, moves on to the next device rather than failing the call.
                AuditedCryptoModule module = ModuleRegistry.getModule(context, dev);
                // encodedKey selects the branch: null means an empty key of the named algorithm,
                // otherwise the PKCS #8 bytes are decoded from offset 0 on this module and wrapped
                // as a JSAFE key.
                if (encodedKey == null)
                {
                    return KeyFactory2.createPrivate(AlgorithmNames.normalize(algorithm), module);
                }
                return KeyFactory2.toJsafeKey(KeyEncoder.decodePrivateKey(encodedKey, 0, module), module);
            }
            catch (DeviceException de)
            {
                // Try the next device in the list.
            }
            catch (CryptoException ce)
            {
                // Try the next device in the list.
            }
        }
        // Reached when every device before the first PKCS11 entry failed, or the list starts with
        // PKCS11; on the decode path algorithm is null, so the message carries no name.
        throw new JSAFE_UnimplementedException(algorithmNotSupportedMessage
            + (algorithm == null ? "" : algorithm));
    }

    @Override
    public String getDevice()
    {
        return cryptoModule.getDeviceType();
    }

    /**
     * @return the device of this key, as a one-element list
     */
    public String[] getDeviceList()
    {
        // A fresh array on each call, built from the module's device type.
        return new String[] {getDevice()};
    }

    @Override
    public String getAlgorithm()
    {
        return algorithm;
    }

    /**
     * The format used when the key is wrapped: the algorithm name plus "PrivateKeyBER", for
     * example "RSAPrivateKeyBER". isPrivate is ignored.
     */
    @Override
    public String getKeyWrappingFormat(final boolean isPrivate)
    {
        return getAlgorithm() + "PrivateKeyBER";
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        // super.clone shares every field; only the key is replaced, through ObjectCopier, while
        // cryptoModule and algorithm remain shared with the original.
        JSAFE_PrivateKey clone = (JSAFE_PrivateKey)super.clone();
        clone.privateKey = (PrivateKey)ObjectCopier.copy(privateKey);
        return clone;
    }

    /**
     * Tests key equality through the key data in the default format.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (!(obj instanceof JSAFE_PrivateKey))
        {
            return false;
        }
        JSAFE_PrivateKey other = (JSAFE_PrivateKey)obj;
        // Differing algorithms end the test before any key data is exported.
        if (!other.getAlgorithm().equals(getAlgorithm()))
        {
            return false;
        }
        // Both keys export their data in the default format; the finally block hands both arrays
        // to overwrite whether deepEquals returns or throws.
        byte[][] kd0 = getKeyData();
        byte[][] kd1 = other.getKeyData();
        try
        {
            return Arrays.deepEquals(kd0, kd1);
        }
        finally
        {
            overwrite(kd0);
            overwrite(kd1);
        }
    }

    @Override
    public int hashCode()
    {
        // Uses the algorithm only, which equals also requires to match, so equal keys always share
        // a hash code and no key material is exported for it.
        return algorithm == null ? 0 : algorithm.hashCode();
    }

    /**
     * Clears the key: the module key is wiped and dropped.
     */
    @Override
    public void clearSensitiveData()
    {
        if (privateKey != null)
        {
            // The wiper runs before the reference is dropped; cryptoModule and algorithm stay, so
            // loadBerKeyData can fill the object again.
            Zeroizer.wiper.wipe(privateKey);
        }
        privateKey = null;
    }

    /**
     * Deletes the key from the token holding it. Only PKCS11 keys are on a token; on other
     * devices this does nothing.
     *
     * @throws SecurityException if the device reports an error
     */
    @Override
    public void delete()
        throws SecurityException
    {
        // All three must hold: a module, a device type matching PKCS11 ignoring case, and a key
        // that is a DeviceKey; any other key is left alone.
        if (cryptoModule != null && cryptoModule.getDeviceType().equalsIgnoreCase(Device.PKCS11.toString())
            && privateKey instanceof DeviceKey)
        {
            try
            {
                ((DeviceKey)privateKey).deleteKeyFromDevice();
            }
            catch (CryptoException e)
            {
                throw new SecurityException(e);
            }
        }
    }

    protected PrivateKey getPrivateKey()
    {
        return privateKey;
    }

    /**
     * The key for use on the given module: converted when the module needs its own key object,
     * else a copy of the held key.
     */
    PrivateKey getKeyForModule(final CryptoModule module)
    {
        // A cleared or never-loaded key yields null; JSAFE_Signature.signInit turns that into its
        // "Key holds no data." error.
        if (privateKey == null)
        {
            return null;
        }
        // KeyConverter returns null when it makes no conversion, and then the held key's clone()
        // is returned instead of privateKey itself.
        Key key = KeyConverter.convert(privateKey, module);
        return (PrivateKey)(key == null ? privateKey.clone() : key);
    }

    protected void checkKeyDataLength(final int expected, final byte[][] keyData)
        throws JSAFE_InvalidKeyException
    {
        // A null array and a wrong count fail the same way; the message names only the expected
        // count, for example "expected 1" from loadBerKeyData.
        if (keyData == null || keyData.length != expected)
        {
            throw new JSAFE_InvalidKeyException("Invalid key data length, expected " + expected);
        }
    }

    /**
     * Loads the key from one PKCS #8 element. The decoded algorithm must be this key's.
     */
    protected void loadBerKeyData(final byte[][] keyData)
        throws JSAFE_InvalidKeyException
    {
        try
        {
            checkKeyDataLength(1, keyData);
            // Decoding uses this key's own module and starts at offset 0 of the single element.
            PrivateKey key = KeyEncoder.decodePrivateKey(keyData[0], 0, cryptoModule);
            // The name must match exactly; if this check or the decoding fails, the old key is
            // kept, since it is wiped only after both succeed.
            if (!key.getAlg().equals(getAlgorithm()))
            {
                throw new JSAFE_InvalidKeyException("Invalid " + getAlgorithm() + " key BER.");
            }
            // Wiping comes after the checks and just before the swap, so bad input never costs the
            // object its old key and two keys are never held at once.
            clearSensitiveData();
            privateKey = key;
        }
        catch (InvalidAlgorithmParameterException expected)
        {
            throw new JSAFE_InvalidKeyException(expected.getMessage());
        }
        catch (NoSuchAlgorithmException expected)
        {
            throw new JSAFE_InvalidKeyException(expected.getMessage());
        }
    }
}
