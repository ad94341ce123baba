/*
 * Implements the JCE secret-key factory operations on top of crypto modules, turning key specs
 * into module secret keys and keys back into specs. Generation takes one of two paths. With a
 * PKCS#11 module it builds or looks up the key in that module and wraps it as a WrappedSecretKey.
 * Otherwise it walks the configured device types in order and returns a NativeSecretKey from the
 * first module whose key builder accepts the encoded bytes. Subclasses adjust behaviour through
 * the protected hooks encodeSpec, engineGetSpecFromKey, checkAlgorithm and validateEncoded, and
 * keys given to engineGetKeySpec and engineTranslateKey are first checked against the factory's
 * algorithm.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.KeyFactory2;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11EncodedKeySpec;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11Key;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11KeySpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

public abstract class BaseKeyFactory extends SecretKeyFactorySpi
{
    static final String NULL_KEY_MESSAGE = "key or keySpec class is null";
    static final String INVALID_KEY_MESSAGE = "The specified key is invalid.";
    static final String INVALID_KEYSPEC_MESSAGE = "The specified key spec is invalid.";

    final String algorithm;
    final FipsContext config;

    /**
     * Device types in the order engineGenerateSecret tries them, first to last; an empty list
     * makes that generation path fail at once.
     */
    final List<Device> deviceTypes;

    /**
     * Used only to choose the PKCS#11 path and for PKCS#11 lookups; the scrypt and TLS factories
     * pass null and override every method that reads it.
     */
    private final CryptoModule module;

    BaseKeyFactory(String algorithm, final FipsContext config, final List<Device> deviceTypes, CryptoModule module)
    {
        this.algorithm = algorithm;
        this.config = config;
        this.module = module;
        this.deviceTypes = deviceTypes;
    }

    @Override
    public SecretKey engineGenerateSecret(final KeySpec keySpec) throws InvalidKeySpecException
    {
        if (ModuleUtils.isPKCS11Module(module))
        {
            return generateWithModule(keySpec);
        }
        else
        {
            // The first device whose module yields a key wins. A CryptoModuleException moves on to
            // the next device, while an InvalidKeySpecException from encodeSpec is not caught and
            // escapes at once.
            for (Device deviceType : deviceTypes)
            {
                byte[] encoded = null;
                try
                {
                    KeyBuilder keyBuilder = ModuleRegistry.getModule(config, deviceType).getKeyBuilder();
                    encoded = encodeSpec(keySpec);
                    com.peldevo.shaded.com.rsa.crypto.SecretKey key =
                        keyBuilder.newSecretKey(encoded, 0, encoded.length, algorithm);
                    return new NativeSecretKey(key);
                }
                catch (CryptoModuleException ignore)
                {
                }
                finally
                {
                    // Runs on success and on failure, so the raw key bytes taken from the spec are
                    // wiped after every attempt.
                    Zeroizer.Wiper.wipe(encoded);
                }
            }
            throw new InvalidKeySpecException("Key not supported by device type.");
        }
    }

    private SecretKey generateWithModule(KeySpec keySpec) throws InvalidKeySpecException
    {
        com.peldevo.shaded.com.rsa.crypto.SecretKey key;
        // PKCS#11 specs refer to a key the module already holds, so it is located with findKey
        // instead of being built from bytes.
        if (keySpec instanceof PKCS11KeySpec || keySpec instanceof PKCS11EncodedKeySpec)
        {
            key = (com.peldevo.shaded.com.rsa.crypto.SecretKey)ModuleUtils.findKey(module, keySpec,
                DeviceFlags.DEFAULT_FLAGS, null);
        }
        else
        {
            CryptoModule target = this.module;
            if (target instanceof AuditedCryptoModule)
            {
                target = ((AuditedCryptoModule)target).getDelegate();
            }

            KeyFactory2 keyBuilder = (KeyFactory2)target.getKeyBuilder();

            byte[] encoded = encodeSpec(keySpec);
            key = keyBuilder.newSecretKey(encoded, 0, encoded.length, algorithm);
        }

        // Module keys come back as WrappedSecretKey tagged with this factory's algorithm, unlike
        // the NativeSecretKey of the device path.
        return new WrappedSecretKey(key, algorithm);
    }

    /**
     * Accepts only SecretKeySpec and returns its raw bytes; any other spec type is rejected unless
     * a subclass overrides this.
     */
    protected byte[] encodeSpec(final KeySpec keySpec) throws InvalidKeySpecException
    {
        if (keySpec instanceof SecretKeySpec)
        {
            return ((SecretKeySpec)keySpec).getEncoded();
        }
        else
        {
            throw new InvalidKeySpecException(INVALID_KEYSPEC_MESSAGE);
        }
    }

    @Override
    protected KeySpec engineGetKeySpec(final SecretKey key, final Class keySpecClass) throws InvalidKeySpecException
    {
        if (key == null || keySpecClass == null)
        {
            throw new InvalidKeySpecException(NULL_KEY_MESSAGE);
        }
        else
        {
            try
            {
                checkAlgorithm(key.getAlgorithm());
            }
            catch (InvalidKeyException e)
            {
                throw new InvalidKeySpecException(e.getMessage());
            }

            // The subclass hook gets the first chance; a null result falls through to the generic
            // PKCS#11 and SecretKeySpec cases below.
            KeySpec spec = engineGetSpecFromKey(key, keySpecClass);
            if (spec != null)
            {
                return spec;
            }

            // Add other known KeySpec types.
            if (ModuleUtils.isPKCS11Module(module) && key instanceof PKCS11Key)
            {
                // For a PKCS#11 module with a PKCS#11 key, only the two PKCS#11 spec classes are
                // served. Because of the else-if, asking for SecretKeySpec in that case reaches
                // the final throw.
                PKCS11Key pKey = (PKCS11Key)key;
                if (keySpecClass == PKCS11KeySpec.class)
                {
                    return new PKCS11KeySpec(pKey.getManufacturerId(), pKey.getKeyId());
                }
                else if (keySpecClass == PKCS11EncodedKeySpec.class)
                {
                    return new PKCS11EncodedKeySpec(ModuleUtils.resolveKeyEncoding(null, pKey));
                }
            }
            else if (keySpecClass == SecretKeySpec.class)
            {
                // The spec is labelled with this factory's algorithm, not the key's.
                return new SecretKeySpec(key.getEncoded(), this.algorithm);
            }

            throw new InvalidKeySpecException(INVALID_KEYSPEC_MESSAGE);
        }
    }

    protected KeySpec engineGetSpecFromKey(SecretKey key, Class keySpecClass) throws InvalidKeySpecException
    {
        return null;
    }

    /**
     * PBKDF2, scrypt and SSS are accepted in any case; any other name must equal this factory's
     * algorithm exactly, so an AES factory rejects a key reporting aes.
     */
    protected void checkAlgorithm(String algorithm) throws InvalidKeyException
    {
        if (algorithm.equalsIgnoreCase("PBKDF2") || algorithm.equalsIgnoreCase("scrypt")
            || algorithm.equalsIgnoreCase("SSS"))
        {
            return; // these are handled by custom keyfactories
        }
        if (!algorithm.equals(this.algorithm))
        {
            throw new InvalidKeyException("Invalid key: was " + algorithm + " expected " + this.algorithm);
        }
    }

    /**
     * This method exists to be overridden by key factories that wish to perform additional validation on the encoded
     * data that is produced by translating a key.
     */
    protected void validateEncoded(byte[] encoded) throws InvalidKeyException
    {
    }

    @Override
    public SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException
    {
        if (key == null)
        {
            throw new InvalidKeyException(INVALID_KEY_MESSAGE);
        }
        checkAlgorithm(key.getAlgorithm());

        // PBKDF2, scrypt and SSS keys, and any key that is not a NativeSecretKey, are rebuilt from
        // their RAW encoding under this factory's algorithm. Only other NativeSecretKey instances
        // are returned unchanged. These name checks are case-sensitive, unlike checkAlgorithm.
        if (!(key instanceof NativeSecretKey) || "PBKDF2".equals(key.getAlgorithm())
            || "scrypt".equals(key.getAlgorithm()) || "SSS".equals(key.getAlgorithm()))
        {
            if ("RAW".equalsIgnoreCase(key.getFormat()))
            {
                byte[] encoded = key.getEncoded();

                validateEncoded(encoded);

                final com.peldevo.shaded.com.rsa.crypto.SecretKey jsafeKey =
                    KeyFactoryUtils.createSecretKey(algorithm, encoded, 0, encoded.length, config, deviceTypes);

                return new NativeSecretKey(jsafeKey);
            }
            else
            {
                throw new InvalidKeyException("Inappropriate key format: " + key.getFormat());
            }
        }
        else
        {
            return key;
        }
    }
}
