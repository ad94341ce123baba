package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.KeyFactory2;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11EncodedKeySpec;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11Key;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11KeyAttribute;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11KeyAttributes;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11KeyGenParamSpec;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11KeySpec;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11SessionParameterSpec;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for use with {@code CryptoModule} instances.
 */
public final class ModuleUtils {

    /**
     * The key type name for PKCS11 keys.
     */
    public static final String KEY_TYPE_NAME = "PKCS11Key";

    /**
     * Utility constructor.
     */
    private ModuleUtils() {
        // Do nothing.
    }

    /**
     * Create a {@code CryptoModule} instance initialized using a specification, configuring it as
     * specified.
     *
     * @param context
     *            the FIPS context to use
     * @param spec
     *            a PKCS11SessionParameterSpec
     * @return a new CryptoModule
     */
    public static CryptoModule createModule(final FipsContext context, final PKCS11SessionParameterSpec spec) {
        // Opens the module through the registry using only the spec's library name, token label
        // and passphrase.
        return ModuleRegistry.openModule(context, spec.getLibraryName(), spec.getTokenLabel(), spec.getPassPhrase());
    }

    /**
     * Finds a key.
     *
     * @param module
     *            The CryptoModule to use.
     * @param keySpec
     *            The KeySpec to use.
     * @param keyClass
     *            The KeyClass to use.
     * @param keyType
     *            The KeyType to use.
     * @return The found key.
     * @throws InvalidKeySpecException
     *             When key cannot be found.
     */
    public static Key findKey(final CryptoModule module, final KeySpec keySpec,
            final byte[] keyClass, final byte[] keyType)
            throws InvalidKeySpecException {
        KeyFactory2 keyFactory2;
        try {
            // On a PKCS #11 device the key is looked up through the device key factory. For any
            // other module type, a device key object is built directly from the spec. In both
            // cases the spec must be a PKCS11KeySpec or a PKCS11EncodedKeySpec; any other type
            // raises ClassCastException rather than InvalidKeySpecException.
            if (module.getDeviceType().equals(Device.PKCS11.toString())) {
                CryptoModule cryptoModule = module;
                // The audited wrapper is unwrapped because only the underlying key builder is cast
                // to KeyFactory2.
                if (cryptoModule instanceof AuditedCryptoModule) {
                    cryptoModule = ((AuditedCryptoModule) cryptoModule).getDelegate();
                }
                Key foundKey;
                if (keySpec instanceof PKCS11KeySpec) {
                    keyFactory2 = (KeyFactory2) cryptoModule.getKeyBuilder();
                    final PKCS11KeySpec pkcs11KeySpec = (PKCS11KeySpec) keySpec;
                    foundKey = lookupKey(pkcs11KeySpec, keyFactory2, keyClass, keyType);
                } else {
                    keyFactory2 = (KeyFactory2) cryptoModule.getKeyBuilder();
                    final PKCS11EncodedKeySpec pkcs11EncodedKeySpec = (PKCS11EncodedKeySpec) keySpec;
                    foundKey = lookupEncodedKey(pkcs11EncodedKeySpec, keyFactory2, keyClass, keyType);
                }

                return foundKey;
            }
            if (keySpec instanceof PKCS11KeySpec) {
                return createKeyObject((PKCS11KeySpec) keySpec, keyClass, keyType, module);
            }
            return createEncodedKeyObject((PKCS11EncodedKeySpec) keySpec, keyClass, keyType, module);

        } catch (CryptoException e) {
            throw new InvalidKeySpecException("Key not found on device", e);
        }
    }

