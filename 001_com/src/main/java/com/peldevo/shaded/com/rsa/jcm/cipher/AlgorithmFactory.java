package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Static factories that build the primitive sets for the three supported
 * parameter types.
 */
public abstract class AlgorithmFactory {
    /** Parameter type 0. */
    public static final int TYPE_DES = 0;
    /** Binary parameter type. */
    public static final int BINARY = 1;
    /** Parameter type 2. */
    public static final int TYPE_AES = 2;

    /**
     * Creates the primitive set for the requested type.
     *
     * @param type one of {@link #TYPE_DES}, {@link #BINARY}, {@link #TYPE_AES}
     * @param r secure random source
     * @return the cipher material factory
     */
    public static KeyMaterialFactory createCipher(final int type, final SecureRandom r) {
        // Each call builds a new set of objects, so no state is shared between calls. Within a
        // case, the same base instance and the same SecureRandom go to every member that takes
        // them.
        switch (type) {
            case TYPE_DES: {
                final CurvePointCheck base                   = new CurvePointCheck();
                final CurveGenerator srngDecodedContext            = new CurveGenerator(base, r);
                final EcBasePointGenerator durationUnits     = new EcBasePointGenerator(r);
                final UnsupportedCurveOp kshIcvParamSpec = new UnsupportedCurveOp(r);
                final CurveSearchImpl objectHandleBuffer          = new CurveSearchImpl();
                // The provider gets the same generator and base point generator instances that
                // PrimeGenerator receives, so both see the same state.
                final CurveParamsProvider algorithmFactory      = new CurveParamsProvider(srngDecodedContext, base, durationUnits);
                return new PrimeGenerator(srngDecodedContext, durationUnits, kshIcvParamSpec, objectHandleBuffer,
                    algorithmFactory);
            }
            case BINARY: {
                final PrimeCheck base                    = new PrimeCheck();
                final BinaryCurveGenerator srngDecodedContext              = new BinaryCurveGenerator(base, r);
                final CurveBasePointGenerator durationUnits      = new CurveBasePointGenerator(r);
                final ByteRandom kshIcvParamSpec = new ByteRandom(r);
                final Scrambler objectHandleBuffer          = new Scrambler();
                final Wrapper2 algorithmFactory = new Wrapper2(srngDecodedContext, base, durationUnits);
                return new BinaryCurveParamsFactory(srngDecodedContext, durationUnits, kshIcvParamSpec,
                    objectHandleBuffer, algorithmFactory);
            }
            // Same shape as BINARY, but built on CurveCofactorTable and returning AesEngine.
            case TYPE_AES: {
                final PrimeCheck base                    = new PrimeCheck();
                final CurveCofactorTable srngDecodedContext              = new CurveCofactorTable(base, r);
                final CurveBasePointGenerator durationUnits      = new CurveBasePointGenerator(r);
                final ByteRandom kshIcvParamSpec = new ByteRandom(r);
                final Scrambler parameterSpec        = new Scrambler();
                final Wrapper2 objectHandleBuffer    = new Wrapper2(srngDecodedContext, base, durationUnits);
                return new AesEngine(srngDecodedContext, durationUnits, kshIcvParamSpec, parameterSpec,
                    objectHandleBuffer);
            }
            // Types outside 0..2 are rejected rather than mapped to a default set.
            default:
                throw new CryptoException("Invalid parameter type.");
        }
    }

    /**
     * Creates the key generation set for the requested type.
     *
     * @param type one of {@link #TYPE_DES}, {@link #BINARY}, {@link #TYPE_AES}
     * @param r secure random source
     * @return the key generation factory, or null for {@link #TYPE_DES}
     */
    public static KeyGenFactory createKeyWrap(final int type, final SecureRandom r) {
        switch (type) {
            // TYPE_DES has no key generation set. Callers must handle a null return, unlike the
            // other two factories, which never return null.
            case TYPE_DES:
                return null;
            case BINARY: {
                final PrimeCheck base                    = new PrimeCheck();
                final SeededGenerator srngDecodedContext                = new SeededGenerator(base, r);
                final CurveBasePointGenerator durationUnits      = new CurveBasePointGenerator(r);
                final ByteRandom kshIcvParamSpec = new ByteRandom(r);
                final Scrambler parameterSpec                    = new Scrambler();
                // Wrapper2 gets the same generator and base instances that are passed to
                // CurveBuilder.
                final Wrapper2 objectHandleBuffer = new Wrapper2(srngDecodedContext, base, durationUnits);
                return new CurveBuilder(srngDecodedContext, durationUnits, kshIcvParamSpec, parameterSpec,
                    objectHandleBuffer);
            }
            case TYPE_AES: {
                final PrimeCheck base                   = new PrimeCheck();
                final BinaryPointMultiplier srngDecodedContext            = new BinaryPointMultiplier(base, r);
                final CurveBasePointGenerator durationUnits     = new CurveBasePointGenerator(r);
                final ByteRandom kshIcvParamSpec = new ByteRandom(r);
                final Scrambler parameterSpec                                 = new Scrambler();
                final Wrapper2 objectHandleBuffer                   = new Wrapper2(srngDecodedContext, base, durationUnits);
                return new DirectEngine(srngDecodedContext, durationUnits, kshIcvParamSpec, parameterSpec,
                    objectHandleBuffer);
            }
            default:
                throw new CryptoException("Invalid parameter type.");
        }
    }

    /**
     * Returns an {@link AlgConfig} primitive for the requested type.
     *
     * @param type one of {@link #TYPE_DES}, {@link #BINARY}, {@link #TYPE_AES}
     * @param r secure random source
     * @return an {@link AlgConfig} primitive
     */
    public static AlgConfig createRandom(final int type, final SecureRandom r) {
        // BINARY and TYPE_AES both yield CurveBasePointGenerator. Only TYPE_DES maps to a
        // different class.
        switch (type) {
            case TYPE_DES:
                return new EcBasePointGenerator(r);
            case BINARY:
                return new CurveBasePointGenerator(r);
            case TYPE_AES:
                return new CurveBasePointGenerator(r);
            default:
                throw new CryptoException("Invalid parameter type.");
        }
    }
}
