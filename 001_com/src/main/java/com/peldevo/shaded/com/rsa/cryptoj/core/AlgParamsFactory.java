/*
 * Converts curve, DSA, Diffie-Hellman and password-based parameters between JCA spec classes and
 * the crypto module's parameter objects, in both directions. Going to JCA, each octet string from
 * the module is read as an unsigned positive BigInteger. Going to the module, BigIntegerConverter
 * turns each BigInteger into bytes and the module's key builder builds the object. The PBE methods
 * share an AlgInputParams map keyed by "salt" and "iterCount": createAlgInputParams fills it and
 * toPBEParameterSpec reads it back. All methods are static and keep no state.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.Cipher;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.DHParams;
import com.peldevo.shaded.com.rsa.crypto.DSAParams;
import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.jsafe.provider.ECExtendedParameterSpec;
import com.peldevo.shaded.com.rsa.jsafe.provider.ECPointVerifiable;
import com.peldevo.shaded.com.rsa.jsafe.provider.JceSupport;
import com.peldevo.shaded.com.rsa.jsafe.provider.X942DHParameterSpec;
import com.peldevo.shaded.com.rsa.jsafe.security.spec.DSADomainParameterGenerationSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidParameterSpecException;
import java.util.List;

import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * This class contains helper methods for converting between JCA AlgorithmParameterSpec objects and
 * cryptography module AlgorithmParams objects.
 */
public final class AlgParamsFactory {
    /**
     * Key usage codes passed as the keyUsage argument. createAlgInputParams accepts a missing spec
     * only for the value 1, which KEY_USAGE_ENCRYPT and KEY_USAGE_WRAP both carry.
     */
    public static final byte KEY_USAGE_ENCRYPT = 1;
    public static final byte KEY_USAGE_DECRYPT = 2;
    public static final byte KEY_USAGE_SIGN = 3;
    public static final byte KEY_USAGE_VERIFY = 4;
    public static final byte KEY_USAGE_WRAP = 1;

    /* Hide the constructor */
    private AlgParamsFactory() {

    }

    /*
     * Helper method to convert from the internal crypto EC structure to the JCA structure.
     */
    public static ECExtendedParameterSpec toExtendedECSpec(final ECParams params) {
        // A null input yields null rather than an exception, so callers can pass optional curve
        // parameters straight through.
        if (params == null) {
            return null;
        }
        final EllipticCurve curve;
        final ECField field;
        final ECPoint p;
        final ECPointVerifiable base;
        final BigInteger n;
        final int h;

        // A prime field is built from its prime. Any other field type is treated as binary, built
        // from its size and, when present, the middle terms of its reduction polynomial.
        if (params.getFieldType() == ECParams.FIELD_FP) {
            // Signum 1 makes the bytes an unsigned magnitude, so a leading byte 0xFF gives 255
            // rather than -1.
            field = new ECFieldFp(new BigInteger(1, params.getFieldPrime().toOctetString()));
        } else {
            if (params.getFieldMidTerms() == null) {
                field = new ECFieldF2m(params.getFieldSize());
            } else {
                field =
                               new ECFieldF2m(params.getFieldSize(), AlgParamsFactory.reverseMidTerms(params
                                       .getFieldMidTerms()));
            }
        }
        curve =
                       new EllipticCurve(field, new BigInteger(1, params.getA().toOctetString()),
                                         new BigInteger(1, params.getB().toOctetString()), params.getSeed());
        p =
                       new ECPoint(new BigInteger(1, params.getBase().getX()),
                                           new BigInteger(1, params.getBase().getY()));
        // Wrapping the base point with its seed and digest keeps the data about how the point was
        // derived, which a plain ECPoint cannot hold.
        base = new ECPointVerifiable(p, params.getBaseSeed(), params.getBaseDigest());
        n = new BigInteger(1, params.getOrder().toOctetString());
        h = params.getCofactor();

        // The extended spec also carries the curve digest, which toECParameterSpec drops.
        return new ECExtendedParameterSpec(curve, base, n, h, params.getDigest());
    }

