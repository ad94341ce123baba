/*
 * Builds RSA keys for the key factory base class from JCA key specs or PKCS#11 key references, and
 * turns RSA keys back into key specs. Spec values are converted to bytes and passed to the
 * inherited key builder. For PKCS#11 specs, the key is looked up through the inherited crypto
 * module instead. Either way, the resulting module key is wrapped by KeyAdapterFactory as a JCA
 * key. buildKeySpec goes the other way, using only the JCA key interfaces and no module call.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11EncodedKeySpec;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11Key;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11KeySpec;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAMultiPrimePrivateCrtKeySpec;
import java.security.spec.RSAOtherPrimeInfo;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.List;

/**
 * A helper class for creating RSA key objects.
 */
public class RsaKeyFactory extends KeyFactoryBase {
    /**
     * The fields keyBuilder, cryptoModule and algorithm used below are inherited, not declared
     * here.
     */
    public RsaKeyFactory(final FipsContext config, final List<Device> types, final CryptoModule module) {
        super("RSA", config, types, module);
    }

    /**
     * Checks whether the key's algorithm is RSA.
     */
    @Override
    protected boolean supportsKey(final Key key) {
        if (key == null) {
            return false;
        }
        // The match is exact and case-sensitive, so a key that reports "rsa" is not supported. A
        // key whose getAlgorithm returns null throws NullPointerException.
        return key.getAlgorithm().equals("RSA");
    }

    /**
     * Generate a private key from an RSA or PKCS#11 private key spec.
     *
     * @throws java.security.spec.InvalidKeySpecException if the key spec is not supported
     */
    @Override
    PrivateKey generatePrivateFromSpec(final KeySpec keySpec) throws InvalidKeySpecException {
        final com.peldevo.shaded.com.rsa.crypto.PrivateKey cp;

        // The CRT spec is tested first and the plain RSAPrivateKeySpec last, because in the JDK
        // both CRT spec classes extend RSAPrivateKeySpec. Testing the parent first would build
        // keys from only the modulus and private exponent, dropping the CRT values.
        if (keySpec instanceof RSAPrivateCrtKeySpec) {
            final RSAPrivateCrtKeySpec privateKeySpec = (RSAPrivateCrtKeySpec) keySpec;

            // Two-prime CRT keys pass null for the extra-prime values.
            cp =
                            keyBuilder
                                    .newRSAPrivateKey(BigIntegerConverter.toBytes(privateKeySpec.getModulus()),
                                                      BigIntegerConverter
                                                              .toBytes(privateKeySpec.getPublicExponent()),
                                                      BigIntegerConverter.toBytes(privateKeySpec
                                                                                          .getPrivateExponent()),
                                                      BigIntegerConverter.toBytes(privateKeySpec.getPrimeP()),
                                                      BigIntegerConverter.toBytes(privateKeySpec.getPrimeQ()),
                                                      BigIntegerConverter.toBytes(privateKeySpec
                                                                                          .getPrimeExponentP()),
                                                      BigIntegerConverter.toBytes(privateKeySpec
                                                                                          .getPrimeExponentQ()),
                                                      BigIntegerConverter.toBytes(privateKeySpec
                                                                                          .getCrtCoefficient()), null);

        } else if (keySpec instanceof RSAMultiPrimePrivateCrtKeySpec) {
            final RSAMultiPrimePrivateCrtKeySpec privateKeySpec = (RSAMultiPrimePrivateCrtKeySpec) keySpec;
            // The other-prime info may hold at most one entry, giving at most three primes in
            // total; a longer array is rejected.
            final RSAOtherPrimeInfo[] primeInfo = privateKeySpec.getOtherPrimeInfo();
            // A null or empty other-prime array leaves this null, so the key is built exactly like
            // the two-prime CRT case above.
            byte[][] otherPrimeValues = null;
            if (primeInfo != null) {
                if (primeInfo.length > 1) {
                    throw new InvalidKeySpecException("Multi-prime RSA keys with more than 3 primes is not supported.");
                }
                // Prime, exponent and CRT coefficient of the 3rd prime.
                if (primeInfo.length == 1) {
                    otherPrimeValues = new byte[3][];
                    otherPrimeValues[0] = BigIntegerConverter.toBytes(primeInfo[0].getPrime());
                    otherPrimeValues[1] = BigIntegerConverter.toBytes(primeInfo[0].getExponent());
                    otherPrimeValues[2] = BigIntegerConverter.toBytes(primeInfo[0].getCrtCoefficient());
                }
            }

            cp =
                            keyBuilder
                                    .newRSAPrivateKey(BigIntegerConverter.toBytes(privateKeySpec.getModulus()),
                                                      BigIntegerConverter
                                                              .toBytes(privateKeySpec.getPublicExponent()),
                                                      BigIntegerConverter.toBytes(privateKeySpec
                                                                                          .getPrivateExponent()),
                                                      BigIntegerConverter.toBytes(privateKeySpec.getPrimeP()),
                                                      BigIntegerConverter.toBytes(privateKeySpec.getPrimeQ()),
                                                      BigIntegerConverter.toBytes(privateKeySpec
                                                                                          .getPrimeExponentP()),
                                                      BigIntegerConverter.toBytes(privateKeySpec
                                                                                          .getPrimeExponentQ()),
                                                      BigIntegerConverter.toBytes(privateKeySpec
                                                                                          .getCrtCoefficient()),
                                                      otherPrimeValues);

        } else if (keySpec instanceof RSAPrivateKeySpec) {
            final RSAPrivateKeySpec privateKeySpec = (RSAPrivateKeySpec) keySpec;

            // Only the modulus and private exponent are available, so the shorter builder overload
            // is used. The key has no public exponent or CRT values.
            cp =
                            keyBuilder.newRSAPrivateKey(BigIntegerConverter.toBytes(privateKeySpec.getModulus()),
                                                        BigIntegerConverter
                                                                .toBytes(privateKeySpec.getPrivateExponent()));
        } else if (keySpec instanceof PKCS11KeySpec || keySpec instanceof PKCS11EncodedKeySpec) {
            // The key is located through the module from the PKCS#11 spec and cast to the module
            // private key type. A match of another type would throw ClassCastException.
            cp =
                            (com.peldevo.shaded.com.rsa.crypto.PrivateKey) PKCS11KeyUtil
                                    .findKey(cryptoModule, keySpec, KeyConverter.PRIVATE_TYPE, KeyConverter.EMPTY);
        } else {
            throw new InvalidKeySpecException("Invalid KeySpec for RSA");
        }

        // Each accepted branch ends here, where the module key is wrapped in a JCA PrivateKey for
        // the factory's algorithm.
        return KeyAdapterFactory.forPrivateKey(algorithm, cp, cryptoModule);
    }

