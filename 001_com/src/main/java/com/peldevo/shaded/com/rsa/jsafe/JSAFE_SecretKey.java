/*
 * Holds one module SecretKey for a named symmetric or MAC algorithm and keeps its length within
 * per-algorithm bounds. getInstance asks each listed device's module, through SecretKeyCreator, to
 * create the empty key. setSecretKeyData and setKeyData load bytes through the module's key
 * builder, and generateInit plus generate fill random bytes of the chosen length and load them the
 * same way. Every load passes checkKeyLength, which takes its bounds from keyLengths, and wipes
 * the previous key first. clearSensitiveData wipes the key and resets the generation length.
 */
package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.DeviceKey;
import com.peldevo.shaded.com.rsa.cryptoj.core.ByteWiper;
import com.peldevo.shaded.com.rsa.cryptoj.core.Device;
import com.peldevo.shaded.com.rsa.cryptoj.core.DeviceException;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.GlobalFipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.ModuleLocator;
import com.peldevo.shaded.com.rsa.cryptoj.core.ObjectCopier;
import com.peldevo.shaded.com.rsa.cryptoj.core.SecretKeyCreator;
import com.peldevo.shaded.com.rsa.cryptoj.core.Zeroizer;

import java.security.SecureRandom;

/**
 * A secret key of a crypto module. The key is set from its bytes ({@link #setSecretKeyData}) or
 * generated: generateInit with the key length in bits, then generate. Subclasses that derive
 * their key (such as the TLS KDF) override the generation hooks.
 */
public class JSAFE_SecretKey extends JSAFE_Object implements JSAFE_Key
{
    private static final long serialVersionUID = -7361503874722283419L;

    /** The one key data format: the key bytes as they are. */
    private static final String CLEAR_FORMAT = "Clear";

    /** The algorithm name. */
    protected String k;

    /** The module the key belongs to. */
    protected CryptoModule c;

    /** The key length in bits set by generateInit; 0 before. */
    protected int i;

    /** The module key, null until set or generated. */
    protected SecretKey d;

    /** The random source given to generateInit. */
    protected transient SecureRandom random;

    protected JSAFE_SecretKey()
    {
    }

    protected JSAFE_SecretKey(String algorithm, CryptoModule module)
    {
        this.k = algorithm;
        this.c = module;
    }

