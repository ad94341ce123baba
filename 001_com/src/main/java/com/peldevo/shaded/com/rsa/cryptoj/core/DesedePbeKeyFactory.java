/*
 * Turns a password-based PBEKeySpec into a DESede key object that keeps the password, salt,
 * iteration count and key size, and reverses this for PBEKeySpec requests. The password is wrapped
 * as a library password key through KeyFactoryUtils. That same object serves as both the key
 * material and the stored password of the resulting ScryptSecretKey, so no derivation runs here.
 * engineGetKeySpec reads the stored parameters back.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.PasswordKey;

import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;

public class DesedePbeKeyFactory
extends PbeKeyFactory {
    public DesedePbeKeyFactory(FipsContext config, List<Device> deviceTypes) {
        super("DESede", config, deviceTypes);
    }

    @Override
    public SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        if (!(keySpec instanceof PBEKeySpec)) {
            throw new InvalidKeySpecException("The specified key spec is invalid.");
        }
        PBEKeySpec pbeKeySpec = (PBEKeySpec)keySpec;
        char[] password = pbeKeySpec.getPassword();
        byte[] salt = pbeKeySpec.getSalt();
        int iterationCount = pbeKeySpec.getIterationCount();
        int keySize = pbeKeySpec.getKeyLength();
        // Password, salt and a positive iteration count are all mandatory, and an empty array
        // counts as missing.
        if (password == null || password.length == 0) {
            throw new InvalidKeySpecException("Password not specified");
        }
        if (salt == null || salt.length == 0) {
            throw new InvalidKeySpecException("Salt not specified");
        }
        if (iterationCount <= 0) {
            throw new InvalidKeySpecException("Iteration count must be positive");
        }
        // Sizes of 56, 64, 112, 128, 168 and 192 bits are kept unchanged, and any other positive
        // size becomes 192, so 256 is stored as 192. A PBEKeySpec built without a key length
        // reports 0 and is rejected.
        switch (keySize) {
            case 56: 
            case 64: 
            case 112: 
            case 128: 
            case 168: 
                break;
            case 192: {
                break;
            }
            default: {
                if (keySize <= 0) {
                    throw new InvalidKeySpecException("Illegal key length.");
                }
                keySize = 192;
            }
        }
        PasswordKey pKey = KeyFactoryUtils.newPasswordKey(password, 0, password.length, this.config, this.deviceTypes);
        return new ScryptSecretKey(pKey, pKey, salt, iterationCount, keySize, this.algorithm);
    }

    /**
     * Only a ScryptSecretKey converts, and only to PBEKeySpec; the spec is rebuilt from the
     * password held in the key's password key together with its salt, count and size.
     */
    @Override
    protected KeySpec engineGetKeySpec(SecretKey key, Class keySpecCls) throws InvalidKeySpecException {
        if (key == null || keySpecCls == null) {
            throw new InvalidKeySpecException("key or keySpec class is null");
        }
        if (keySpecCls != PBEKeySpec.class) {
            throw new InvalidKeySpecException("Only javax.crypto.spec.PBEKeySpec supported");
        }
        if (!(key instanceof ScryptSecretKey)) {
            throw new InvalidKeySpecException("Only JsafeJCE KDF keys supported.");
        }
        ScryptSecretKey pKey = (ScryptSecretKey)key;
        char[] password = pKey.getPasswordKey().getPassword();
        byte[] salt = pKey.getSalt();
        int iterationCount = pKey.getIterationCount();
        int keySize = pKey.getKeyLength();
        return new PBEKeySpec(password, salt, iterationCount, keySize);
    }
}
