/*
 * Builds and inspects scrypt secret keys for the JCE, either by wrapping raw bytes from a
 * SecretKeySpec or by deriving a key from a PBEKeySpec password. Derivation reads packed scrypt
 * settings from the spec's iteration count, unpacks and validates them in deriveKey, and asks each
 * configured device's module in turn to run the scrypt KDF. Derived keys are returned as
 * ScryptSecretKey, which holds the password key, a salt copy and the packed parameters so
 * engineGetKeySpec can rebuild a PBEKeySpec later. Password and salt arrays, raw key bytes and KDF
 * state are wiped on both success and failure paths.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.KDF;
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.PasswordKey;

import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class ScryptKeyFactory extends BaseKeyFactory
{
    private static final String NON_KDF_KEY_MESSAGE = "Only JsafeJCE KDF keys are supported.";

    private static final int MIN_PARALLELISM = 1;
    /**
     * Defaults used when the packed r or log2(N) field is zero: r=32 and N=2^14=16384.
     */
    private static final int DEFAULT_BLOCK_SIZE = 32;
    private static final int DEFAULT_LOG2_N = 14;


    private static final int MAX_PARALLELISM = 255;
    private static final int MAX_BLOCK_SIZE = 255;

    /**
     * Lower bound for the requested key length in bits; engineGenerateSecret also caps it at 4096.
     */
    private static final int MIN_KEY_LENGTH = 8;
    /**
     * When r=1, log2(N) must stay below this value, so N is at most 2^15.
     */
    private static final int LOG2_N_LIMIT = 16;

    public ScryptKeyFactory(FipsContext config, List<Device> deviceTypes)
    {
        super("scrypt", config, deviceTypes, /* module not required */ null);
    }

    @Override
    public SecretKey engineGenerateSecret(final KeySpec keySpec) throws InvalidKeySpecException
    {
        if (keySpec instanceof SecretKeySpec)
        {
            // Raw scrypt key bytes are wrapped as they are, with no derivation.
            return wrapSecretKey((SecretKeySpec)keySpec);
        }
        else if (keySpec instanceof PBEKeySpec)
        {
            final PBEKeySpec spec = (PBEKeySpec)keySpec;
            char[] password = null;
            byte[] salt = null;

            try
            {
                password = spec.getPassword();
                salt = spec.getSalt();
                // This is not an iteration count here: it carries the packed scrypt settings that
                // deriveKey unpacks.
                int parameters = spec.getIterationCount();
                int keyBits = spec.getKeyLength();

                if (password == null || password.length == 0)
                    throw new InvalidKeySpecException("Password not specified.");
                // The key length is in bits and must lie in 8..4096 inclusive.
                if (keyBits < MIN_KEY_LENGTH || keyBits > 4096)
                    throw new InvalidKeySpecException("Illegal key length.");

                return deriveWithAnyModule(password, salt, parameters, keyBits);
            }
            finally
            {
                // Wiping these local arrays leaves the returned key intact, because deriveKey
                // hands it its own clone of the salt.
                Zeroizer.Wiper.wipe(password);
                Zeroizer.Wiper.wipe(salt);
            }
        }
        else
        {
            throw new InvalidKeySpecException("The specified key spec is invalid.");
        }
    }

    private SecretKey wrapSecretKey(final SecretKeySpec keySpec) throws InvalidKeySpecException
    {
        // Uses the same first-accepting-device loop as the base factory, restricted to
        // SecretKeySpec.
        for (Device deviceType : deviceTypes)
        {
            byte[] encoded = null;
            try
            {
                CryptoModule module = ModuleRegistry.getModule(config, deviceType);
                encoded = keySpec.getEncoded();
                com.peldevo.shaded.com.rsa.crypto.SecretKey key =
                    module.getKeyBuilder().newSecretKey(encoded, 0, encoded.length, algorithm);
                return new NativeSecretKey(key);
            }
            catch (CryptoModuleException e)
            {
                // this module isn't supported by the specified device type, so go to the next device
            }
            finally
            {
                Zeroizer.Wiper.wipe(encoded);
            }
        }

        // If we make it here, the device type is not supported
        throw new InvalidKeySpecException("Key not supported by device type.");
    }

    // Tries each device type in turn and uses the first module that can derive the key.
    private SecretKey deriveWithAnyModule(char[] password, byte[] salt, int parameters, int keyBits)
        throws InvalidKeySpecException
    {
        for (Device deviceType : deviceTypes)
        {
            try
            {
                CryptoModule module = ModuleRegistry.getModule(config, deviceType);
                return deriveKey(password, salt, parameters, keyBits, module);
            }
            catch (NoSuchAlgorithmException e)
            {
                // this module isn't supported by the specified device type, so go to the next device
            }
            catch (CryptoModuleException e)
            {
                // this module isn't supported by the specified device type, so go to the next device
            }
            catch (InvalidAlgorithmParameterException e)
            {
                // Bad parameters or a bad password key stop the search at once; only
                // missing-algorithm and module errors fall through to the next device. The
                // InvalidKeySpecException from deriveKey's own validation is not caught here and
                // also ends the loop.
                throw new InvalidKeySpecException(e);
            }
            catch (InvalidKeyException e)
            {
                throw new InvalidKeySpecException(e);
            }
        }

        // If we make it here, then no device type is supported
        throw new InvalidKeySpecException("Key not supported by device type.");
    }

    private SecretKey deriveKey(char[] password, byte[] salt, int parameters, int keyBits, final CryptoModule module)
        throws InvalidKeySpecException
    {
        KeyBuilder keyBuilder = module.getKeyBuilder();

        // unpack
        int p = (parameters & 0xff);
        // Packed layout: bits 0-7 hold p, bits 8-15 hold r, and bits 16 and up hold log2(N). For
        // example, 0x000E0801 gives p=1, r=8 and log2(N)=14. A negative int yields log2(N) of
        // 32768 or more, which the check below rejects.
        int r = (parameters >>> 8 & 0xff);
        int log2n = (parameters >>> 16);

        // defaults
        if (p < MIN_PARALLELISM)
        {
            // Zero fields fall back to defaults, so a packed value of 0 means p=1, r=32 and
            // log2(N)=14.
            p = MIN_PARALLELISM;
        }
        if (r < 1)
        {
            r = DEFAULT_BLOCK_SIZE;
        }
        if (log2n < 1)
        {
            log2n = DEFAULT_LOG2_N;
        }

        // validate params
        if (log2n < 1 || (r == 1 && log2n >= LOG2_N_LIMIT) || log2n > 26 || (r >= (1 << (26 - log2n))))
        {
            // Rejected when log2(N) exceeds 26, when r=1 with log2(N) of 16 or more, or when r
            // reaches 2^(26-log2(N)). With log2(N)=14 the limit is r<4096, so r=8 passes, while
            // log2(N)=26 rejects every r.
            throw new InvalidKeySpecException("Invalid scrypt parameters. " + "(p=" + p + ", " + "r=" + r + ", "
                + "log2(N)=" + log2n + ")");
        }

        // The module receives N itself, so log2(N)=14 gives 16384.
        int n = 1 << log2n;

        AlgInputParams params = module.newAlgInputParams();
        params.set("salt", salt);
        params.set("costParameter", n);
        params.set("blockSize", r);
        params.set("parallelizationParameter", p);
        params.set("keyBits", keyBits);

        PasswordKey passwordKey = null;
        KDF kdf = null;
        try
        {
            passwordKey = keyBuilder.newPasswordKey(password, 0, password.length);
            kdf = module.newKDF(algorithm);
            com.peldevo.shaded.com.rsa.crypto.SecretKey key = kdf.generate(passwordKey, params);
            // On success the password key is owned by the returned key and is not wiped. The salt
            // is cloned because the caller wipes its own array afterwards.
            return new ScryptSecretKey(key, passwordKey, salt.clone(), parameters, keyBits, algorithm);
        }
        catch (RuntimeException e)
        {
            // wipe the password key on failure
            Zeroizer.Wiper.wipe(passwordKey);
            throw e;
        }
        finally
        {
            // Runs on every path, so KDF working state is cleared whether generation succeeded or
            // threw.
            if (kdf != null)
                kdf.clearSensitiveData();
        }
    }

    @Override
    protected KeySpec engineGetKeySpec(final SecretKey key, final Class keySpecClass) throws InvalidKeySpecException
    {
        // Only two pairings are served: SecretKeySpec for a NativeSecretKey named exactly scrypt,
        // and PBEKeySpec for a ScryptSecretKey. Every other spec class is refused.
        if (keySpecClass == SecretKeySpec.class)
        {
            if ((key instanceof NativeSecretKey && key.getAlgorithm().equals(algorithm)))
            {
                NativeSecretKey nativeKey = (NativeSecretKey)key;
                return new SecretKeySpec(nativeKey.getEncoded(), algorithm);
            }
            else
            {
                throw new InvalidKeySpecException(NON_KDF_KEY_MESSAGE);
            }
        }
        else if (keySpecClass == PBEKeySpec.class)
        {
            if (key instanceof ScryptSecretKey)
            {
                ScryptSecretKey scryptKey = (ScryptSecretKey)key;

                char[] password = null;
                byte[] salt = null;
                try
                {
                    password = scryptKey.getPassword();
                    salt = scryptKey.getSalt();
                    int iterationCount = scryptKey.getIterationCount();
                    int keyLength = scryptKey.getKeyLength();

                    // PBEKeySpec takes its own copies of the password and salt, so the finally
                    // wipe leaves the returned spec intact.
                    return new PBEKeySpec(password, salt, iterationCount, keyLength);
                }
                finally
                {
                    Zeroizer.Wiper.wipe(password);
                    Zeroizer.Wiper.wipe(salt);
                }
            }
            else
            {
                throw new InvalidKeySpecException(NON_KDF_KEY_MESSAGE);
            }
        }
        else
        {
            throw new InvalidKeySpecException("Only javax.crypto.spec.PBEKeySpec supported.");
        }
    }

    @Override
    public SecretKey engineTranslateKey(SecretKey key) throws java.security.InvalidKeyException
    {
        // The name must be exactly scrypt, case-sensitive. The base factory then always rebuilds
        // such keys from their RAW encoding, even when they are already a NativeSecretKey.
        if (key != null && key.getAlgorithm().equals("scrypt"))
        {
            return super.engineTranslateKey(key);
        }
        else
        {
            throw new java.security.InvalidKeyException("Expected an scrypt key.");
        }
    }
}