    /**
     * Get an empty key of the given algorithm, on the first listed device that has it.
     *
     * @param algorithm the algorithm, such as "AES128" or "3DES_EDE"
     * @param device the device list
     * @return the key
     * @throws JSAFE_UnimplementedException if no device supports the algorithm
     * @throws JSAFE_InvalidParameterException if the algorithm's name is not valid
     */
    public static JSAFE_SecretKey getInstance(String algorithm, String device)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        return createInstance(algorithm, device, GlobalFipsContext.getCurrentContext());
    }

    /**
     * As {@link #getInstance(String, String)}, on the given FIPS context.
     */
    public static JSAFE_SecretKey getInstance(String algorithm, String device, FIPS140Context context)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        return createInstance(algorithm, device, context.getCryptoContext());
    }

    private static JSAFE_SecretKey createInstance(String algorithm, String deviceList, FipsContext context)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        // Both the algorithm and the device list are checked before any device is tried; the first
        // module that creates the key wins, and a PKCS11 entry stops the search with any later
        // devices untried.
        checkArguments(algorithm, deviceList);
        for (Device device : parseAlgorithms(deviceList)) {
            // Secret keys on PKCS11 are made through a session, so the search ends there.
            if (device.equals(Device.PKCS11)) {
                break;
            }
            try {
                return SecretKeyCreator.create(algorithm, ModuleLocator.getModule(context, device));
            } catch (DeviceException e) {
                // Try the next device.
            } catch (CryptoException e) {
                // Try the next device.
            }
        }
        throw new JSAFE_UnimplementedException(algorithmNotSupportedMessage + algorithm);
    }

    @Override
    public String getAlgorithm()
    {
        return k;
    }

    @Override
    public String getDevice()
    {
        return c.getDeviceType();
    }

    public String[] getDeviceList()
    {
        return new String[] {getDevice()};
    }

    /**
     * Prepares generation of a key of params[0] bits.
     *
     * @param params the key length in bits, as the first element
     * @param random the random source of the key
     * @throws JSAFE_InvalidParameterException if no length is given or the length is not allowed
     * @throws JSAFE_InvalidUseException if the key cannot be generated with what is given
     */
    public void generateInit(int[] params, SecureRandom random)
        throws JSAFE_InvalidParameterException, JSAFE_InvalidUseException
    {
        // A longer array is accepted; only params[0] is read.
        if (params == null || params.length < 1) {
            throw new JSAFE_InvalidParameterException("Key length needed to generate a key.");
        }
        if (!checkKeyLength(params[0])) {
            throw new JSAFE_InvalidParameterException("Invalid key length: " + params[0]);
        }
        // random is stored before c() checks it and i is set only after the check passes, so in
        // this class a failed call leaves i at its earlier value while generate still refuses
        // because random is then null.
        this.random = random;
        c();
        this.i = params[0];
    }

    /**
     * Checks, at generateInit, that the key can be generated: a random source is needed.
     */
    protected void c()
        throws JSAFE_InvalidUseException
    {
        if (random == null) {
            throw new JSAFE_InvalidUseException("Random object needed to generate a key.");
        }
    }

    /**
     * Takes the data a derived key is computed from. A plain key takes none.
     */
    protected void a(byte[]... in)
        throws JSAFE_InvalidParameterException
    {
        // The base class has no derivation input, so any call fails; subclasses that derive their
        // key override it.
        throw new JSAFE_InvalidParameterException(k + " takes no key generation data.");
    }

    /**
     * @return the number of parts in the algorithm name; 1 for a plain key
     */
    protected int a()
    {
        return 1;
    }

    /**
     * @return whether keys of {@code length} bits are allowed for the algorithm
     */
    public boolean checkKeyLength(int length)
    {
        // All three conditions apply: for DES both bounds are 64, so only 64 passes; for RC2 an
        // in-range 12 fails the multiple-of-8 test.
        return length >= getMinimumKeyLength() && length <= getMaximumKeyLength()
            && (length % 8) == 0;
    }

    /**
     * Generates the key: i bits from the random source given to generateInit.
     *
     * @throws JSAFE_InvalidUseException if generateInit was not called
     * @throws JSAFE_InvalidParameterException if the key cannot be built
     */
    public void generate()
        throws JSAFE_InvalidUseException, JSAFE_InvalidParameterException
    {
        // i is 0 before generateInit and after clearSensitiveData, so either state fails here.
        if (i <= 0 || random == null) {
            throw new JSAFE_InvalidUseException("Cannot generate, object not initialized.");
        }
        // checkKeyLength has made i a multiple of 8, so i / 8 loses nothing: 256 bits give 32
        // random bytes.
        byte[] value = new byte[i / 8];
        try {
            random.nextBytes(value);
            // Loading goes through setSecretKeyData, which checks the length again and wipes any
            // older key; a rejection there surfaces as JSAFE_InvalidParameterException.
            setSecretKeyData(value, 0, value.length);
        } catch (JSAFE_InvalidKeyException e) {
            throw new JSAFE_InvalidParameterException(e);
        } finally {
            // The local copy is wiped on every path, after the module key has been built from it.
            ByteWiper.wipe(value);
        }
    }

    /**
     * Sets the key from its bytes.
     *
     * @throws JSAFE_InvalidKeyException if the length is not allowed for the algorithm
     */
    public void setSecretKeyData(byte[] data, int offset, int length)
        throws JSAFE_InvalidKeyException
    {
        // Offset and length must describe a range inside data; a zero length passes this check but
        // then fails checkKeyLength, whose smallest minimum is 8 bits.
        if (data == null || offset < 0 || length < 0 || offset + length > data.length) {
            throw new JSAFE_InvalidKeyException("Invalid key data.");
        }
        if (!checkKeyLength(length * 8)) {
            throw new JSAFE_InvalidKeyException("Invalid key length: " + (length * 8));
        }
        // The old key is wiped before the new one is built, so if newSecretKey throws, the object
        // holds no key.
        clearKey();
        d = c.getKeyBuilder().newSecretKey(data, offset, length, k);
    }

    /**
     * @return the module key, for the ciphers and MACs of this package
     */
    SecretKey getCryptoKey()
    {
        return d;
    }

    @Override
    public String getKeyWrappingFormat(boolean isPrivate)
    {
        return CLEAR_FORMAT;
    }

    @Override
    public byte[][] getKeyData()
    {
        // A fresh outer array around the module's key bytes; null when no key is set.
        return d == null ? null : new byte[][] {d.getKeyData()};
    }

    @Override
    public byte[][] getKeyData(String format) throws JSAFE_UnimplementedException
    {
        // The format name must match "Clear" exactly, including case.
        if (!CLEAR_FORMAT.equals(format)) {
            throw new JSAFE_UnimplementedException("Unsupported format: " + format);
        }
        return getKeyData();
    }

    /**
     * Key lengths in bits: AES128/192/256 exactly their size, AES 128 to 256, DES 64, triple DES
     * 128 or 192, RC2 and RC4 8 to 1024 and 2048, other algorithms (MAC and KDF keys) 8 to 4096.
     */
    @Override
    public int getMaximumKeyLength()
    {
        return keyLengths()[1];
    }

    @Override
    public int getMinimumKeyLength()
    {
        return keyLengths()[0];
    }

    private int[] keyLengths()
    {
        // A null name reads as empty and falls through to the default of 8 to 4096 bits; matching
        // ignores case.
        String name = k == null ? "" : k.toUpperCase(java.util.Locale.ROOT);
        if (name.equals("AES128") || name.equals("AES192") || name.equals("AES256")) {
            // The size is read from the name: "aes192" becomes "AES192", and substring(3) gives
            // 192, so the minimum and maximum are both 192.
            int bits = Integer.parseInt(name.substring(3));
            return new int[] {bits, bits};
        }
        if (name.equals("AES")) {
            return new int[] {128, 256};
        }
        if (name.equals("DES")) {
            return new int[] {64, 64};
        }
        if (name.equals("3DES_EDE") || name.equals("DESEDE") || name.equals("TRIPLEDES")) {
            return new int[] {128, 192};
        }
        if (name.equals("RC2")) {
            return new int[] {8, 1024};
        }
        if (name.equals("RC4")) {
            return new int[] {8, 2048};
        }
        return new int[] {8, 4096};
    }

    @Override
    public String[] getSupportedGetFormats()
    {
        return new String[] {CLEAR_FORMAT};
    }

    @Override
    public String[] getSupportedSetFormats()
    {
        return new String[] {CLEAR_FORMAT};
    }

    @Override
    public void setKeyData(String format, byte[][] keyData)
        throws JSAFE_InvalidKeyException, JSAFE_UnimplementedException
    {
        if (!CLEAR_FORMAT.equals(format)) {
            throw new JSAFE_UnimplementedException("Unsupported format: " + format);
        }
        setKeyData(keyData);
    }

    @Override
    public void setKeyData(byte[][] keyData) throws JSAFE_InvalidKeyException
    {
        // Exactly one non-null element is required, and its whole length is taken as the key.
        if (keyData == null || keyData.length != 1 || keyData[0] == null) {
            throw new JSAFE_InvalidKeyException("Invalid key data length, expected 1");
        }
        setSecretKeyData(keyData[0], 0, keyData[0].length);
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        JSAFE_SecretKey clone = (JSAFE_SecretKey) super.clone();
        // Only the module key goes through ObjectCopier; c, k, i and random stay as super.clone
        // copied them.
        clone.d = (SecretKey) ObjectCopier.copy(d);
        return clone;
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
        // Nothing happens unless the module's device type is PKCS11, in any case, and the key is a
        // DeviceKey.
        if (c != null && c.getDeviceType().equalsIgnoreCase(Device.PKCS11.toString())
            && d instanceof DeviceKey)
        {
            try
            {
                ((DeviceKey)d).deleteKeyFromDevice();
            }
            catch (CryptoException e)
            {
                throw new SecurityException(e);
            }
        }
    }

    private void clearKey()
    {
        if (d != null) {
            Zeroizer.wiper.wipe(d);
        }
        d = null;
    }

    /**
     * Wipes and drops the key; generateInit is needed again before generate.
     */
    @Override
    public void clearSensitiveData()
    {
        clearKey();
        // Reset together with the key, so a later generate fails until generateInit supplies a
        // length; the random source is kept.
        i = 0;
    }
}
