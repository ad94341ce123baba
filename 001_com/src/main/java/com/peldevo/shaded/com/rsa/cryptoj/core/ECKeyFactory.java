/*
 * Builds and inspects elliptic-curve keys for the JCA key factory framework, as the EC subclass of
 * KeyFactoryBase. Public and private keys arrive in one of two ways. ECPublicKeySpec and
 * ECPrivateKeySpec have their curve parameters converted into the module's ECParams by
 * createECParamsFromSpec. PKCS#11 specs are instead looked up in the crypto module. Both results
 * are wrapped by KeyAdapterFactory. Public keys built from coordinates pass through
 * validatePublicKey, which the base class also calls after decoding X.509 encodings, while
 * buildKeySpec copies a key's point or scalar and parameters back into a standard spec.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.ECPublicKey;
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.jsafe.provider.ECExtendedParameterSpec;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11EncodedKeySpec;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11KeySpec;

import java.math.BigInteger;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.List;

public class ECKeyFactory extends KeyFactoryBase {
    public static final byte FIELD_TYPE_PRIME = 1;
    public static final byte FIELD_TYPE_BINARY = 2;
    public static final byte CURVE_TYPE_CUSTOM = 3;
    public static final byte POINT_ENCODING_UNCOMPRESSED = 4;
    public static final byte KEY_TYPE_DEFAULT = 1;
    /**
     * Identifier strings that supportsKey also accepts as key algorithm names, written there as
     * literals.
     */
    private static final String OID_EC_PUBLIC_KEY = "1.2.840.10045.2.1";
    private static final String OID_ECDH_PUBLIC_KEY = "1.3.132.1.12";

    /**
     * Passing no module makes the base class pick the first available module from deviceList.
     */
    public ECKeyFactory(final FipsContext fipsMode, final List<Device> deviceList) {
        super("EC", fipsMode, deviceList, null);
    }

    /**
     * A non-null cryptoModule takes precedence over deviceList in the base constructor.
     */
    public ECKeyFactory(final FipsContext fipsMode, final List<Device> deviceList, final CryptoModule cryptoModule) {
        super("EC", fipsMode, deviceList, cryptoModule);
    }

    @Override
    protected boolean supportsKey(final Key key) {
        if (key == null) {
            return false;
        }
        // The name "EC" must match exactly, while the two dotted identifiers are compared ignoring
        // case.
        return "EC".equals(key.getAlgorithm()) || key.getAlgorithm().equalsIgnoreCase("1.2.840.10045.2.1")
            || key.getAlgorithm().equalsIgnoreCase("1.3.132.1.12");

    }

    @Override
    PublicKey generatePublicFromSpec(final KeySpec keySpec) throws InvalidKeySpecException {
        com.peldevo.shaded.com.rsa.crypto.PublicKey publicKey;
        if (keySpec instanceof ECPublicKeySpec) {
            final ECPublicKeySpec ecPublicKeySpec = (ECPublicKeySpec) keySpec;
            final BigInteger x = ecPublicKeySpec.getW().getAffineX();
            final BigInteger y = ecPublicKeySpec.getW().getAffineY();
            // Rejects a point at the origin before any parameters are built; e.g. W = (0, 0) fails
            // here, while range checks against the field size come later in validatePublicKey.
            if (x.intValue() == 0 && y.intValue() == 0) {
                throw new InvalidKeySpecException("Invalid EC key value.");
            }
            // Curve parameters are rebuilt through this factory's keyBuilder, so the resulting key
            // belongs to that module.
            final ECParams params =
                createECParamsFromSpec(ecPublicKeySpec.getParams(), keyBuilder);
            publicKey = keyBuilder.newECPublicKey(BigIntegerUtil.toBytes(ecPublicKeySpec.getW().getAffineX()),
                BigIntegerUtil.toBytes(ecPublicKeySpec.getW().getAffineY()), params);
            validatePublicKey(publicKey);
        } else if (keySpec instanceof PKCS11KeySpec || keySpec instanceof PKCS11EncodedKeySpec) {
            // PKCS#11 specs reference a key already held by the module; ModuleUtils.findKey
            // locates it by public-key and algorithm tags instead of building one, and
            // validatePublicKey is not applied on this branch.
            publicKey = (com.peldevo.shaded.com.rsa.crypto.PublicKey) ModuleUtils.findKey(cryptoModule, keySpec,
                KeyConverter.PUBLIC_KEY_TAGS, KeyConverter.ALGORITHM_TAGS);
        } else {
            throw new InvalidKeySpecException("Key spec does not match the key.");
        }
        // Both non-throwing branches end here, so callers receive a JCA PublicKey adapter over the
        // module key.
        return KeyAdapterFactory.forPublicKey(algorithm, publicKey, cryptoModule);
    }

    @Override
    void validatePublicKey(final com.peldevo.shaded.com.rsa.crypto.PublicKey key) throws InvalidKeySpecException {
        final ECPublicKey ecPublicKey = (ECPublicKey) key;
        // Coordinates are read as unsigned magnitudes, so bitLength counts significant bits; e.g.
        // on a curve whose getFieldSize is 256, a 257-bit x fails the second check, while a
        // 256-bit x passes.
        final int xBits = new BigInteger(1, ecPublicKey.getPublicPoint().getX()).bitLength();
        final int yBits = new BigInteger(1, ecPublicKey.getPublicPoint().getY()).bitLength();
        if ((xBits == 0) && (yBits == 0)) {
            throw new InvalidKeySpecException("Invalid EC public key.");
        }
        if ((xBits > ecPublicKey.getParams().getFieldSize()) || (yBits > ecPublicKey.getParams().getFieldSize())) {
            throw new InvalidKeySpecException("Invalid EC public key.");
        }
    }

    /**
     * Returns null when CurveNameMapper has no mapping for the requested name, so callers must
     * handle a null result before using it.
     */
    public static ECParams createECParamsFromName(final ECGenParameterSpec spec, final CryptoModule cryptoModule) {
        final String name = CurveNameMapper.mapName(spec.getName());
        if (name == null) {
            return null;
        }
        return cryptoModule.getKeyBuilder().newECParams(name);
    }

    /**
     * Converts a JCA parameter spec into module ECParams. Besides the curve coefficients, seed,
     * generator, cofactor and order, it derives providerID (the extended spec's curve digest,
     * otherwise "SHA1" when the curve carries a seed, else null), a generator mode, and a
     * generator seed with its digest name, which only an ECExtendedParameterSpec supplies.
     */
    public static ECParams createECParamsFromSpec(final ECParameterSpec spec, final KeyBuilder keyBuilder) {
        final EllipticCurve curve = spec.getCurve();
        byte[] seed = null;
        String seedDigest = null;
        // Generator mode stays 1 unless an extended spec supplies a generator seed: it becomes 2
        // when the curve also has its own seed, and 3 when only the generator seed exists.
        int generator = 1;
        String providerID;

        if (spec instanceof ECExtendedParameterSpec) {
            final ECExtendedParameterSpec extSpec = (ECExtendedParameterSpec) spec;

            seed = extSpec.getGeneratorVerifiable().getSeed();
            seedDigest = extSpec.getGeneratorVerifiable().getDigest();

            providerID = extSpec.getCurveDigest();
            if (seed != null && spec.getCurve().getSeed() != null) {
                generator = 2;
            } else if (seed != null) {
                generator = 3;
            }

        } else {
            if (spec.getCurve().getSeed() == null) {
                providerID = null;
            } else {
                providerID = "SHA1";
            }
        }

        final byte[] fT = new byte[1];
        // Prime fields pass the modulus p. Otherwise the field is treated as binary, so any field
        // other than ECFieldFp must be an ECFieldF2m for the cast below to succeed.
        if (curve.getField() instanceof ECFieldFp) {
            fT[0] = ECKeyFactory.POINT_ENCODING_UNCOMPRESSED;
            return keyBuilder.newECParams(BigIntegerUtil.toBytes(((ECFieldFp) curve.getField()).getP()),
                BigIntegerUtil.toBytes(curve.getA()), BigIntegerUtil.toBytes(curve.getB()), curve.getSeed(),
                BigIntegerUtil.toBytes(spec.getGenerator().getAffineX()),
                BigIntegerUtil.toBytes(spec.getGenerator().getAffineY()), spec.getCofactor(),
                BigIntegerUtil.toBytes(spec.getOrder()), providerID, generator, seed, seedDigest);
        } else {
            final ECFieldF2m f2field = ((ECFieldF2m) curve.getField());
            // The mid-term exponents of the reduction polynomial are copied before being handed to
            // the key builder.
            final int[] mid = ArrayUtil.copyArray(f2field.getMidTermsOfReductionPolynomial());
            return keyBuilder.newECParams(f2field.getM(), mid, BigIntegerUtil.toBytes(curve.getA()),
                BigIntegerUtil.toBytes(curve.getB()), curve.getSeed(),
                BigIntegerUtil.toBytes(spec.getGenerator().getAffineX()),
                BigIntegerUtil.toBytes(spec.getGenerator().getAffineY()), spec.getCofactor(),
                BigIntegerUtil.toBytes(spec.getOrder()), providerID, generator, seed, seedDigest);
        }
    }

    /**
     * Mirrors generatePublicFromSpec, but no zero or range check is applied to the private scalar
     * S.
     */
    @Override
    PrivateKey generatePrivateFromSpec(final KeySpec keySpec) throws InvalidKeySpecException {
        com.peldevo.shaded.com.rsa.crypto.PrivateKey privateKey;
        if (keySpec instanceof ECPrivateKeySpec) {
            final ECPrivateKeySpec ecPrivateKeySpec = (ECPrivateKeySpec) keySpec;
            final ECParams params = createECParamsFromSpec(ecPrivateKeySpec.getParams(), keyBuilder);
            privateKey =
                keyBuilder.newECPrivateKey(BigIntegerUtil.toBytes(ecPrivateKeySpec.getS()), params);
        } else if (keySpec instanceof PKCS11KeySpec || keySpec instanceof PKCS11EncodedKeySpec) {
            privateKey = (com.peldevo.shaded.com.rsa.crypto.PrivateKey) ModuleUtils.findKey(cryptoModule, keySpec,
                KeyConverter.PRIVATE_KEY_TAGS, KeyConverter.ALGORITHM_TAGS);
        } else {
            throw new InvalidKeySpecException("Key spec does not match the key.");
        }
        return KeyAdapterFactory.forPrivateKey(algorithm, privateKey, cryptoModule);
    }

    @Override
    KeySpec buildKeySpec(final Key key, final Class keySpecClass) throws InvalidKeySpecException {
        // Only the exact spec classes are served; subclasses of ECPublicKeySpec or
        // ECPrivateKeySpec and mismatched key and spec pairs fall through to the exception.
        // Encoded specs never reach here because the base class handles them first.
        if (key instanceof java.security.interfaces.ECPublicKey && keySpecClass == ECPublicKeySpec.class) {
            return new ECPublicKeySpec(((java.security.interfaces.ECPublicKey) key).getW(),
                ((java.security.interfaces.ECPublicKey) key).getParams());
        } else if (key instanceof ECPrivateKey && keySpecClass == ECPrivateKeySpec.class) {
            return new ECPrivateKeySpec(((ECPrivateKey) key).getS(), ((ECPrivateKey) key).getParams());
        } else {
            throw new InvalidKeySpecException("KeySpec not valid for given key.");
        }

    }
}
