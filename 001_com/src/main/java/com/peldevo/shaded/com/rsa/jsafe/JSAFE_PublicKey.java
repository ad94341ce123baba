package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.DomainParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.DeviceKey;
import com.peldevo.shaded.com.rsa.cryptoj.core.DeviceException;
import com.peldevo.shaded.com.rsa.cryptoj.core.KeyEncoder;
import com.peldevo.shaded.com.rsa.cryptoj.core.KeyBuilder2;
import com.peldevo.shaded.com.rsa.cryptoj.core.Device;
import com.peldevo.shaded.com.rsa.cryptoj.core.GlobalFipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.AuditedCryptoModule;
import com.peldevo.shaded.com.rsa.cryptoj.core.ModuleRegistry;
import com.peldevo.shaded.com.rsa.cryptoj.core.ObjectCopier;
import com.peldevo.shaded.com.rsa.cryptoj.core.Zeroizer;
import com.peldevo.shaded.com.rsa.cryptoj.core.KeyConverter;
import com.peldevo.shaded.com.rsa.cryptoj.core.ArrayUtil;
import com.peldevo.shaded.com.rsa.cryptoj.core.AlgorithmNames;
import com.peldevo.shaded.com.rsa.cryptoj.core.KeyFactory2;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Base for public keys. A key is held as a PublicKey built on a crypto module, or, for PKCS11, as
 * a handle and token that stay unbound until a session is supplied.
 */
public abstract class JSAFE_PublicKey extends JSAFE_Object implements JSAFE_Key
{
    protected PublicKey publicKey;
    protected CryptoModule cryptoModule;
    protected String algorithm;

    protected byte[] keyHandle;
    protected String deviceType;
    protected byte[] keyToken;

    protected boolean dataCached;
    protected byte[] cachedKeyData;
    private FipsContext moduleContext;
    private static final long serialVersionUID = -3275111075367779522L;
    protected static final String UNSUPPORTED_FORMAT_PREFIX = "Unsupported format: ";

    private static final int formatVersion = 1;

    protected JSAFE_PublicKey(final CryptoModule provider, final String algorithm)
    {
        this.cryptoModule = provider;
        this.algorithm = algorithm;
    }

