/*
 * Shared JCA KeyFactorySpi logic for algorithm-specific key factories that run on a crypto module.
 * The engine methods route encoded specs (X.509 for public keys, PKCS#8 for private keys) to
 * KeyEncoder-based decoding here. Every other spec goes to the subclass's generate*FromSpec and
 * buildKeySpec hooks, while supportsKey gates key-spec export and translation. Produced keys are
 * module keys wrapped by KeyAdapterFactory under the factory's algorithm name. The static toNative
 * methods run the reverse direction, turning a JCA key into a key of a given module, with PKCS#11
 * device keys rebuilt from their handles or ids.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.KeyFactory2;

import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

public abstract class KeyFactoryBase extends KeyFactorySpi implements Serializable {

    /**
     * Algorithm name supplied by the subclass, such as "EC"; it is compared with names read from
     * encodings and labels the produced key adapters and error messages.
     */
    final String algorithm;
    /**
     * Module that decodes and holds produced keys; keyBuilder is that module's builder, and both
     * stay null when the constructor receives neither a module nor a device list.
     */
    CryptoModule cryptoModule;
    protected KeyBuilder keyBuilder;
    private static final String UNKNOWN_KEY_MSG = "Unknown key.";
    static final String KEY_SPEC_MISMATCH_MSG = "Key spec does not match the key.";
    static final String PKCS11_MISMATCH_MSG = "PKCS11 Key used with non-PKCS11 provider.";

    public KeyFactoryBase(final String algorithm, final FipsContext fipsContext, final List<Device> deviceList,
        final CryptoModule cryptoModule) {
        super();
        // An explicit module wins; only without one is the first available module for the FIPS
        // context and device list selected.
        if (cryptoModule != null) {
            this.cryptoModule = cryptoModule;
            this.keyBuilder = this.cryptoModule.getKeyBuilder();
        } else {
            if (deviceList != null) {
                this.cryptoModule = ModuleRegistry.getFirstAvailableModule(fipsContext, deviceList);
                this.keyBuilder = this.cryptoModule.getKeyBuilder();
            }
        }
        this.algorithm = algorithm;
    }

    @Override
    public PublicKey engineGeneratePublic(final KeySpec keySpec) throws InvalidKeySpecException {
        // Among encoded specs only X.509 is accepted; a PKCS8EncodedKeySpec passed here is
        // rejected rather than forwarded to the subclass.
        if (keySpec instanceof EncodedKeySpec) {
            if (keySpec instanceof X509EncodedKeySpec) {
                return generatePublicFromEncoded((X509EncodedKeySpec) keySpec);
            } else {
                throw new InvalidKeySpecException("An X509EncodedKeySpec is required.");
            }
        } else {
            return generatePublicFromSpec(keySpec);
        }
    }

    abstract PublicKey generatePublicFromSpec(final KeySpec spec) throws InvalidKeySpecException;

    abstract PrivateKey generatePrivateFromSpec(final KeySpec spec) throws InvalidKeySpecException;

    @Override
    public PrivateKey engineGeneratePrivate(final KeySpec keySpec) throws InvalidKeySpecException {
        // Symmetric to engineGeneratePublic: only PKCS#8 is accepted among encoded specs.
        if (keySpec instanceof EncodedKeySpec) {
            if (keySpec instanceof PKCS8EncodedKeySpec) {
                return generatePrivateFromEncoded((PKCS8EncodedKeySpec) keySpec);
            } else {
                throw new InvalidKeySpecException("An PKCS8EncodedKeySpec is required.");
            }
        } else {
            return generatePrivateFromSpec(keySpec);
        }
    }

    @Override
    public KeySpec engineGetKeySpec(final Key key, final Class keySpecClass) throws InvalidKeySpecException {
        // The algorithm gate runs before any encoding, so a key of another algorithm fails even
        // when an encoded spec is requested.
        if (!supportsKey(key)) {
            throw new InvalidKeySpecException("Key algorithm is not correct.");
        }
        if (keySpecClass == X509EncodedKeySpec.class) {
            if (!(key instanceof PublicKey)) {
                throw new InvalidKeySpecException(KEY_SPEC_MISMATCH_MSG);
            }
            final byte[] arbArray = key.getEncoded();
            final X509EncodedKeySpec spec = new X509EncodedKeySpec(arbArray);
            // EncodedKeySpec keeps its own copy of the bytes, so wiping the encoding obtained from
            // the key does not empty the spec.
            Wiper.DEFAULT.wipe(arbArray);
            return spec;
        } else if (keySpecClass == PKCS8EncodedKeySpec.class) {
            if (!(key instanceof PrivateKey)) {
                throw new InvalidKeySpecException(KEY_SPEC_MISMATCH_MSG);
            }
            final byte[] arbArray = key.getEncoded();
            // A private key that reports a null or empty encoding cannot be expressed as PKCS#8
            // and is reported as a mismatch.
            if (arbArray == null || arbArray.length == 0) {
                throw new InvalidKeySpecException(KEY_SPEC_MISMATCH_MSG);
            }
            final PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(arbArray);
            Wiper.DEFAULT.wipe(arbArray);
            return spec;
        } else {
            // Any other spec class is left to the subclass, which decides which key and spec pairs
            // it can build.
            return buildKeySpec(key, keySpecClass);

        }
    }

    abstract KeySpec buildKeySpec(Key key, Class keySpec) throws InvalidKeySpecException;

    @Override
    public Key engineTranslateKey(final Key key) throws InvalidKeyException {
        if (!supportsKey(key)) {
            throw new InvalidKeyException("Key does not have correct algorithm.");
        }
        // Keys already wrapped by this library are cloned. Other keys are re-imported through
        // their standard encoding, which also runs validatePublicKey on public keys.
        try {
            if (key instanceof PublicKey) {
                if (key instanceof AbstractPublicKeyWrapper) {
                    return (Key) ((AbstractPublicKeyWrapper) key).clone();
                }

                return generatePublicFromEncoded(new X509EncodedKeySpec(key.getEncoded()));

            } else if (key instanceof PrivateKey) {
                if (key instanceof AbstractPrivateKeyWrapper) {
                    return (Key) ((AbstractPrivateKeyWrapper) key).clone();
                }

                return generatePrivateFromEncoded(new PKCS8EncodedKeySpec(key.getEncoded()));
            }
            // A key that is neither public nor private surfaces as the same Unknown key exception
            // as decoding and cloning failures, none of which keep the cause.
            throw new InvalidKeyException(UNKNOWN_KEY_MSG);
        } catch (final InvalidKeySpecException ex) {

            throw new InvalidKeyException(UNKNOWN_KEY_MSG);
        } catch (final CloneNotSupportedException ex) {
            throw new InvalidKeyException(UNKNOWN_KEY_MSG);
        }
    }

    PublicKey generatePublicFromEncoded(final EncodedKeySpec spec) throws InvalidKeySpecException {
        final byte[] encoding = spec.getEncoded();
        // The true flag selects public-key parsing of the algorithm name; the name must then pass
        // algorithmMatches, which here requires exact equality and may be widened by subclasses.
        final String algorithmIdentifierOID = KeyEncoder.readAlgorithmName(encoding, 0, true);
        if (!algorithmMatches(algorithmIdentifierOID)) {
            throw new InvalidKeySpecException("Invalid " + algorithm + " public key encoding.");
        }
        try {
            final com.peldevo.shaded.com.rsa.crypto.PublicKey key =
                KeyEncoder.decodePublicKey(encoding, 0, cryptoModule);
            // Validation runs after decoding and before wrapping, so a subclass can reject a
            // well-formed encoding whose content is out of range.
            validatePublicKey(key);
            return KeyAdapterFactory.forPublicKey(algorithm, key, cryptoModule);
        } catch (final InvalidAlgorithmParameterException ex) {
            throw new InvalidKeySpecException(ex.getMessage());
        }
    }

    boolean algorithmMatches(final String algorithmIdentifierOID) {
        return algorithm.equals(algorithmIdentifierOID);
    }

    /**
     * Hook for checks on decoded public keys; generatePublicFromEncoded calls it, and subclass
     * spec paths may call it too.
     */
    void validatePublicKey(final com.peldevo.shaded.com.rsa.crypto.PublicKey key) throws InvalidKeySpecException {
        // Do nothing. Overridden by subclasses as necessary.
    }

    PrivateKey generatePrivateFromEncoded(final EncodedKeySpec spec) throws InvalidKeySpecException {
        final byte[] encoding = spec.getEncoded();
        final String algorithmIdentifierOID = KeyEncoder.readAlgorithmName(encoding, 0, false);

        // Unlike the public path, the name only has to contain the algorithm string; with
        // algorithm "EC", a read name such as "ECDSA" would also pass. No validation hook follows
        // for private keys.
        if (algorithmIdentifierOID.indexOf(algorithm) < 0) {
            throw new InvalidKeySpecException("Invalid " + algorithm + " private key encoding.");
        }

        try {
            final com.peldevo.shaded.com.rsa.crypto.PrivateKey key =
                KeyEncoder.decodePrivateKey(encoding, 0, cryptoModule);

            return KeyAdapterFactory.forPrivateKey(algorithm, key, cryptoModule);
        } catch (final InvalidAlgorithmParameterException ex) {
            throw new InvalidKeySpecException(ex.getMessage());
        }

    }

    /**
     * Decides which JCA keys engineGetKeySpec and engineTranslateKey accept.
     */
    protected abstract boolean supportsKey(Key key);

    /**
     * Static, so it needs no factory instance; the target module and expected algorithm are passed
     * in by the caller.
     */
    public static com.peldevo.shaded.com.rsa.crypto.PublicKey toNativePublicKey(final PublicKey key,
        final String algorithm, final CryptoModule module) throws InvalidKeyException {
        if (key instanceof AbstractPublicKeyWrapper) {
            final com.peldevo.shaded.com.rsa.crypto.PublicKey realKey =
                ((AbstractPublicKeyWrapper) key).getPublicKey();
            // Device-resident keys are rebuilt inside the target module; other wrapped keys go
            // through KeyConverter for that module.
            if (realKey instanceof DevicePublicKey) {
                return fetchDevicePublicKey(module, realKey);
            }
            return (com.peldevo.shaded.com.rsa.crypto.PublicKey) KeyConverter.convert(realKey, module);
        } else {
            // Keys not wrapped by this library must carry an encoding whose algorithm name equals
            // the requested one exactly before being decoded into the module.
            final byte[] encoding = key.getEncoded();
            final String algId = KeyEncoder.readAlgorithmName(encoding, 0, true);
            if (!algId.equals(algorithm)) {
                throw new InvalidKeyException("Invalid Public Key");
            }
            try {
                return KeyEncoder.decodePublicKey(encoding, 0, module);
            } catch (final InvalidAlgorithmParameterException ex) {
                throw new InvalidKeyException(ex.getMessage());
            }
        }
    }

    public static com.peldevo.shaded.com.rsa.crypto.PrivateKey toNativePrivateKey(final PrivateKey key,
        final String algorithm, final CryptoModule module) throws InvalidKeyException {
        if (key instanceof AbstractPrivateKeyWrapper) {
            final com.peldevo.shaded.com.rsa.crypto.PrivateKey realKey =
                ((AbstractPrivateKeyWrapper) key).getPrivateKey();
            if (realKey instanceof DevicePrivateKey) {
                return fetchDevicePrivateKey(module, realKey);
            }
            try {
                return (com.peldevo.shaded.com.rsa.crypto.PrivateKey) KeyConverter.convert(realKey, module);
            } catch (final com.peldevo.shaded.com.rsa.crypto.InvalidKeyException e) {
                throw new InvalidKeyException(e);
            }
        } else {
            final byte[] encoding = key.getEncoded();
            final String algId = KeyEncoder.readAlgorithmName(encoding, 0, false);
            if (!algId.equals(algorithm)) {
                throw new InvalidKeyException("Invalid Private Key");
            }
            try {
                return KeyEncoder.decodePrivateKey(encoding, 0, module);
            } catch (final InvalidAlgorithmParameterException ex) {
                throw new InvalidKeyException(ex.getMessage());
            }
        }
    }

    /**
     * Only PKCS#11 modules can rebuild device keys. An audited module is unwrapped to its delegate
     * first, so its key builder can be cast to KeyFactory2. The key's algorithm selects RSA or
     * DSA, and any other name is treated as EC. The new key is created from the stored key handle.
     */
    private static com.peldevo.shaded.com.rsa.crypto.PrivateKey
        fetchDevicePrivateKey(final CryptoModule cryptoModule,
            final com.peldevo.shaded.com.rsa.crypto.PrivateKey realKey) throws InvalidKeyException {

        if (cryptoModule.getDeviceType().equals(Device.PKCS11.toString())) {
            CryptoModule theModule = cryptoModule;
            if (theModule instanceof AuditedCryptoModule) {
                theModule = ((AuditedCryptoModule) theModule).getDelegate();
            }
            final DevicePrivateKey deviceKey = (DevicePrivateKey) realKey;
            final KeyFactory2 kf = (KeyFactory2) theModule.getKeyBuilder();
            if (deviceKey.getAlg().equals("RSA")) {
                return kf.newDeviceRSAPrivateKey(deviceKey.getKeyHandle());
            } else if (deviceKey.getAlg().equals("DSA")) {
                return kf.newDeviceDSAPrivateKey(deviceKey.getKeyHandle());
            } else {
                return kf.newDeviceECPrivateKey(deviceKey.getKeyHandle());
            }
        } else {
            throw new InvalidKeyException(PKCS11_MISMATCH_MSG);

        }
    }

    /**
     * Same dispatch as fetchDevicePrivateKey, except that public device keys are rebuilt from
     * their key id rather than a key handle.
     */
    private static com.peldevo.shaded.com.rsa.crypto.PublicKey fetchDevicePublicKey(final CryptoModule cryptoModule,
        final com.peldevo.shaded.com.rsa.crypto.PublicKey realKey) throws InvalidKeyException {

        if (cryptoModule.getDeviceType().equals(Device.PKCS11.toString())) {
            CryptoModule theModule = cryptoModule;
            if (theModule instanceof AuditedCryptoModule) {
                theModule = ((AuditedCryptoModule) theModule).getDelegate();
            }
            final DevicePublicKey deviceKey = (DevicePublicKey) realKey;
            final KeyFactory2 kf = (KeyFactory2) theModule.getKeyBuilder();
            if (deviceKey.getAlg().equals("RSA")) {
                return kf.newDeviceRSAPublicKey(deviceKey.getKeyId());
            } else if (deviceKey.getAlg().equals("DSA")) {
                return kf.newDeviceDSAPublicKey(deviceKey.getKeyId());
            } else {
                return kf.newDeviceECPublicKey(deviceKey.getKeyId());
            }
        } else {
            throw new InvalidKeyException(PKCS11_MISMATCH_MSG);

        }
    }

}