    /**
     * Generate a public key from an RSA or PKCS#11 public key spec.
     *
     * @throws java.security.spec.InvalidKeySpecException if the key spec is not supported
     */
    @Override
    PublicKey generatePublicFromSpec(final KeySpec spec) throws InvalidKeySpecException {
        final com.peldevo.shaded.com.rsa.crypto.PublicKey pk;

        // Only a modulus and public exponent are read. PKCS#11 specs are resolved through the
        // module, as in the private case.
        if (spec instanceof RSAPublicKeySpec) {
            pk =
                            keyBuilder.newRSAPublicKey(BigIntegerConverter.toBytes(((RSAPublicKeySpec) spec)
                                                               .getModulus()), BigIntegerConverter
                                                               .toBytes(((RSAPublicKeySpec) spec)
                                                                                .getPublicExponent()));
        } else if (spec instanceof PKCS11KeySpec || spec instanceof PKCS11EncodedKeySpec) {
            pk =
                            (com.peldevo.shaded.com.rsa.crypto.PublicKey) PKCS11KeyUtil
                                    .findKey(cryptoModule, spec, KeyConverter.PUBLIC_TYPE, KeyConverter.EMPTY);
        } else {
            throw new InvalidKeySpecException("Key spec does not match the key.");
        }
        // The module public key is wrapped the same way as in generatePrivateFromSpec.
        return KeyAdapterFactory.forPublicKey(algorithm, pk, cryptoModule);
    }

    /**
     * Build the requested key spec from an RSA or PKCS#11 key.
     *
     * @throws java.security.spec.InvalidKeySpecException if the key spec does not match the key
     */
    @Override
    KeySpec buildKeySpec(final Key key, @SuppressWarnings("rawtypes") final Class keySpecType)
            throws InvalidKeySpecException {
        // Spec types are compared with ==, so only the exact classes match. Asking for
        // KeySpec.class or a subclass falls through to the exception at the end.
        if (key instanceof RSAPublicKey && keySpecType == RSAPublicKeySpec.class) {
            final RSAPublicKey rsaKey = (RSAPublicKey) key;
            return new RSAPublicKeySpec(rsaKey.getModulus(), rsaKey.getPublicExponent());
        } else if (key instanceof RSAPrivateKey && keySpecType == RSAPrivateKeySpec.class) {
            final RSAPrivateKey rsaKey = (RSAPrivateKey) key;
            return new RSAPrivateKeySpec(rsaKey.getModulus(), rsaKey.getPrivateExponent());
        } else if (key instanceof RSAPrivateCrtKey && keySpecType == RSAPrivateCrtKeySpec.class) {
            final RSAPrivateCrtKey rsaKey = (RSAPrivateCrtKey) key;
            return new RSAPrivateCrtKeySpec(rsaKey.getModulus(), rsaKey.getPublicExponent(),
                                            rsaKey.getPrivateExponent(), rsaKey.getPrimeP(), rsaKey.getPrimeQ(),
                                            rsaKey.getPrimeExponentP(), rsaKey.getPrimeExponentQ(),
                                            rsaKey.getCrtCoefficient());
        } else if (key instanceof PKCS11Key) {
            final PKCS11Key pkcs11Key = (PKCS11Key) key;
            // A PKCS#11 key gives either a reference spec built from its manufacturer and key IDs,
            // or a spec holding its encoding. Any other requested type falls through to the
            // exception below.
            if (keySpecType == PKCS11KeySpec.class) {
                return new PKCS11KeySpec(pkcs11Key.getManufacturerId(), pkcs11Key.getKeyId());
            } else if (keySpecType == PKCS11EncodedKeySpec.class) {
                return new PKCS11EncodedKeySpec(pkcs11Key.getEncoded());
            }
        }
        // Reached for every unmatched pair of key and spec type, including a null key, since
        // instanceof is false for null.
        throw new InvalidKeySpecException("Key spec does not match the key.");
    }
}