    /*
     * Helper method to convert from the internal crypto EC structure to the non-extended JCA structure.
     */
    public static ECParameterSpec toECParameterSpec(final ECParams params) {
        // Same conversion as toExtendedECSpec, but without the base point seed and digests, for
        // callers that need the standard JDK class.
        if (params == null) {
            return null;
        }
        final EllipticCurve curve;
        final ECField field;
        final ECPoint base;
        final BigInteger n;
        final int h;
        if (params.getFieldType() == ECParams.FIELD_FP) {
            field = new ECFieldFp(new BigInteger(1, params.getFieldPrime().toOctetString()));
        } else {
            if (params.getFieldMidTerms() == null) {
                field = new ECFieldF2m(params.getFieldSize());
            } else {
                field =
                               new ECFieldF2m(params.getFieldSize(), AlgParamsFactory.reverseMidTerms(params
                                       .getFieldMidTerms()));
            }
        }
        curve =
                       new EllipticCurve(field, new BigInteger(1, params.getA().toOctetString()),
                                         new BigInteger(1, params.getB().toOctetString()), params.getSeed());
        base =
                       new ECPoint(new BigInteger(1, params.getBase().getX()),
                                           new BigInteger(1, params.getBase().getY()));
        n = new BigInteger(1, params.getOrder().toOctetString());
        h = params.getCofactor();

        return new ECParameterSpec(curve, base, n, h);
    }

    /*
     * Helper method to reverse the order of the mid terms for an ECField.
     */
    private static int[] reverseMidTerms(final int[] midTerms) {
        // A single middle term is returned as the same array, not a copy.
        if (midTerms.length == 1) {
            return midTerms;
        }
        // Any other length is read as exactly three terms, so an ascending list such as {2, 3, 7}
        // becomes {7, 3, 2}, the descending order ECFieldF2m requires. An array of length 0 or 2
        // throws ArrayIndexOutOfBoundsException here.
        return new int[]{midTerms[2], midTerms[1], midTerms[0]};
    }

    /*
     * A wrapper to toPQGParams(DSAParameterSpec, String, CryptoModule) without specifying the optional digest.
     */
    public static PQGParams toPQGParams(final DSAParameterSpec spec, final CryptoModule module) {
        return toPQGParams(spec, null, module);
    }

    /*
     * A helper method to convert a DSAParameterSpec to PQGParams, or to DSAParams when the spec is a
     * DSADomainParameterGenerationSpec. Null P, Q or G values are passed on as null.
     */
    public static PQGParams toPQGParams(final DSAParameterSpec spec, final String digest, final CryptoModule module) {
        // Each of P, Q and G is converted only when set, so a partly filled spec reaches the key
        // builder with null byte arrays instead of failing here.
        byte[] p = null;
        byte[] q = null;
        byte[] g = null;
        final BigInteger p1 = spec.getP();
        final BigInteger q2 = spec.getQ();
        final BigInteger g3 = spec.getG();

        if (p1 != null) {
            p = BigIntegerConverter.toBytes(p1);
        }
        if (q2 != null) {
            q = BigIntegerConverter.toBytes(q2);
        }
        if (g3 != null) {
            g = BigIntegerConverter.toBytes(g3);
        }

        // A generation spec also hands over its seed and counter. Only this branch uses the
        // digest; plain DSA specs drop it.
        if (spec instanceof DSADomainParameterGenerationSpec) {
            return module.getKeyBuilder().newDSAParams(p, q, g, ((DSADomainParameterGenerationSpec) spec).getSeedBytes(),
                                                       ((DSADomainParameterGenerationSpec) spec).getCounter(), digest);
        }
        return module.getKeyBuilder().newPQGParams(p, q, g);
    }

    /**
     * Converts module PQG values to a plain DSAParameterSpec and ignores any seed or counter that
     * a DSAParams carries.
     */
    public static DSAParameterSpec toDSAParameterSpec(final PQGParams params) {
        if (params == null) {
            return null;
        }
        // Each of P, Q and G maps to null when absent, so a partial PQGParams becomes a partial
        // DSAParameterSpec.
        return new DSAParameterSpec(params.getP() != null ? new BigInteger(1, params.getP()
                                            .toOctetString()) : null, params.getQ() != null ? new BigInteger(1,
                                                                                                             params
                                                                                                                     .getQ()
                                                                                                                     .toOctetString())
                : null, params.getG() != null ? new BigInteger(1, params.getG().toOctetString()) : null);
    }

    /*
     * A helper method to convert from PQGParams or DSAParams objects to an instance of
     * DSADomainParameterGenerationSpec. Null P, Q or G values stay null.
     */
    public static DSADomainParameterGenerationSpec toDSADomainParameterGenerationSpec(final PQGParams params) {
        if (params == null) {
            return null;
        }

        BigInteger p = null;
        BigInteger q = null;
        BigInteger g = null;
        BigInteger keyLength = null;
        byte[] seed = null;
        // Inputs that are not DSAParams keep a zero counter and a null seed and key length.
        int counter = 0;

        if (params.getP() != null) {
            p = new BigInteger(1, params.getP().toOctetString());
        }
        if (params.getQ() != null) {
            q = new BigInteger(1, params.getQ().toOctetString());
        }
        if (params.getG() != null) {
            g = new BigInteger(1, params.getG().toOctetString());
        }

        if (params instanceof DSAParams) {
            seed = ((DSAParams) params).getSeed();
            counter = ((DSAParams) params).getCounter();
            // The key length is set to 2 only when a seed exists; without a seed it stays null.
            if (seed != null) {
                keyLength = BigInteger.valueOf(2);
            }
        }
        return new DSADomainParameterGenerationSpec(p, q, g, keyLength, seed, counter);
    }

