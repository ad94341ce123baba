/*
 * Derives PBKDF2 keys for a digest fixed by the subclass, or imports raw bytes given as a
 * SecretKeySpec, by trying each configured device type's crypto module in turn.
 * engineGenerateSecret validates the spec and hands it to deriveKey. For raw bytes deriveKey
 * returns a NativeSecretKey; otherwise it returns a ScryptSecretKey that holds the derived key
 * with its password key, salt, iteration count and bit length. engineGetKeySpec rebuilds a
 * PBEKeySpec from those stored values.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.PasswordKey;

import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Pbkdf2KeyFactory
extends BaseKeyFactory {
    private static final String unsupportedKeyMessage = "Only JsafeJCE KDF keys supported.";
    /**
     * Appended after a slash to the algorithm name, so Pbkdf2Sha256 requests the KDF
     * "PBKDF2/SHA256".
     */
    private final String digestName;

    public Pbkdf2KeyFactory(String digestName, FipsContext config, List<Device> deviceTypes) {
        super("PBKDF2", config, deviceTypes, null);
        this.digestName = digestName;
    }

    /**
     * A SecretKeySpec skips derivation: its bytes are imported as they are, so password, salt and
     * counts are passed as null and zero.
     */
    @Override
    public SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof SecretKeySpec) {
            return this.deriveKey((SecretKeySpec)keySpec, null, null, 0, 0);
        }
        if (!(keySpec instanceof PBEKeySpec)) {
            throw new InvalidKeySpecException("The specified key spec is invalid.");
        }
        PBEKeySpec pbeKeySpec = (PBEKeySpec)keySpec;
        char[] password = pbeKeySpec.getPassword();
        byte[] salt = pbeKeySpec.getSalt();
        int iterationCount = pbeKeySpec.getIterationCount();
        int keySize = pbeKeySpec.getKeyLength();
        // Only the password and the bit length are checked here; salt and iteration count go to
        // the module unchecked.
        if (password == null || password.length == 0) {
            throw new InvalidKeySpecException("Password not specified.");
        }
        // The bounds are inclusive, so 8 and 4096 bits pass, while 0, which PBEKeySpec reports
        // when no length was set, fails.
        if (keySize < 8 || keySize > 4096) {
            throw new InvalidKeySpecException("Illegal key length.");
        }
        return this.deriveKey(null, password, salt, iterationCount, keySize);
    }

    /**
     * Exactly one of keySpec and password is non-null. Device types are tried in list order and
     * the first module that completes wins; an empty list leads straight to the final exception.
     */
    private SecretKey deriveKey(SecretKeySpec keySpec, char[] password, byte[] salt, int iterationCount, int keySize) throws InvalidKeySpecException {
        for (Device deviceType : this.deviceTypes) {
            try {
                CryptoModule module = ModuleFactory.getModule(this.config, deviceType);
                if (keySpec != null) {
                    byte[] encoded = keySpec.getEncoded();
                    com.peldevo.shaded.com.rsa.crypto.SecretKey key = module.getKeyBuilder()
                            .newSecretKey(encoded, 0, encoded.length, this.algorithm);
                    return new NativeSecretKey(key);
                }
                PasswordKey passwordKey = module.getKeyBuilder().newPasswordKey(password, 0, password.length);
                AlgInputParams params = module.newAlgInputParams();
                params.set("salt", salt);
                params.set("iterCount", iterationCount);
                // keyBits is in bits, as taken from the spec, so 256 asks for a 32-byte key.
                params.set("keyBits", keySize);
                com.peldevo.shaded.com.rsa.crypto.SecretKey derivedKey = module.newKDF(this.algorithm + "/" + this.digestName).generate(passwordKey, params);
                // The password key is kept so that engineGetKeySpec can later return the original
                // password.
                return new ScryptSecretKey(derivedKey, passwordKey, salt, iterationCount, keySize, this.algorithm);
            }
            catch (NoSuchAlgorithmException | ModuleUnavailableException e) {
                // not available on this device type, try the next one
            }
            catch (InvalidAlgorithmParameterException e) {
                // An unavailable algorithm or module moves on to the next device type, but a
                // parameter or key failure ends the search at once.
                throw new InvalidKeySpecException(e);
            }
            catch (InvalidKeyException e) {
                throw new InvalidKeySpecException(e);
            }
        }
        throw new InvalidKeySpecException("Key not supported by device type.");
    }

    /**
     * For SecretKeySpec, a NativeSecretKey named "PBKDF2" qualifies, including a ScryptSecretKey
     * from this factory, since it reports the same name.
     */
    @Override
    protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {
        if (keySpec == SecretKeySpec.class) {
            if (key instanceof NativeSecretKey && key.getAlgorithm().equals(this.algorithm)) {
                NativeSecretKey nsKey = (NativeSecretKey)key;
                return new SecretKeySpec(nsKey.getEncoded(), this.algorithm);
            }
            throw new InvalidKeySpecException("Only JsafeJCE KDF keys supported.");
        }
        if (keySpec != PBEKeySpec.class) {
            throw new InvalidKeySpecException("Only javax.crypto.spec.PBEKeySpec supported.");
        }
        // For PBEKeySpec the key must be a ScryptSecretKey, whose stored password, salt, count and
        // length rebuild the spec.
        if (!(key instanceof ScryptSecretKey)) {
            throw new InvalidKeySpecException("Only JsafeJCE KDF keys supported.");
        }
        ScryptSecretKey pKey = (ScryptSecretKey)key;
        char[] password = pKey.getPassword();
        byte[] salt = pKey.getSalt();
        int iterationCount = pKey.getIterationCount();
        int keySize = pKey.getKeyLength();
        return new PBEKeySpec(password, salt, iterationCount, keySize);
    }

    /**
     * A null key, or one named anything but "PBKDF2", is rejected before the base translation
     * runs.
     */
    @Override
    public SecretKey engineTranslateKey(SecretKey key) throws java.security.InvalidKeyException {
        if (key != null && key.getAlgorithm().equals("PBKDF2")) {
            return super.engineTranslateKey(key);
        }
        throw new java.security.InvalidKeyException("Expected a PBKDF2 key.");
    }

    /**
     * Each nested class only fixes the digest name; "SHA512-256", for instance, yields the KDF
     * name "PBKDF2/SHA512-256".
     */
    public static class Pbkdf2Sha224
    extends Pbkdf2KeyFactory {
        public Pbkdf2Sha224(FipsContext config, List<Device> deviceTypes) {
            super("SHA224", config, deviceTypes);
        }
    }

    public static class Pbkdf2Sha1
    extends Pbkdf2KeyFactory {
        public Pbkdf2Sha1(FipsContext config, List<Device> deviceTypes) {
            super("SHA1", config, deviceTypes);
        }
    }

    public static class Pbkdf2Sha256
    extends Pbkdf2KeyFactory {
        public Pbkdf2Sha256(FipsContext config, List<Device> deviceTypes) {
            super("SHA256", config, deviceTypes);
        }
    }

    public static class Pbkdf2Sha512
    extends Pbkdf2KeyFactory {
        public Pbkdf2Sha512(FipsContext config, List<Device> deviceTypes) {
            super("SHA512", config, deviceTypes);
        }
    }

    public static class Pbkdf2Sha512_256
    extends Pbkdf2KeyFactory {
        public Pbkdf2Sha512_256(FipsContext config, List<Device> deviceTypes) {
            super("SHA512-256", config, deviceTypes);
        }
    }

    public static class Pbkdf2Sha512_224
    extends Pbkdf2KeyFactory {
        public Pbkdf2Sha512_224(FipsContext config, List<Device> deviceTypes) {
            super("SHA512-224", config, deviceTypes);
        }
    }

    public static class Pbkdf2Sha384
    extends Pbkdf2KeyFactory {
        public Pbkdf2Sha384(FipsContext config, List<Device> deviceTypes) {
            super("SHA384", config, deviceTypes);
        }
    }
}