    /**
     * Look up a key using a KeyFactory2.
     *
     * @param keySpec
     *            The key specification.
     * @param keyFactory
     *            The keyFactory to use to find the key.
     * @param keyClass
     *            The KeyClass to use.
     * @param keyType
     *            The KeyType to use.
     * @return The retrieved key
     */
    private static Key lookupKey(final PKCS11KeySpec keySpec, final KeyFactory2 keyFactory,
            final byte[] keyClass, final byte[] keyType) {
        final Key foundKey;
        // The class and type arrays are compared by reference, so only the KeyConverter constants
        // themselves select a branch. An array with equal contents falls to the last branch. A
        // class that is neither private nor public is looked up as a secret key. A type that is
        // neither RSA nor DSA is looked up as EC.
        if (keyClass == KeyConverter.PRIVATE_KEY_CLASS) {
            if (keyType == KeyConverter.RSA_KEY_TYPE) {
                foundKey = keyFactory.newDeviceRSAPrivateKey(keySpec.getUniqueKeyID());
            } else if (keyType == KeyConverter.DSA_KEY_TYPE) {
                foundKey = keyFactory.newDeviceDSAPrivateKey(keySpec.getUniqueKeyID());
            } else {
                foundKey = keyFactory.newDeviceECPrivateKey(keySpec.getUniqueKeyID());
            }
        } else if (keyClass == KeyConverter.PUBLIC_KEY_CLASS) {
            if (keyType == KeyConverter.RSA_KEY_TYPE) {
                foundKey = keyFactory.newDeviceRSAPublicKey(keySpec.getUniqueKeyID());
            } else if (keyType == KeyConverter.DSA_KEY_TYPE) {
                foundKey = keyFactory.newDeviceDSAPublicKey(keySpec.getUniqueKeyID());
            } else {
                foundKey = keyFactory.newDeviceECPublicKey(keySpec.getUniqueKeyID());
            }
        } else {
            foundKey = keyFactory.newDeviceSecretKey(keySpec.getUniqueKeyID());
        }
        return foundKey;
    }

    private static Key lookupEncodedKey(final PKCS11EncodedKeySpec pkcs11EncodedKeySpec, final KeyFactory2 keyFactory2,
            final byte[] keyClass, final byte[] keyType) {
        // The encoding must decode to at least two elements, and only the second one is used here.
        final byte[][] asn1Key = Asn1Codec.decode(pkcs11EncodedKeySpec.getEncoded());
        // The unique key id follows the first eight bytes of the encoded id.
        final byte[] uniqueKeyId = new byte[asn1Key[1].length - 8];
        // For a 24-byte second element, bytes 8 to 23 become a 16-byte ID. An element shorter than
        // eight bytes gives a negative array size and throws.
        System.arraycopy(asn1Key[1], 8, uniqueKeyId, 0, uniqueKeyId.length);
        final Key foundKey;
        // Same branch rules as lookupKey, including the reference comparison of the class and type
        // arrays.
        if (keyClass == KeyConverter.PRIVATE_KEY_CLASS) {
            if (keyType == KeyConverter.RSA_KEY_TYPE) {
                foundKey = keyFactory2.newDeviceRSAPrivateKey(uniqueKeyId);
            } else if (keyType == KeyConverter.DSA_KEY_TYPE) {
                foundKey = keyFactory2.newDeviceDSAPrivateKey(uniqueKeyId);
            } else {
                foundKey = keyFactory2.newDeviceECPrivateKey(uniqueKeyId);
            }
        } else if (keyClass == KeyConverter.PUBLIC_KEY_CLASS) {
            if (keyType == KeyConverter.RSA_KEY_TYPE) {
                foundKey = keyFactory2.newDeviceRSAPublicKey(uniqueKeyId);
            } else if (keyType == KeyConverter.DSA_KEY_TYPE) {
                foundKey = keyFactory2.newDeviceDSAPublicKey(uniqueKeyId);
            } else {
                foundKey = keyFactory2.newDeviceECPublicKey(uniqueKeyId);
            }
        } else {
            foundKey = keyFactory2.newDeviceSecretKey(uniqueKeyId);
        }
        return foundKey;
    }

    /**
     * Creates Key objects from the specification and other information specified.
     *
     * @param keySpec
     *            The KeySpec to use.
     * @param keyClass
     *            The KeyClass to use.
     * @param keyType
     *            The keyType to use.
     * @param module
     *            The cryptoModule to use.
     * @return The retrieved key.
     */
    private static Key createKeyObject(final PKCS11KeySpec keySpec,
            final byte[] keyClass, final byte[] keyType, final CryptoModule module) {
        // Any class other than the private-key constant, the secret-key class included, produces a
        // DevicePublicKey.
        if (keyClass == KeyConverter.PRIVATE_KEY_CLASS) {
            return new DevicePrivateKey(module, keySpec.getManufacturerId(),
                    keySpec.getUniqueKeyID(), "keyLabel", keyType);
        }
        return new DevicePublicKey(module, keySpec.getManufacturerId(),
                keySpec.getUniqueKeyID(), "keyLabel", keyType);
    }

