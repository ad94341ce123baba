/*
 * Wraps a module DRBG as a JCA SecureRandomSpi, with one concrete subclass per mechanism and
 * strength that only passes constant values to the shared constructor. The constructor picks the
 * first available module and builds a module random name from the mechanism, the strength and
 * possibly a digest. It then applies the strength and personalization at once. After that, byte
 * requests and seeding go to the module random, and a(...) changes the operational settings.
 * generateSeed draws from the entropy source instead of the DRBG.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.jsafe.provider.DRBGInstantiationParameterSpec;
import com.peldevo.shaded.com.rsa.jsafe.provider.DRBGOperationalParameterSpec;

import java.security.SecureRandomSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

/**
 * The DRBGs behind SecureRandomEx (SP 800-90A): {@link d} is the SecureRandomSpi over a DRBG of
 * the first available module; the nested classes fix the mechanism and the security strength:
 * CTR_DRBG a/b/c (128/192/256), Hash_DRBG g/h/i and HMAC_DRBG j/k/l. A
 * DRBGInstantiationParameterSpec given at creation supplies the personalization string (and, for
 * the hash mechanisms, the digest); a DRBGOperationalParameterSpec sets prediction resistance and
 * additional input for the following requests.
 */
public final class nz
{
    private nz()
    {
    }

    /** A DRBG of a module, as a SecureRandomSpi. */
    public abstract static class d extends SecureRandomSpi
    {
        private static final long serialVersionUID = -6630532431467839148L;

        /**
         * Created in the constructor and owned by this object; every engine call and the a, b and
         * c methods act on it.
         */
        private final SecureRandom random;

        d(String mechanism, int strength, FipsContext state, AlgorithmParameterSpec params, List<Device> devices)
        {
            // The module is picked once per instance from state and devices, and later calls never
            // switch modules.
            CryptoModule module = ModuleLocator.getFirstAvailableModule(state, devices);
            // The name has the form mechanism/strength, for example "CTRDRBG/256"; a digest from
            // the spec may add a third part.
            String name = mechanism + "/" + strength;
            byte[] personalization = null;
            if (params instanceof DRBGInstantiationParameterSpec) {
                DRBGInstantiationParameterSpec spec = (DRBGInstantiationParameterSpec) params;
                // CTR_DRBG takes no digest, so for it a digest in the spec is ignored rather than
                // refused.
                if (spec.getDigest() != null && !mechanism.equals("CTRDRBG")) {
                    name = name + "/" + AlgorithmNames.modeName(spec.getDigest());
                }
                personalization = spec.getPersonalizationString();
            } else if (params != null) {
                // Null params mean no personalization; any other spec type is refused with an
                // unchecked exception.
                throw new SecurityException("Invalid DRBG instantiation parameters.");
            }
            random = module.newSecureRandom(name);
            AlgInputParams input = module.newAlgInputParams();
            // The strength is always sent, so the module gets the subclass's constant value
            // whether or not a spec was given.
            input.set("securityStrength", strength);
            if (personalization != null) {
                input.set("personalizationString", personalization);
            }
            try {
                // The parameters are applied before the object is returned, so no bytes are drawn
                // under default settings. A refusal becomes an unchecked SecurityException.
                random.setAlgorithmParams(input);
            } catch (InvalidAlgorithmParameterException e) {
                throw new SecurityException(e.getMessage());
            }
        }

        /**
         * Sets the operational parameters of the following requests.
         *
         * @throws IllegalArgumentException if params is not a DRBGOperationalParameterSpec or is
         *         refused
         */
        public void a(AlgorithmParameterSpec params)
        {
            // A null spec also fails this test and gets the same exception.
            if (!(params instanceof DRBGOperationalParameterSpec)) {
                throw new IllegalArgumentException("Expected DRBGOperationalParameterSpec.");
            }
            DRBGOperationalParameterSpec spec = (DRBGOperationalParameterSpec) params;
            AlgInputParams input = random.getCryptoModule().newAlgInputParams();
            // Prediction resistance is set on every call, while additional input is sent only when
            // the spec has one.
            input.set("predictionResistance", spec.getPredictionResistance());
            if (spec.getAdditionalInputString() != null) {
                input.set("additionalInput", spec.getAdditionalInputString());
            }
            try {
                random.setOperationalParameters(input);
            } catch (InvalidAlgorithmParameterException e) {
                // A module refusal is rethrown as IllegalArgumentException with the same message.
                throw new IllegalArgumentException(e.getMessage());
            }
        }