    /*
     * Converts PQGParams to a DSAParameterSpec, or to a DSADomainParameterGenerationSpec when the params are
     * DSAParams.
     */
    public static DSAParameterSpec toDSAParameterSpecOrDomain(final PQGParams params) {
        if (params == null) {
            return null;
        }

        // Unlike the two methods above, this one reads P, Q and G without null checks, so all
        // three must be present or a NullPointerException follows.
        if (params instanceof DSAParams) {
            // The key length here comes from BigIntegerConverter.toBytes(2) whether or not a seed
            // exists, unlike in toDSADomainParameterGenerationSpec.
            return new DSADomainParameterGenerationSpec(new BigInteger(1, params.getP().toOctetString()),
                                                        new BigInteger(1, params.getQ().toOctetString()), new BigInteger(
                                                                1, params.getG().toOctetString()), new BigInteger(1, BigIntegerConverter
                                                                .toBytes(2)), ((DSAParams) params).getSeed(), ((DSAParams) params).getCounter());
        }
        return new DSAParameterSpec(new BigInteger(1, params.getP().toOctetString()), new BigInteger(1, params.getQ()
                                            .toOctetString()), new BigInteger(1, params.getG().toOctetString()));
    }

    /*
     * Helper method to convert from the internal crypto PQG params to the JCA structure.
     */
    public static DHParameterSpec toDHParameterSpec(final PQGParams params) {
        if (params == null) {
            return null;
        }

        // P and G are required; a PQGParams without them throws NullPointerException here.
        final BigInteger p = new BigInteger(1, params.getP().toOctetString());
        final BigInteger g = new BigInteger(1, params.getG().toOctetString());

        // The private value length l comes from the DH maximum exponent length when available,
        // else from Q's bit length. For example, a 160-bit Q gives l = 160. With neither, the
        // two-argument constructor leaves l at 0.
        if (params instanceof DHParams) {
            return new DHParameterSpec(p, g, ((DHParams) params).getMaxExponentLen());
        } else {
            if (params.getQ() == null) {
                return new DHParameterSpec(p, g);
            }
            final int l = params.getQ().getBitLength();
            return new DHParameterSpec(p, g, l);
        }
    }

    public static X942DHParameterSpec toX942DHParameterSpec(final PQGParams params) {
        if (params == null) {
            return null;
        }

        // Only DHParams supply J, seed and counter. The counter is reported only alongside a seed,
        // so a seedless DHParams gets null for both. P, G and Q must all be set in either branch.
        if (params instanceof DHParams) {
            final DHParams dhParams = (DHParams) params;
            return new X942DHParameterSpec(new BigInteger(1, params.getP().toOctetString()), new BigInteger(1, params
                    .getG()
                    .toOctetString()), new BigInteger(1, params.getQ().toOctetString()), dhParams.getJ() == null
                    ? null
                    : new BigInteger(1,
                                                                                                                       dhParams
                                                                                                                               .getJ()
                                                                                                                               .toOctetString()),
                                                   dhParams.getSeed(), dhParams.getSeed() == null ? null : BigInteger
                                                           .valueOf(dhParams.getCounter()));
        } else {
            // Plain PQG params have no X9.42 extras, so J, seed and counter are null.
            return new X942DHParameterSpec(new BigInteger(1, params.getP().toOctetString()), new BigInteger(1, params
                    .getG()
                    .toOctetString()), new BigInteger(1, params.getQ().toOctetString()), null, null, null);
        }
    }

    /*
     * Helper method to convert from a com.rsa.jsafe.provider.X942DHParameterSpec to the internal crypto DH
     * params.
     */
    public static PQGParams toDHParams(final X942DHParameterSpec spec, final CryptoModule module) {
        // Inverse of toX942DHParameterSpec: a missing J stays null and a missing counter becomes
        // 0.
        return module.getKeyBuilder().newDHParams(BigIntegerConverter.toBytes(spec.getP()),
                                                  BigIntegerConverter.toBytes(spec.getG()),
                                                  BigIntegerConverter.toBytes(spec.getQ()),
                                                  spec.getJ() == null ? null : BigIntegerConverter.toBytes(spec.getJ()),
                                                  spec.getSeed(), spec.getPGenCounter() == null ? 0 : spec
                                                          .getPGenCounter()
                                                          .intValue());
    }

