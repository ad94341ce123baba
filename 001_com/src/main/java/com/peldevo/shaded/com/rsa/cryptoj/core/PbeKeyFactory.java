/*
 * Base factory for password-based algorithms. It wraps a PBEKeySpec's password as a library
 * password key and returns it as a ScryptSecretKey that carries the spec's salt, iteration count
 * and key length under the factory's algorithm name. Going the other way, the key's encoded bytes
 * are turned back into characters and returned as a password-only PBEKeySpec.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.PasswordKey;

import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;

public class PbeKeyFactory
extends BaseKeyFactory {
    /**
     * kdfName becomes the algorithm name reported by the keys this factory generates; no provider
     * module is passed to the base class.
     */
    public PbeKeyFactory(String kdfName, FipsContext config, List<Device> deviceTypes) {
        super(kdfName, config, deviceTypes, null);
    }

    /**
     * Only PBEKeySpec is offered, and the rebuilt spec holds just the password, without salt,
     * iteration count or key length.
     */
    @Override
    protected KeySpec engineGetSpecFromKey(SecretKey key, Class keySpec) throws InvalidKeySpecException {
        if (keySpec != PBEKeySpec.class) {
            throw new InvalidKeySpecException("The specified key spec is invalid.");
        }
        char[] password = BaseElement.bytesToChars(key.getEncoded());
        return new PBEKeySpec(password);
    }

    /**
     * Unlike the DESede subclass, nothing is range-checked: salt, iteration count and key length
     * are stored as given, so a spec without a key length records 0.
     */
    @Override
    public SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        if (!(keySpec instanceof PBEKeySpec)) {
            throw new InvalidKeySpecException("The specified key is invalid.");
        }
        PBEKeySpec pbeSpec = (PBEKeySpec)keySpec;
        char[] password = pbeSpec.getPassword();
        byte[] salt = pbeSpec.getSalt();
        int iterationCount = pbeSpec.getIterationCount();
        int keyLength = pbeSpec.getKeyLength();
        PasswordKey pKey = KeyFactoryUtils.newPasswordKey(password, 0, password.length, this.config, this.deviceTypes);
        return new ScryptSecretKey(pKey, pKey, salt, iterationCount, keyLength, this.algorithm);
    }

    /**
     * Each nested factory only fixes the algorithm name, such as "PBM" or "PBEWithMD5AndDES".
     */
    public static class PbmFactory
    extends PbeKeyFactory {
        public PbmFactory(FipsContext config, List<Device> types) {
            super("PBM", config, types);
        }
    }

    public static class Pkcs12PbeFactory
    extends PbeKeyFactory {
        public Pkcs12PbeFactory(FipsContext config, List<Device> types) {
            super("PKCS12PBE", config, types);
        }
    }

    public static class Pkcs12PbeSha1AndRc2Factory
    extends PbeKeyFactory {
        public Pkcs12PbeSha1AndRc2Factory(FipsContext config, List<Device> types) {
            super("PKCS12PBEWithSHA1AndRC2", config, types);
        }
    }

    public static class PbeSha1AndRc2Factory
    extends PbeKeyFactory {
        public PbeSha1AndRc2Factory(FipsContext config, List<Device> types) {
            super("PBEWithSHA1AndRC2", config, types);
        }
    }

    public static class PbeMd5AndDesFactory
    extends PbeKeyFactory {
        public PbeMd5AndDesFactory(FipsContext config, List<Device> types) {
            super("PBEWithMD5AndDES", config, types);
        }
    }

    public static class PbeSha1AndDesFactory
    extends PbeKeyFactory {
        public PbeSha1AndDesFactory(FipsContext config, List<Device> types) {
            super("PBEWithSHA1AndDES", config, types);
        }
    }
}