        /**
         * Runs the DRBG's self-test.
         */
        public void b()
        {
            random.selfTest();
        }

        /**
         * Reseeds the DRBG from its entropy source.
         */
        public void c()
        {
            random.autoseed();
        }

        @Override
        protected void engineSetSeed(byte[] seed)
        {
            random.setSeed(seed);
        }

        @Override
        protected void engineNextBytes(byte[] bytes)
        {
            random.nextBytes(bytes);
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes)
        {
            // Seeds come directly from the entropy source, not from this DRBG; random is not
            // touched here.
            return EntropySourceFactory.getInstance().generateSeed(numBytes);
        }
    }

    /** CTR_DRBG, strength 128. */
    public static final class a extends d
    {
        private static final long serialVersionUID = 1L;

        /**
         * Each subclass only supplies the mechanism and strength; construction and all behaviour
         * come from d.
         */
        public a(FipsContext state, AlgorithmParameterSpec params, List<Device> devices)
        {
            super("CTRDRBG", 128, state, params, devices);
        }
    }

    /** CTR_DRBG, strength 192. */
    public static final class b extends d
    {
        private static final long serialVersionUID = 1L;

        public b(FipsContext state, AlgorithmParameterSpec params, List<Device> devices)
        {
            super("CTRDRBG", 192, state, params, devices);
        }
    }

    /** CTR_DRBG, strength 256. */
    public static final class c extends d
    {
        private static final long serialVersionUID = 1L;

        public c(FipsContext state, AlgorithmParameterSpec params, List<Device> devices)
        {
            super("CTRDRBG", 256, state, params, devices);
        }
    }

    /** Hash_DRBG, strength 128. */
    public static final class g extends d
    {
        private static final long serialVersionUID = 1L;

        public g(FipsContext state, AlgorithmParameterSpec params, List<Device> devices)
        {
            super("HASHDRBG", 128, state, params, devices);
        }
    }

    /** Hash_DRBG, strength 192. */
    public static final class h extends d
    {
        private static final long serialVersionUID = 1L;

        public h(FipsContext state, AlgorithmParameterSpec params, List<Device> devices)
        {
            super("HASHDRBG", 192, state, params, devices);
        }
    }

    /** Hash_DRBG, strength 256. */
    public static final class i extends d
    {
        private static final long serialVersionUID = 1L;

        public i(FipsContext state, AlgorithmParameterSpec params, List<Device> devices)
        {
            super("HASHDRBG", 256, state, params, devices);
        }
    }

    /** HMAC_DRBG, strength 128. */
    public static final class j extends d
    {
        private static final long serialVersionUID = 1L;

        public j(FipsContext state, AlgorithmParameterSpec params, List<Device> devices)
        {
            super("HMACDRBG", 128, state, params, devices);
        }
    }

    /** HMAC_DRBG, strength 192. */
    public static final class k extends d
    {
        private static final long serialVersionUID = 1L;

        public k(FipsContext state, AlgorithmParameterSpec params, List<Device> devices)
        {
            super("HMACDRBG", 192, state, params, devices);
        }
    }

    /** HMAC_DRBG, strength 256. */
    public static final class l extends d
    {
        private static final long serialVersionUID = 1L;

        public l(FipsContext state, AlgorithmParameterSpec params, List<Device> devices)
        {
            super("HMACDRBG", 256, state, params, devices);
        }
    }
}