    /**
     * Creates Key objects from the specification and other information specified.
     *
     * @param keySpec
     *            The KeySpec to use.
     * @param keyClass
     *            The KeyClass to use.
     * @param keyType
     *            The keyType to use.
     * @param module
     *            The cryptoModule to use.
     * @return The retrieved key.
     */
    private static Key createEncodedKeyObject(final PKCS11EncodedKeySpec keySpec,
            final byte[] keyClass, final byte[] keyType, final CryptoModule module) {
        // Element 0 is taken as the manufacturer ID and element 1 as the key ID, matching the
        // order resolveKeyEncoding encodes them in. Unlike lookupEncodedKey, the second element is
        // used whole.
        byte[][] keyInfo = Asn1Codec.decode(keySpec.getEncoded());

        if (keyClass == KeyConverter.PRIVATE_KEY_CLASS) {
            return new DevicePrivateKey(module, keyInfo[0], keyInfo[1], null, keyType);
        }
        return new DevicePublicKey(module, keyInfo[0], keyInfo[1], null, keyType);
    }

    /**
     * Creates key generation parameters for CryptoModule key generation.
     *
     * @param algorithmParameterSpec
     *            The algorithmParameterSpec to use.
     * @param provSpecificPrivAttributes
     *            The provSpecificPrivAttributes to use
     * @param provSpecificPublAttributes
     *            the provSpecificPublAttributes to use
     * @return The generated key gen param spec.
     */
    public static AlgorithmParameterSpec keyGenParams(final AlgorithmParameterSpec algorithmParameterSpec,
            final PKCS11KeyAttributes provSpecificPrivAttributes,
            final PKCS11KeyAttributes provSpecificPublAttributes) {

        // Private and public attributes are merged into one list. When both sets are null, a null
        // list is passed on.
        final List<PKCS11KeyAttribute> modulePrivAttributes = buildAttributeList(
                provSpecificPrivAttributes, provSpecificPublAttributes);
        return new PKCS11KeyGenParamSpec(algorithmParameterSpec, modulePrivAttributes);
    }

    /**
     * Creates key generation parameters for CryptoModule key generation.
     *
     * @param keyType
     *            The keyType to use
     * @param provSpecificPrivAttributes
     *            The provSpecificPrivAttributes to use
     * @param provSpecificPublAttributes
     *            The provSpecificPublAttributes to use
     * @return The generated key gen param spec.
     */
    public static AlgorithmParameterSpec keyGenParamsForType(final int keyType,
            final PKCS11KeyAttributes provSpecificPrivAttributes,
            final PKCS11KeyAttributes provSpecificPublAttributes) {

        final List<PKCS11KeyAttribute> modulePrivAttributes = buildAttributeList(
                provSpecificPrivAttributes, provSpecificPublAttributes);
        return new PKCS11KeyGenParamSpec(keyType, modulePrivAttributes);
    }
    
    /**
     * Resolves the key encoding based on encoded or by using manufacturer and
     * device ids.
     * 
     * @param key1 the encoded key
     * @param key the PK11Key
     * @return an array of bytes representing the key
     */
    public static byte[] resolveKeyEncoding(byte[] key1, PKCS11Key key) {
        // A non-empty encoding is returned unchanged. Only a null or empty one is rebuilt from the
        // key's manufacturer ID and key ID. Any failure there, including a null key, becomes a
        // SecurityException.
        byte[] bytes = key1;
        if (bytes == null || bytes.length == 0)
        {
            try
            {
                bytes = Asn1Codec.encode(key.getManufacturerId(),
                        key.getKeyId());
            }
            catch (final Exception e)
            {
                throw new SecurityException("Could not ASN.1 encode key.", e);
            }
        }
        return bytes;
    }
    