    /*
     * Helper method to convert from a javax.crypto.spec.DHParameterSpec to the internal crypto DH params.
     * This method has no x942 data.
     */
    public static PQGParams toDHParams(final DHParameterSpec spec, final CryptoModule module) {
        // The plain spec has no Q, so null is passed. getL() is 0 when the spec was built without
        // a length.
        return module.getKeyBuilder().newDHParams(BigIntegerConverter.toBytes(spec.getP()),
                                                  BigIntegerConverter.toBytes(spec.getG()), null, spec.getL());
    }

    // Start of toPBE methods
    /*
     * A helper method to convert from an AlgInputParams object to a PBEParameterSpec.
     */
    public static PBEParameterSpec toPBEParameterSpec(final AlgInputParams params) {
        // The keys must match those set by createAlgInputParams. A missing iterCount entry fails
        // with NullPointerException on unboxing, and a value of another type fails with
        // ClassCastException.
        final byte[] salt = (byte[]) params.get("salt");
        final int iterationCount = ((Integer) params.get("iterCount")).intValue();
        final PBEParameterSpec spec = new PBEParameterSpec(salt, iterationCount);
        return spec;
    }

    /*
     * Helper method to convert the PBE parameters of a cipher to the JCA AlgorithmParameters structure.
     * Returns null if the parameters cannot be created.
     */
    public static AlgorithmParameters toPBEAlgorithmParameters(final FipsContext config, final Cipher cipher,
            final List<Device> devices) {

        try {
            // A provider is built from the same configuration and devices, so the PBE parameters
            // come from that provider instead of whatever the JCA lookup order would pick.
            final Provider thisProvider = JceSupport.newProvider(config, devices);
            // The cipher's parameters must be AlgInputParams holding salt and iterCount. A
            // ClassCastException here is not caught.
            final PBEParameterSpec spec = toPBEParameterSpec((AlgInputParams) cipher.getAlgorithmParams());
            final AlgorithmParameters params = AlgorithmParameters.getInstance("PBE", thisProvider);
            params.init(spec);
            return params;
        }
        catch (final NoSuchAlgorithmException nsae) {
            return null;
        }
        catch (final InvalidParameterSpecException ipse) {
            return null;
        }
    }

    // End of toPBEAlgorithmParameters

    /*
     * A helper method to convert from an AlgorithmParameterSpec object to an AlgInputParams object for CipherSpi
     * objects. Without a spec, usage 1 gets a random salt and a default iteration count.
     */
    public static AlgInputParams createAlgInputParams(final int keyUsage, final AlgorithmParameterSpec spec,
                                               final FipsContext config, final List<Device> devices,
                                               final SecureRandom random) throws InvalidAlgorithmParameterException {
        final FipsContext pc = config;
        byte[] saltValue;
        int iterationValue;

        // Without a spec, only usage 1 may proceed with generated defaults; every other usage is
        // rejected.
        if (spec == null) {
            if (keyUsage != 1) {
                throw new InvalidAlgorithmParameterException("Invalid Algorithm Parameters.");
            }
            saltValue = new byte[DEFAULT_SEED_BYTES]; // Defaulting to 20 bytes
            // The salt comes from the caller's SecureRandom, so each call without a spec gets a
            // fresh salt.
            random.nextBytes(saltValue);
            iterationValue = DEFAULT_PRIME_BITS; // Defaulting to 1024 iterations
        } else {
            // Only PBEParameterSpec is accepted, and the exception message names the rejected
            // class.
            if (!(spec instanceof PBEParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Unsupported parameter spec: " + spec.getClass().getName());
            }
            final PBEParameterSpec pbeSpec = (PBEParameterSpec) spec;
            saltValue = pbeSpec.getSalt();
            iterationValue = pbeSpec.getIterationCount();
        }
        // The params object is created for the same configuration and devices, then filled under
        // the keys that toPBEParameterSpec reads.
        final AlgInputParams params = CipherFactory.createParams(pc, devices);
        params.set("salt", saltValue);
        params.set("iterCount", iterationValue);

        return params;
    }

    /**
     * createAlgInputParams uses these two constants as the default iteration count and the default
     * salt length in bytes.
     */
    private static final int DEFAULT_PRIME_BITS = 1024;
    private static final int DEFAULT_SEED_BYTES = 20;
}