    /**
     * Get an instance whose data is the BER-encoded key in the given buffer.
     *
     * @param inBuf the ByteArrary containing the BER-encoded key.
     * @param inOffset the offset of the BER data in buf.
     * @param device the device
     * @return a JSAFE_PublicKey instance.
     * @throws JSAFE_InvalidParameterException when an invalid parameter is encountered.
     * @throws JSAFE_UnimplementedException when no devices support this functionality.
     */
    public static JSAFE_PublicKey getInstance(final byte[] inBuf, final int inOffset, final String device)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        return createInstance(inBuf, inOffset, device, GlobalFipsContext.getCurrentContext());
    }

    /**
     * Get an instance whose data is the BER-encoded key in the given buffer.
     *
     * @param inBuf the ByteArrary containing the BER-encoded key.
     * @param inOffset the offset of the BER data in buf.
     * @param device the device
     * @param context the FIPS context
     * @return a JSAFE_PublicKey instance.
     * @throws JSAFE_InvalidParameterException when an invalid parameter is encountered.
     * @throws JSAFE_UnimplementedException when no devices support this functionality.
     */
    public static JSAFE_PublicKey getInstance(final byte[] inBuf, final int inOffset, final String device,
        final FIPS140Context context)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        JSAFE_PublicKey result =
            createInstance(inBuf, inOffset, device, context.getCryptoContext());
        return result;
    }

    /**
     * returns the offset into buf that begins the next BER-encoded key in a possibly larger buffer of BER-encoded keys.
     *
     * @param buf bytes
     * @param offset bytes starting here
     * @return offset
     * @throws JSAFE_UnimplementedException if buf does not contain valid BER-encoding.
     */
    public static int getNextBEROffset(final byte[] buf, final int offset)
        throws JSAFE_UnimplementedException
    {
        try
        {
            // The total length covers the whole element, so an element of 20 bytes at offset 5
            // puts the next one at 25. Unreadable BER is reported as unimplemented.
            final int totalLength = KeyEncoder.berLength(buf, offset, null, null, null);
            return (offset + totalLength);
        }
        catch (InvalidAlgorithmParameterException e)
        {
            throw new JSAFE_UnimplementedException("Could not read BER data.");
        }
    }

    /**
     * Get an instance with a specific algorithm.
     *
     * @param algorithm the algorithm
     * @param device the device
     * @return the instance
     * @throws JSAFE_InvalidParameterException if algorithm or device is incorrect
     * @throws JSAFE_UnimplementedException if Device can not be found.
     */
    public static JSAFE_PublicKey getInstance(final String algorithm, final String device)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        return createKey(algorithm, null, device, GlobalFipsContext.getCurrentContext(), null, null);
    }

    /**
     * Get an instance with a specific algorithm.
     *
     * @param algorithm the algorithm
     * @param device the device
     * @param context the FIPS context
     * @return the instance
     * @throws JSAFE_InvalidParameterException if algorithm or device is incorrect
     * @throws JSAFE_UnimplementedException if Device can not be found.
     */
    public static JSAFE_PublicKey getInstance(final String algorithm, final String device,
        final FIPS140Context context)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        JSAFE_PublicKey result =
            createKey(algorithm, null, device, context.getCryptoContext(), null, null);
        return result;
    }

    //Combined Constructors
    private static JSAFE_PublicKey createKey(final String algorithm,
        final byte[] deviceGeneratedKey, final String deviceName, final FipsContext context,
        final JSAFE_Session[] sessions, JSAFE_PublicKey key)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        // The BER path passes a null algorithm, so argument checking is done only when no encoded
        // key is given.
        if (deviceGeneratedKey == null)
        {
            checkArguments(algorithm, deviceName);
        }

        /*
         * PKCS11 keys are bound to a session once one is given
         */
        try
        {
            // PKCS11 keys are handled apart from the device list. A PKCS11 key can exist without a
            // crypto module and is bound to a session later by initialize. If PKCS11 has no such
            // algorithm or raises a device error, control falls through to the device loop below.
            if (deviceName.equalsIgnoreCase(Device.PKCS11.toString()))
            {
                if (key == null)
                {
                    // Placeholder key with no module. Context, handle and device type are stored
                    // so that a later initialize call can rerun this method with the same
                    // arguments and this instance.
                    key = KeyFactory2.create(algorithm, null);
                    key.moduleContext = context;
                    key.algorithm = algorithm;
                    key.keyHandle = deviceGeneratedKey;
                    key.deviceType = Device.PKCS11.toString();
                }

                // With no sessions the key stays unbound: cryptoModule stays null and getDevice
                // reports the stored device type.
                if (sessions == null)
                {
                    return key;
                }

                // Exactly one session binds the key to that session's module. An empty array or
                // more than one session is rejected as unsupported.
                if (sessions != null && sessions.length == 1)
                {
                    key.cryptoModule = sessions[0].getCryptoModule();
                    if (key.keyToken != null)
                    {
                        try
                        {
                            // A stored token is loaded again through the two-element "KeyToken"
                            // format, with an empty first element, so the key data belongs to the
                            // newly bound module.
                            key.setKeyData("KeyToken", new byte[][] {
                                new byte[0], key.keyToken});
                        }
                        catch (JSAFE_InvalidKeyException e)
                        {
                            throw new JSAFE_InvalidParameterException(e);
                        }
                    }
                    return key;
                }
                else
                {
                    throw new JSAFE_UnimplementedException("Algorithm not supported on any devices: "
                        + algorithm);
                }
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            /*
             * If PKCS11 doesn't have this algorithm
             * fall through to the next code block
             */
        }
        catch (DeviceException de)
        {
            /*
             * If this fails on PKCS11
             * fall through to the other devices
             */
        }

        /*
         * Try the listed devices in order
         */

        Device[] devices = parseAlgorithms(deviceName);
        String normalizedAlgorithm = AlgorithmNames.normalize(algorithm);

        for (Device dev : devices)
        {
            // Reaching PKCS11 in the list means the PKCS11 attempt above has already failed.
            // Search stops here instead of trying the devices listed after it.
            if (dev.equals(Device.PKCS11))
            {
                /*
                 * PKCS11 failed with this algorithm
                 * PKCS11 can't be used with the other devices
                 */
                throw new JSAFE_UnimplementedException("Algorithm not supported on any devices: "
                    + algorithm);
            }

            try
            {
                AuditedCryptoModule module = ModuleRegistry.getModule(context, dev);

                // No encoded bytes means an empty key of the normalized algorithm. Otherwise the
                // bytes are BER-decoded on this module and the decoded key decides the algorithm.
                if (deviceGeneratedKey == null)
                {
                    return KeyFactory2.create(normalizedAlgorithm, module);
                }
                else
                {
                    return KeyFactory2.create(KeyEncoder.decode(
                        deviceGeneratedKey, 0, module), module);
                }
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

        /*
         * None of the devices we know about access this
         * algorithm with this key data in this format
         */
        throw new JSAFE_UnimplementedException("Algorithm not supported on any devices");
    }

    /**
     * Builds a key from BER bytes. Any invalid parameter from createKey reaches the caller as
     * JSAFE_UnimplementedException.
     */
    private static JSAFE_PublicKey createInstance(final byte[] inBuf, final int inOffset,
        final String transformation, final FipsContext context)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        byte[] bytes = inBuf;

        // Only a positive offset is checked and sliced. For example, a 100-byte buffer at offset
        // 10 gives the 90 bytes from index 10. Offset zero or less passes the buffer whole.
        if (inOffset > 0)
        {
            checkBuffer(inBuf, inOffset);
            bytes = ArrayUtil.slice(inBuf, inOffset, inBuf.length - inOffset);
        }

        try
        {
            return createKey(null, bytes, transformation, context, null, null);
        }
        catch (JSAFE_InvalidParameterException expected)
        {
            throw new JSAFE_UnimplementedException(expected);
        }
    }

    /**
     * Does anything only while unbound (cryptoModule null). Passing this makes createKey bind this
     * instance instead of building a new one. Both failure kinds surface as
     * JSAFE_InvalidKeyException.
     */
    void initialize(final JSAFE_Session[] sessions)
        throws JSAFE_InvalidKeyException
    {
        if (cryptoModule == null)
        {
            try
            {
                createKey(algorithm, keyHandle, deviceType, moduleContext, sessions, this);
            }
            catch (JSAFE_UnimplementedException e)
            {
                throw new JSAFE_InvalidKeyException(e);
            }
            catch (JSAFE_InvalidParameterException e)
            {
                throw new JSAFE_InvalidKeyException(e);
            }
        }
    }

    /**
     * Get an instance on the given session
     *
     * @param algorithm the algorithm
     * @param session the session
     * @return the instance
     * @throws JSAFE_InvalidParameterException if algorithm or device is incorrect
     * @throws JSAFE_UnimplementedException if Device can not be found.
     */
    public static JSAFE_PublicKey getInstance(final String algorithm,
        final JSAFE_Session session)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        return createOnSession(algorithm, session);
    }

    private static JSAFE_PublicKey createOnSession(final String algorithm,
        final JSAFE_Session session)
        throws JSAFE_UnimplementedException
    {
        // A null algorithm or null session is reported as unsupported. Lookup failures are also
        // reported as unsupported, so callers see a single exception type.
        if (algorithm == null)
        {
            throw new JSAFE_UnimplementedException("Cannot instantiate: no transformation given.");
        }

        try
        {
            if (session == null)
            {
                throw new JSAFE_UnimplementedException("Algorithm not supported on any devices: "
                    + algorithm);
            }
            CryptoModule cryptoModule = session.getCryptoModule();
            String normalizedAlgorithm = AlgorithmNames.normalize(algorithm);
            return KeyFactory2.create(normalizedAlgorithm, cryptoModule);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new JSAFE_UnimplementedException("Algorithm not supported on any devices: "
                + algorithm);
        }
        catch (DeviceException de)
        {
            throw new JSAFE_UnimplementedException("Algorithm not supported on any devices: "
                + algorithm);
        }
    }

    /**
     * Return the device that this provider is using.
     *
     * @return the device that this provider is using.
     */
    @Override
    public String getDevice()
    {
        String s;
        // The bound module's device wins. The stored type covers a PKCS11 key not yet bound to a
        // session.
        if (cryptoModule != null)
        {
            s = cryptoModule.getDeviceType();
        }
        else
        {
            s = deviceType;
        }
        return s;
    }

    /**
     * Check whether a public key is self-consistent.
     *
     * @return true if self-consistent false if not self consistent.
     */
    public boolean isValidPublicKey()
    {
        return isValidPublicKey(null);
    }

    /**
     * Check whether a public key is self-consistent.
     *
     * @param fops A secure random number generator.
     * @return true if self-consistent false if not self consistent.
     */
    public boolean isValidPublicKey(final SecureRandom fops)
    {
        // A key with no data, including one after clearSensitiveData, is reported invalid rather
        // than throwing.
        if (publicKey == null)
        {
            return false;
        }
        return publicKey.isValid(SecureRandomAdaptor.getCryptoRandom(fops));
    }

    /**
     * Get the list of devices of this key, which holds only the current device.
     *
     * @return an array of devices supporting this key.
     */
    public String[] getDeviceList()
    {
        // Always a single element holding the current device.
        String s[] = new String[1];

        Arrays.fill(s, getDevice());

        return s;
    }

    /**
     * Get the algorithm this provider is implementing.
     *
     * @return the algorithm
     */
    @Override
    public String getAlgorithm()
    {
        return algorithm;
    }

    /**
     * Clone this JSAFE_PublicKey.
     *
     * @return the cloned object
     * @throws CloneNotSupportedException if clone is not supported
     */
    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        // super.clone copies fields shallowly, so the key and the cached bytes are replaced
        // through ObjectCopier instead of keeping the original's references.
        JSAFE_PublicKey clone = (JSAFE_PublicKey)super.clone();
        clone.publicKey = (PublicKey)ObjectCopier.copy(publicKey);
        clone.cachedKeyData = ObjectCopier.copy(cachedKeyData);
        return clone;
    }

    /**
     * Returns the key wrapping format corresponding to the algorithm.
     *
     * @param isPrivate private or public
     * @return The key format used for key wrapping.
     */
    @Override
    public String getKeyWrappingFormat(final boolean isPrivate)
    {
        // isPrivate is ignored. The format is the algorithm name plus "PublicKeyBER", for example
        // "RSAPublicKeyBER".
        return getAlgorithm() + "PublicKeyBER";
    }

    /**
     * Tests key equality.
     *
     * @param obj The key to compare to.
     * @return true if the two keys are equal.
     */
    public boolean dataEquals(final Object obj)
    {
        if (!(obj instanceof JSAFE_PublicKey))
        {
            return false;
        }

        if (!((JSAFE_PublicKey)obj).getAlgorithm().equals(this.getAlgorithm()))
        {
            return false;
        }

        // Cached bytes are compared only when both keys hold a cache. Otherwise the default-format
        // key data is compared element by element, and any difference in count or content makes
        // the keys unequal.
        if (dataCached && ((JSAFE_PublicKey)obj).dataCached)
        {
            byte[] db0 = cachedKeyData;
            byte[] db1 = ((JSAFE_PublicKey)obj).cachedKeyData;
            return Arrays.equals(db0, db1);
        }
        else
        {
            byte[][] kd0 = getKeyData();
            byte[][] kd1 = ((JSAFE_PublicKey)obj).getKeyData();

            if (kd0.length != kd1.length)
            {
                return false;
            }
            for (int i = 0; i < kd1.length; i++)
            {
                if (!Arrays.equals(kd1[i], kd0[i]))
                {
                    return false;
                }
            }
        }
        return true;
    }

    protected void setCachedKeyData(final byte[] keyData)
    {
        dataCached = true;
        // The array is cloned on the way in and on the way out, so neither the caller's array nor
        // later changes to a returned copy alter the cache.
        cachedKeyData = (byte[])keyData.clone();
    }

    protected byte[] getCachedKeyData()
    {
        return (byte[])cachedKeyData.clone();
    }

    /**
     * Tests object equality.
     *
     * @param obj The object to compare to.
     * @return true if the objects are equal.
     */
    @Override
    public boolean equals(final Object obj)
    {
        return dataEquals(obj);
    }

    @Override
    public int hashCode()
    {
        try
        {
            // Hash is the CRC32 of the first element of the BER form. Keys whose BER format is
            // unavailable all hash to -1.
            CRC32 checksum = new CRC32();
            checksum.update(getKeyData(algorithm + "PublicKeyBER")[0]);
            return (int)checksum.getValue();
        }
        catch (JSAFE_UnimplementedException e)
        {
            return -1;
        }
    }

    protected void clearCachedKey()
    {
        // The flag is reset before wiping, so dataEquals stops using the wiped bytes and falls
        // back to getKeyData.
        dataCached = false;
        Zeroizer.wiper.wipe(cachedKeyData);
    }

    // expected methods to be implemented in concrete classes

    /**
     * Extract the key data from the object.
     *
     * @return the key data
     */
    @Override
    public abstract byte[][] getKeyData();

    /**
     * Extract the key data from the object in a particular format.
     *
     * @param format the format
     * @return the key data
     * @throws JSAFE_UnimplementedException thrown on unavailable format getting.
     */
    @Override
    public abstract byte[][] getKeyData(String format)
        throws JSAFE_UnimplementedException;

    /**
     * Retrieves the maximum allowable key length in bits.
     *
     * @return The maximum key length in bits.
     */
    @Override
    public abstract int getMaximumKeyLength();

    /**
     * Retrieves the minimum allowable key length in bits.
     *
     * @return The minimum key length in bits.
     */
    @Override
    public abstract int getMinimumKeyLength();

    /**
     * Return a list of supported formats for getting key data.
     *
     * @return a list of supported formats.
     */
    @Override
    public abstract String[] getSupportedGetFormats();

    /**
     * Return a list of supported formats for setting key data.
     *
     * @return a list of supported formats.
     */
    @Override
    public abstract String[] getSupportedSetFormats();

    /**
     * Set the key data in the object using the given format.
     *
     * @param format the format of the data
     * @param keyData the key data
     * @throws JSAFE_InvalidKeyException thrown on loading key data failure.
     * @throws JSAFE_UnimplementedException thrown on unavailable format setting.
     */
    @Override
    public abstract void setKeyData(String format, byte[][] keyData)
        throws JSAFE_InvalidKeyException, JSAFE_UnimplementedException;

    /**
     * Set the key data in the object in the default binary format.
     *
     * @param keyData the raw key data
     * @throws JSAFE_InvalidKeyException thrown on loading key data failure.
     */
    @Override
    public abstract void setKeyData(byte[][] keyData)
        throws JSAFE_InvalidKeyException;

    /**
     * Clears any sensitive data contained in the JSAFE_PublicKey object.
     */
    @Override
    public void clearSensitiveData()
    {
        // The cache is wiped, then the key, then the reference is dropped. Afterwards
        // isValidPublicKey returns false and getKeyForModule returns null.
        clearCachedKey();
        if (publicKey != null)
        {
            Zeroizer.wiper.wipe(publicKey);
        }
        publicKey = null;
    }

    // Protected utility functions

    protected abstract boolean isKeyComplete();

    protected abstract DomainParams getDomainParams();

    protected abstract byte[] getEncodedKey();

    protected PublicKey getPublicKey()
    {
        return publicKey;
    }

    PublicKey getKeyForModule(final CryptoModule cryptoModule)
    {
        if (publicKey == null)
        {
            return null;
        }
        // The key is converted for the target module when possible. If no conversion is returned,
        // the caller gets a clone rather than the held key object.
        Key key = KeyConverter.convert(publicKey, cryptoModule);
        return (PublicKey)(key == null ? publicKey.clone() : key);
    }

    protected void checkKeyDataLength(final int expected, final byte[][] keyData)
        throws JSAFE_InvalidKeyException
    {
        // Null key data and a wrong element count are rejected alike.
        if (keyData == null || keyData.length != expected)
        {
            throw new JSAFE_InvalidKeyException("Invalid key data length, expected " + expected);
        }
    }

    protected void loadKeyData(final byte[][] keyData)
        throws JSAFE_InvalidKeyException
    {
        try
        {
            // The cache is cleared before building so stale bytes cannot outlive the key they
            // described. On failure the cache is already cleared but publicKey keeps its old
            // value.
            clearCachedKey();
            publicKey = KeyBuilder2.build(getAlgorithm(), keyData, cryptoModule);
        }
        catch (InvalidAlgorithmParameterException expected)
        {
            throw new JSAFE_InvalidKeyException("Couldn't create key with given data.");
        }
    }

    protected void loadBerKeyData(final byte[][] keyData)
        throws JSAFE_InvalidKeyException
    {
        try
        {
            // The element count is checked before the cache is cleared, so a wrong count leaves
            // the cache intact.
            checkKeyDataLength(1, keyData);
            clearCachedKey();
            PublicKey key = KeyEncoder.decode(keyData[0], 0, cryptoModule);
            // The decoded algorithm must match this object's algorithm. On mismatch publicKey is
            // left unchanged.
            if (!key.getAlg().equals(getAlgorithm()))
            {
                throw new JSAFE_InvalidKeyException("Invalid " + getAlgorithm() +
                    " key BER.");
            }
            publicKey = key;
        }
        catch (InvalidAlgorithmParameterException expected)
        {
            throw new JSAFE_InvalidKeyException(expected.getMessage());
        }
    }

    /**
     * Deletes the key from the token associated with this key.
     *
     * @throws SecurityException if some device specific error occurs.
     */
    @Override
    public void delete()
        throws SecurityException
    {
        // Only PKCS11 keys are removed from the device; on other devices this does nothing. A
        // PKCS11 key is expected to be a DeviceKey, and device errors are rethrown as
        // SecurityException.
        if (cryptoModule.getDeviceType().equalsIgnoreCase(Device.PKCS11.toString()))
        {
            DeviceKey key = (DeviceKey)publicKey;

            try
            {
                key.deleteKeyFromDevice();
            }
            catch (CryptoException e)
            {
                throw new SecurityException(e);
            }
        }
    }
}