    /**
     * Takes the provider key attributes and builds a new list of
     * {@code PKCS11KeyAttribute} objects that the CryptoModule object expects.
     * 
     * @param provSpecificPrivAttributes
     *            The provSpecificPrivAttributes to use
     * @param provSpecificPublAttributes
     *            the provSpecificPublAttributes to use.
     * @return A new list of PKCS11KeyAttribute Objects
     */
    private static List<PKCS11KeyAttribute> buildAttributeList(
            final PKCS11KeyAttributes provSpecificPrivAttributes,
            final PKCS11KeyAttributes provSpecificPublAttributes) {
        // Each bit is tested in both sets, so a bit set in either one adds the attribute to the
        // single merged list. A missing set counts as all bits clear.
        if (provSpecificPrivAttributes == null && provSpecificPublAttributes == null) {
            return null;
        }

        final List<PKCS11KeyAttribute> moduleAttributeList = new ArrayList<PKCS11KeyAttribute>();
        int provTokenFlag = 0;
        int provKeyUsage = 0;
        if (provSpecificPrivAttributes != null) {
            provTokenFlag = provSpecificPrivAttributes.getTokenFlag();
            provKeyUsage = provSpecificPrivAttributes.getKeyUsage();
        }
        int provPublTokenFlag = 0;
        int provPublKeyUsage = 0;
        if (provSpecificPublAttributes != null) {
            provPublTokenFlag = provSpecificPublAttributes.getTokenFlag();
            provPublKeyUsage = provSpecificPublAttributes.getKeyUsage();
        }

        // Token flag bits are independent. Bit 2 adds attribute 354 as false and bit 1 adds
        // attribute 1 as true, so a flag of 3 adds both.
        if (((provTokenFlag & 2) == 2)
                || ((provPublTokenFlag & 2) == 2)) {
            moduleAttributeList.add(new PKCS11KeyAttribute(354, false));
        }
        if (((provTokenFlag & 1) == 1)
                || ((provPublTokenFlag & 1) == 1)) {
            moduleAttributeList.add(new PKCS11KeyAttribute(1, true));
        }

        // Any of usage bits 0x100, 0x80, 8 or 4 adds 266 and 267 together, and only once even if
        // several of those bits are set.
        if (((provKeyUsage & 0x100) == 0x100)
                || ((provPublKeyUsage & 0x100) == 0x100)
                || ((provKeyUsage & 0x80) == 0x80)
                || ((provPublKeyUsage & 0x80) == 0x80)
                || ((provKeyUsage & 8) == 8)
                || ((provPublKeyUsage & 8) == 8)
                || ((provKeyUsage & 4) == 4)
                || ((provPublKeyUsage & 4) == 4)) {
            moduleAttributeList.add(new PKCS11KeyAttribute(266, true));
            moduleAttributeList.add(new PKCS11KeyAttribute(267, true));
        }
        if (((provKeyUsage & 0x40) == 0x40)
                || ((provPublKeyUsage & 0x40) == 0x40)) {
            moduleAttributeList.add(new PKCS11KeyAttribute(262, true));
        }
        // Bits 0x20, 2 and 1 are checked in that order and only the first match applies. 0x20 sets
        // 260 and 261 true, 2 sets 260 true and 261 false, and 1 does the reverse. A usage of 3
        // therefore behaves like 2.
        if (((provKeyUsage & 0x20) == 0x20)
                || ((provPublKeyUsage & 0x20) == 0x20)) {

            moduleAttributeList.add(new PKCS11KeyAttribute(260, true));
            moduleAttributeList.add(new PKCS11KeyAttribute(261, true));
        } else if (((provKeyUsage & 2) == 2)
                || ((provPublKeyUsage & 2) == 2)) {

            moduleAttributeList.add(new PKCS11KeyAttribute(260, true));
            moduleAttributeList.add(new PKCS11KeyAttribute(261, false));
        } else if (((provKeyUsage & 1) == 1)
                || ((provPublKeyUsage & 1) == 1)) {

            moduleAttributeList.add(new PKCS11KeyAttribute(260, false));
            moduleAttributeList.add(new PKCS11KeyAttribute(261, true));
        }

        // If either set is present but no bit matches, the result is an empty list rather than
        // null.
        return moduleAttributeList;
    }

    /**
     * Returns whether the specified {@code CryptoModule} instance represents a PKCS #11 token.
     *
     * @param module
     *            the module to check (or null)
     * @return a boolean that is true if {@code module} is a PKCS #11 module
     */
    public static boolean isPKCS11Module(final CryptoModule module) {
        // A null module gives false rather than an exception.
        return module != null && module.getDeviceType().equals(Device.PKCS11.toString());
    }

}
