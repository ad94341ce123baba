/*
 * Provides RSA signature engines for the JCA SPI. RsaSignature fixes the key algorithm name used
 * when converting keys, and each nested class binds a library algorithm string to a JCA name and
 * decides whether a CryptoModule may be passed in. The PKCS11 classes pass null for both device
 * list and module, so they get their module and signature only from a later session spec.
 * PssSignature adds RSA-PSS handling: a JCA PSSParameterSpec records the digest and MGF the
 * instance was built for, and a library AlgInputParams carries salt, salt length and trailer
 * option. engineSetParameter fills that set, checks digest and MGF against the recorded spec and
 * re-initializes the inner signature; getInputParams hands the set to init, and
 * engineGetParameters rebuilds an AlgorithmParameters object from it.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.jsafe.provider.JceSupport;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.Provider;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.List;

/**
 * Adds only the key algorithm name; each concrete class below fixes the algorithm string and JCA
 * name passed to JsafeSignature.
 */
public abstract class RsaSignature extends JsafeSignature {
    /**
     * Passed by JsafeSignature to KeyFactoryBase when converting JCA keys, so every class here
     * converts keys as RSA keys.
     */
    private static final String ALGORITHM = "RSA";

    public RsaSignature(String algorithm, String name, FipsContext cfg, List<Device> preferredDeviceTypes,
            CryptoModule cm) {
        super(algorithm, name, cfg, preferredDeviceTypes, cm);
    }

    /** @see JsafeSignature#getKeyAlgorithmName() */
    @Override
    String getKeyAlgorithmName() {
        return ALGORITHM;
    }

    /** 
     *  MD2WithRSA. 
     */
    public static class Md2WithRsa extends RsaSignature {
        /** MD2WithRSA Constructor. */
        public Md2WithRsa(final FipsContext provConfig, final List<Device> preferredDeviceTypes) {
            // No module argument exists here; null is passed, so the module always comes from the
            // preferred device list.
            super("MD2/RSA", "MD2withRSA", provConfig, preferredDeviceTypes, null);
        }
    }

    /**
     * SHA512WithRSA Signature object.
     */
    public static class Sha512WithRsa extends RsaSignature {
        /** SHA512WithRSA Constructor. */
        public Sha512WithRsa(
                final FipsContext provConfig, final List<Device> preferredDeviceTypes,
                final CryptoModule cm) {
            // When both a module and a device list are given, the module wins, as in every
            // constructor here that accepts one.
            super("SHA512/RSA", "SHA512withRSA", provConfig, preferredDeviceTypes, cm);
        }
    }

    /**
     * Library algorithm strings join digest and scheme with a slash, here SHA512-224/RSA, while
     * the JCA name uses the "with" form.
     */
    public static class Sha512_224WithRsa extends RsaSignature {
        public Sha512_224WithRsa(
                FipsContext provConfig, List<Device> preferredDeviceTypes,
                CryptoModule cryptoModule) {
            super("SHA512-224/RSA", "SHA512-224withRSA", provConfig, preferredDeviceTypes, cryptoModule);
        }
    }

    public static class Sha512_256WithRsa extends RsaSignature {
        public Sha512_256WithRsa(
                FipsContext provConfig, List<Device> preferredDeviceTypes,
                CryptoModule cryptoModule) {
            super("SHA512-256/RSA", "SHA512-256withRSA", provConfig, preferredDeviceTypes, cryptoModule);
        }
    }

    /**
     * SHA256WithRSA Signature object.
     */
    public static class Sha256WithRsa extends RsaSignature {
        /** SHA256WithRSA Constructor. */
        public Sha256WithRsa(
                final FipsContext provConfig, final List<Device> preferredDeviceTypes,
                final CryptoModule cm) {
            super("SHA256/RSA", "SHA256withRSA", provConfig, preferredDeviceTypes, cm);
        }
    }

    /**
     * SHA384WithRSA Signature object.
     */
    public static class Sha384WithRsa extends RsaSignature {
        /** SHA384WithRSA Constructor. */
        public Sha384WithRsa(
                final FipsContext provConfig, final List<Device> preferredDeviceTypes,
                final CryptoModule cm) {
            super("SHA384/RSA", "SHA384withRSA", provConfig, preferredDeviceTypes, cm);
        }
    }

    /**
     * SHA1withRSA Signature object.
     */
    public static class Sha1WithRsa extends RsaSignature {
        /** SHA1WithRSA Constructor. */
        public Sha1WithRsa(
                final FipsContext provConfig, final List<Device> preferredDeviceTypes,
                final CryptoModule cm) {
            super("SHA1/RSA", "SHA1withRSA", provConfig, preferredDeviceTypes, cm);
        }
    }

    /**
     * SHA224withRSA Signature object.
     */
    public static class Sha224WithRsa extends RsaSignature {
        /** SHA224WithRSA Constructor. */
        public Sha224WithRsa(final FipsContext provConfig, final List<Device> preferredDeviceTypes) {
            // Like MD2, SHA-224 takes no module argument, so its module comes from the device
            // list.
            super("SHA224/RSA", "SHA224withRSA", provConfig, preferredDeviceTypes, null);
        }
    }

    /**
     * SHA1withRSAandPKCS11 Signature object.
     */
    public static class Sha1WithRsaPkcs11 extends RsaSignature {
        /** SHA1WithRSAPKCS11 Constructor. */
        public Sha1WithRsaPkcs11(final FipsContext provConfig, final List<Device> preferredDeviceTypes) {
            // Passes null for both devices and module, so no signature exists until
            // engineSetParameter gets a PKCS11SessionParameterSpec, and initSign or initVerify
            // before that throws IllegalStateException.
            super("SHA1/RSA", "SHA1withRSAandPKCS11", provConfig, null, null);
        }
    }

    /**
     * Md5WithRSA Signature object. MD5WithRSA.
     */
    public static class Md5WithRsa extends RsaSignature {
        /** MD5WithRSA Constructor. */
        public Md5WithRsa(
                final FipsContext provConfig, final List<Device> preferredDeviceTypes,
                final CryptoModule cm) {
            super("MD5/RSA", "MD5withRSA", provConfig, preferredDeviceTypes, cm);
        }
    }

    /**
     * NoDigestRSA Signature object. NONEwithRSA.
     */
    public static class NoDigestRsa extends RsaSignature {
        /** NoDigestRSA Constructor. */
        public NoDigestRsa(
                final FipsContext provConfig, final List<Device> preferredDeviceTypes,
                final CryptoModule cm) {
            // Shares the library string NoDigest/RSA with NoDigestRsaPkcs11; only the JCA name and
            // the module source differ.
            super("NoDigest/RSA", "NONEwithRSA", provConfig, preferredDeviceTypes, cm);
        }
    }

    /**
     * NoDigestRsaPkcs11 Signature object. NONEwithRSAandPKCS11.
     */
    public static class NoDigestRsaPkcs11 extends RsaSignature {
        /** NoDigestRsaPkcs11 Constructor. */
        public NoDigestRsaPkcs11(final FipsContext provConfig, final List<Device> preferredDeviceTypes) {
            // Same session-only setup as Sha1WithRsaPkcs11, with the library algorithm of
            // NoDigestRsa.
            super("NoDigest/RSA", "NONEwithRSAandPKCS11", provConfig, null, null);
        }
    }

    /**
     * NoDigestX931Rsa Signature object. NONEwithX931RSAwithSHA1.
     */
    public static class NoDigestX931RsaSha1 extends RsaSignature {
        /** NoDigestX931Rsa Constructor. */
        public NoDigestX931RsaSha1(final FipsContext provConfig, final List<Device> preferredDeviceTypes) {
            // The undigested X9.31 variants all pass a null module and rely on the device list;
            // the suffix after X931RSA matches the digest in the JCA name.
            super("NoDigest/X931RSA/SHA1", "NONEwithX931RSAwithSHA1", provConfig, preferredDeviceTypes, null);
        }
    }

    /**
     * NoDigestX931Rsa Signature object. NONEwithX931RSAwithSHA224.
     */
    public static class NoDigestX931RsaSha224 extends RsaSignature {
        /** NoDigestX931Rsa Constructor. */
        public NoDigestX931RsaSha224(final FipsContext provConfig, final List<Device> preferredDeviceTypes) {
            super("NoDigest/X931RSA/SHA224", "NONEwithX931RSAwithSHA224", provConfig, preferredDeviceTypes, null);
        }
    }

    /**
     * NoDigestX931Rsa Signature object. NONEwithX931RSAwithSHA256.
     */
    public static class NoDigestX931RsaSha256 extends RsaSignature {
        /** NoDigestX931Rsa Constructor. */
        public NoDigestX931RsaSha256(final FipsContext provConfig, final List<Device> preferredDeviceTypes) {
            super("NoDigest/X931RSA/SHA256", "NONEwithX931RSAwithSHA256", provConfig, preferredDeviceTypes, null);
        }
    }

    /**
     * NoDigestX931Rsa Signature object. NONEwithX931RSAwithSHA384.
     */
    public static class NoDigestX931RsaSha384 extends RsaSignature {
        /** NoDigestX931Rsa Constructor. */
        public NoDigestX931RsaSha384(final FipsContext provConfig, final List<Device> preferredDeviceTypes) {
            super("NoDigest/X931RSA/SHA384", "NONEwithX931RSAwithSHA384", provConfig, preferredDeviceTypes, null);
        }
    }

    /**
     * NoDigestX931Rsa Signature object. NONEwithX931RSAwithSHA512.
     */
    public static class NoDigestX931RsaSha512 extends RsaSignature {
        /** NoDigestX931Rsa Constructor. */
        public NoDigestX931RsaSha512(final FipsContext provConfig, final List<Device> preferredDeviceTypes) {
            super("NoDigest/X931RSA/SHA512", "NONEwithX931RSAwithSHA512", provConfig, preferredDeviceTypes, null);
        }
    }

    /**
     * Sha1WithX931Rsa Signature object. SHA1withX931RSA.
     */
    public static class Sha1WithX931Rsa extends RsaSignature {
        /** Sha1WithX931Rsa Constructor. */
        public Sha1WithX931Rsa(final FipsContext provConfig, final List<Device> preferredDeviceTypes) {
            // Digested X9.31 variants put the digest first, as in SHA1/X931RSA, instead of the
            // NoDigest/X931RSA/SHA1 form used above.
            super("SHA1/X931RSA", "SHA1withX931RSA", provConfig, preferredDeviceTypes, null);
        }
    }

    /**
     * Sha224WithX931Rsa Signature object. SHA224withX931RSA.
     */
    public static class Sha224WithX931Rsa extends RsaSignature {
        /** Sha224WithX931Rsa Constructor. */
        public Sha224WithX931Rsa(final FipsContext provConfig, final List<Device> preferredDeviceTypes) {
            super("SHA224/X931RSA", "SHA224withX931RSA", provConfig, preferredDeviceTypes, null);
        }
    }

    /**
     * Sha256WithX931Rsa Signature object. SHA256withX931RSA.
     */
    public static class Sha256WithX931Rsa extends RsaSignature {
        /** Sha256WithX931Rsa Constructor. */
        public Sha256WithX931Rsa(final FipsContext provConfig, final List<Device> preferredDeviceTypes) {
            super("SHA256/X931RSA", "SHA256withX931RSA", provConfig, preferredDeviceTypes, null);
        }
    }

    /**
     * Sha384WithX931Rsa Signature object. SHA384withX931RSA.
     */
    public static class Sha384WithX931Rsa extends RsaSignature {
        /** Sha384WithX931Rsa Constructor. */
        public Sha384WithX931Rsa(final FipsContext provConfig, final List<Device> preferredDeviceTypes) {
            super("SHA384/X931RSA", "SHA384withX931RSA", provConfig, preferredDeviceTypes, null);
        }
    }

    /**
     * Sha512WithX931Rsa Signature object. SHA512withX931RSA.
     */
    public static class Sha512WithX931Rsa extends RsaSignature {
        /** Sha512WithX931Rsa Constructor. */
        public Sha512WithX931Rsa(final FipsContext provConfig, final List<Device> preferredDeviceTypes) {
            super("SHA512/X931RSA", "SHA512withX931RSA", provConfig, preferredDeviceTypes, null);
        }
    }

    public static class Sha512_224WithX931Rsa extends RsaSignature {
        public Sha512_224WithX931Rsa(FipsContext config, List<Device> preferredDeviceTypes) {
            super("SHA512-224/X931RSA", "SHA512-224withX931RSA", config, preferredDeviceTypes, null);
        }
    }

    public static class Sha512_256WithX931Rsa extends RsaSignature {
        public Sha512_256WithX931Rsa(FipsContext config, List<Device> preferredDeviceTypes) {
            super("SHA512-256/X931RSA", "SHA512-256withX931RSA", config, preferredDeviceTypes, null);
        }
    }

    /**
     * Sha1WithRsaPss Signature object. SHA1WithRSAandMGF1.
     */
    public static class Sha1WithRsaPss extends PssSignature {
        /** Sha1WithRsaPss Constructor. */
        public Sha1WithRsaPss(FipsContext provConfig, List<Device> preferredDeviceTypes) {
            // The library string names digest, scheme, MGF and MGF digest; "SHA1" is the default
            // digest PssSignature keeps for choosing a default salt length.
            super("SHA1/RSAPSS/MGF1/SHA1", "SHA1withRSAandMGF1", "SHA1", provConfig, preferredDeviceTypes);
            // pssSpec is assigned after super returns, taking salt length 20 and trailer field 1
            // from PSSParameterSpec.DEFAULT. Its digest is spelled "SHA-1", and matchesCurrent
            // compares names ignoring case only, so a caller's spec naming "SHA1" would not match
            // it.
            pssSpec = new PSSParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1,
                    PSSParameterSpec.DEFAULT.getSaltLength(), PSSParameterSpec.DEFAULT.getTrailerField());
        }
    }

    /**
     * Sha224WithRsaPss Signature object. SHA224WithRSAandMGF1.
     */
    public static class Sha224WithRsaPss extends PssSignature {
        /** Sha224WithRsaPss Constructor. */
        public Sha224WithRsaPss(FipsContext provConfig, List<Device> preferredDeviceTypes) {
            super("SHA224/RSAPSS/MGF1/SHA224", "SHA224withRSAandMGF1", "SHA224", provConfig, preferredDeviceTypes);
            // For matchesCurrent to accept a caller's spec, it must name "SHA-224" and carry MGF
            // parameters equal to MGF1ParameterSpec.SHA224.
            pssSpec = new PSSParameterSpec("SHA-224", "MGF1", MGF1ParameterSpec.SHA224,
                    PSSParameterSpec.DEFAULT.getSaltLength(), PSSParameterSpec.DEFAULT.getTrailerField());
        }
    }

    /**
     * Sha256WithRsaPss Signature object. SHA256WithRSAandMGF1.
     */
    public static class Sha256WithRsaPss extends PssSignature {
        /** Sha256WithRsaPss Constructor. */
        public Sha256WithRsaPss(FipsContext provConfig, List<Device> preferredDeviceTypes) {
            super("SHA256/RSAPSS/MGF1/SHA256", "SHA256withRSAandMGF1", "SHA256", provConfig, preferredDeviceTypes);
            pssSpec = new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256,
                    PSSParameterSpec.DEFAULT.getSaltLength(), PSSParameterSpec.DEFAULT.getTrailerField());
        }
    }

    /**
     * Sha384WithRsaPss Signature object. SHA384WithRSAandMGF1.
     */
    public static class Sha384WithRsaPss extends PssSignature {
        /** Sha384WithRsaPss Constructor. */
        public Sha384WithRsaPss(FipsContext provConfig, List<Device> preferredDeviceTypes) {
            super("SHA384/RSAPSS/MGF1/SHA384", "SHA384withRSAandMGF1", "SHA384", provConfig, preferredDeviceTypes);
            pssSpec = new PSSParameterSpec("SHA-384", "MGF1", MGF1ParameterSpec.SHA384,
                    PSSParameterSpec.DEFAULT.getSaltLength(), PSSParameterSpec.DEFAULT.getTrailerField());
        }
    }

    /**
     * Sha512WithRsaPss Signature object. SHA512WithRSAandMGF1.
     */
    public static class Sha512WithRsaPss extends PssSignature {
        /** Sha512WithRsaPss Constructor. */
        public Sha512WithRsaPss(FipsContext provConfig, List<Device> preferredDeviceTypes) {
            super("SHA512/RSAPSS/MGF1/SHA512", "SHA512withRSAandMGF1", "SHA512", provConfig, preferredDeviceTypes);
            // Follows the other digested PSS classes: "SHA-512" is recorded in pssSpec and
            // "SHA512" is the default digest.
            pssSpec = new PSSParameterSpec("SHA-512", "MGF1", MGF1ParameterSpec.SHA512,
                    PSSParameterSpec.DEFAULT.getSaltLength(), PSSParameterSpec.DEFAULT.getTrailerField());
        }
    }

    public static class Sha512_224WithRsaPss extends PssSignature {
        public Sha512_224WithRsaPss(FipsContext provConfig, List<Device> preferredDeviceTypes) {
            super("SHA512-224/RSAPSS/MGF1/SHA512-224", "SHA512-224withRSAandMGF1", "SHA512-224", provConfig,
                    preferredDeviceTypes);
            // Digest and MGF digest are spelled "SHA512-224" here, and a caller's spec is compared
            // against that spelling ignoring case.
            pssSpec = new PSSParameterSpec("SHA512-224", "MGF1", new MGF1ParameterSpec("SHA512-224"),
                    PSSParameterSpec.DEFAULT.getSaltLength(), PSSParameterSpec.DEFAULT.getTrailerField());
        }
    }

    public static class Sha512_256WithRsaPss extends PssSignature {
        public Sha512_256WithRsaPss(FipsContext provConfig,
                List<Device> preferredDeviceTypes) {
            super("SHA512-256/RSAPSS/MGF1/SHA512-256", "SHA512-256withRSAandMGF1", "SHA512-256", provConfig,
                    preferredDeviceTypes);
            pssSpec = new PSSParameterSpec("SHA512-256", "MGF1", new MGF1ParameterSpec("SHA512-256"),
                    PSSParameterSpec.DEFAULT.getSaltLength(), PSSParameterSpec.DEFAULT.getTrailerField());
        }
    }

    /**
     * NoDigestRsaPss Signature object. NONEwithRSAPSSwithSHA384.
     */
    public static class NoDigestRsaPssSha384 extends PssSignature {
        /** NoDigestRsaPss Constructor. */
        public NoDigestRsaPssSha384(FipsContext provConfig, List<Device> preferredDeviceTypes) {
            // Undigested PSS variants pass "NONE" as default digest, which PssSignature hands to
            // SaltLengths when no salt length is stored; only the MGF digest changes from class to
            // class.
            super("NODIGEST/RSAPSS/MGF1/SHA384", "NONEwithRSAPSSwithSHA384", "NONE", provConfig, preferredDeviceTypes);
            // pssSpec records the digest "None", so a caller's spec must name "None", in any case,
            // to match the current spec rather than pass the DEFAULT check.
            pssSpec = new PSSParameterSpec("None", "MGF1", MGF1ParameterSpec.SHA384,
                    PSSParameterSpec.DEFAULT.getSaltLength(), PSSParameterSpec.DEFAULT.getTrailerField());
        }
    }

    /**
     * NoDigestRsaPss Signature object. NONEwithRSAPSSwithSHA512.
     */
    public static class NoDigestRsaPssSha512 extends PssSignature {
        /** NoDigestRsaPss Constructor. */
        public NoDigestRsaPssSha512(FipsContext provConfig, List<Device> preferredDeviceTypes) {
            super("NODIGEST/RSAPSS/MGF1/SHA512", "NONEwithRSAPSSwithSHA512", "NONE", provConfig, preferredDeviceTypes);
            pssSpec = new PSSParameterSpec("None", "MGF1", MGF1ParameterSpec.SHA512,
                    PSSParameterSpec.DEFAULT.getSaltLength(), PSSParameterSpec.DEFAULT.getTrailerField());
        }
    }

    /**
     * NoDigestRsaPss Signature object. NONEwithRSAPSSwithSHA256.
     */
    public static class NoDigestRsaPssSha256 extends PssSignature {
        /** NoDigestRsaPss Constructor. */
        public NoDigestRsaPssSha256(FipsContext provConfig, List<Device> preferredDeviceTypes) {
            super("NODIGEST/RSAPSS/MGF1/SHA256", "NONEwithRSAPSSwithSHA256", "NONE", provConfig, preferredDeviceTypes);
            pssSpec = new PSSParameterSpec("None", "MGF1", MGF1ParameterSpec.SHA256,
                    PSSParameterSpec.DEFAULT.getSaltLength(), PSSParameterSpec.DEFAULT.getTrailerField());
        }
    }

    /**
     * NoDigestRsaPss Signature object. NONEwithRSAPSSwithSHA224.
     */
    public static class NoDigestRsaPssSha224 extends PssSignature {
        /** NoDigestRsaPss Constructor. */
        public NoDigestRsaPssSha224(FipsContext provConfig, List<Device> preferredDeviceTypes) {
            super("NODIGEST/RSAPSS/MGF1/SHA224", "NONEwithRSAPSSwithSHA224", "NONE", provConfig, preferredDeviceTypes);
            pssSpec = new PSSParameterSpec("None", "MGF1", MGF1ParameterSpec.SHA224,
                    PSSParameterSpec.DEFAULT.getSaltLength(), PSSParameterSpec.DEFAULT.getTrailerField());
        }
    }

    /**
     * NoDigestRsaPss Signature object. NONEwithRSAPSSwithSHA1.
     */
    public static class NoDigestRsaPssSha1 extends PssSignature {
        /** NoDigestRsaPss Constructor. */
        public NoDigestRsaPssSha1(FipsContext provConfig, List<Device> preferredDeviceTypes) {
            super("NODIGEST/RSAPSS/MGF1/SHA1", "NONEwithRSAPSSwithSHA1", "NONE", provConfig, preferredDeviceTypes);
            pssSpec = new PSSParameterSpec("None", "MGF1", MGF1ParameterSpec.SHA1,
                    PSSParameterSpec.DEFAULT.getSaltLength(), PSSParameterSpec.DEFAULT.getTrailerField());
        }
    }

    /**
     * NoDigestRsaPss Signature object. NONEwithRSAPSSwithSHA512-224.
     */
    public static class NoDigestRsaPssSha512_224 extends PssSignature {
        /** NoDigestRsaPss Constructor. */
        public NoDigestRsaPssSha512_224(FipsContext provConfig, List<Device> preferredDeviceTypes) {
            super("NODIGEST/RSAPSS/MGF1/SHA512-224", "NONEwithRSAPSSwithSHA512-224", "NONE", provConfig,
                    preferredDeviceTypes);
            pssSpec = new PSSParameterSpec("None", "MGF1", new MGF1ParameterSpec("SHA512-224"),
                    PSSParameterSpec.DEFAULT.getSaltLength(), PSSParameterSpec.DEFAULT.getTrailerField());
        }
    }

    /**
     * NoDigestRsaPss Signature object. NONEwithRSAPSSwithSHA512-256.
     */
    public static class NoDigestRsaPssSha512_256 extends PssSignature {
        /** NoDigestRsaPss Constructor. */
        public NoDigestRsaPssSha512_256(FipsContext provConfig, List<Device> preferredDeviceTypes) {
            super("NODIGEST/RSAPSS/MGF1/SHA512-256", "NONEwithRSAPSSwithSHA512-256", "NONE", provConfig,
                    preferredDeviceTypes);
            pssSpec = new PSSParameterSpec("None", "MGF1", new MGF1ParameterSpec("SHA512-256"),
                    PSSParameterSpec.DEFAULT.getSaltLength(), PSSParameterSpec.DEFAULT.getTrailerField());
        }
    }

    /**
     * Base for the RSA-PSS Signature objects.
     */
    public abstract static class PssSignature extends RsaSignature {

        /**
         * The library parameter set handed to init and reInit. It stays null until setParameter or
         * getInputParams creates it, and each non-null setParameter replaces it with a fresh set,
         * so values from an earlier call do not carry over.
         */
        private AlgInputParams params;

        /**
         * Read only by engineGetParameters, which asks SaltLengths for a default salt length based
         * on it when none is stored.
         */
        String digest;

        /**
         * Set by each concrete constructor and dereferenced by matchesCurrent, describeMismatch
         * and engineGetParameters, so it must be non-null before they run; engineGetParameters
         * also replaces it with a copy carrying the reported salt length and trailer field.
         */
        PSSParameterSpec pssSpec;

        /**
         * Construct a PssSignature.
         * The supplied component parts describe the defaults.
         */
        public PssSignature(String algorithm, String name, String defaultDigestAlg, FipsContext cfg,
                List<Device> preferredDeviceTypes) {
            // No module is passed, so every PSS instance gets its module through the preferred
            // device list.
            super(algorithm, name, cfg, preferredDeviceTypes, null);
            digest = defaultDigestAlg;
        }

        /**
         * @see java.security.SignatureSpi#engineGetParameters()
         */
        @Override
        protected AlgorithmParameters engineGetParameters() {
            try {
                // The "PSS" AlgorithmParameters implementation is looked up in a Provider built
                // from the providers of the current module.
                final List providers = KeyFactoryUtils.toProviderList(module);
                final Provider jappl = JceSupport.newProvider(provider, providers);
                final AlgorithmParameters parms = AlgorithmParameters.getInstance("PSS", jappl);

                // getInputParams gives a non-null set even before any setParameter; each entry
                // missing from it falls back to the defaults below.
                final AlgInputParams aip = getInputParams();
                final byte[] salt = (byte[]) aip.get("salt");
                final Integer tf = (Integer) aip.get("tfOption");
                // An unset trailer option becomes 1.
                final int trailerField = tf != null ? tf.intValue() : 1;

                final Integer sl = (Integer) aip.get("saltLen");
                // Example: on a fresh Sha256WithRsaPss no "saltLen" is stored, so the length comes
                // from SaltLengths.defaultSaltLength("SHA256").
                final int saltLen = sl != null ? sl.intValue() : SaltLengths.defaultSaltLength(digest);

                final com.peldevo.shaded.com.rsa.jsafe.provider.PSSParameterSpec ps1;
                // Stored salt bytes take precedence over a length in the library spec; the length
                // is still placed in the JCA spec built below.
                if (salt != null) {
                    ps1 = new com.peldevo.shaded.com.rsa.jsafe.provider.PSSParameterSpec(salt, trailerField);
                } else {
                    ps1 = new com.peldevo.shaded.com.rsa.jsafe.provider.PSSParameterSpec(saltLen, trailerField);
                }
                
                final String digestAlg = pssSpec.getDigestAlgorithm();
                final String mgf = pssSpec.getMGFAlgorithm();
                AlgorithmParameterSpec mgfParms = pssSpec.getMGFParameters();

                // Digest and MGF are kept from the old pssSpec while salt length and trailer field
                // are replaced, and the result becomes the new pssSpec and is attached to the
                // library spec.
                pssSpec = new PSSParameterSpec(digestAlg, mgf, mgfParms, saltLen, trailerField);
                ps1.setJCEParameters(pssSpec);

                parms.init(ps1);
                return parms;

            } catch (Exception e) {
                // Any failure yields no parameters
                return null;
            }
        }

        /**
         * @see java.security.Signature#engineSetParameter(AlgorithmParameterSpec)
         */
        @Override
        protected void engineSetParameter(final AlgorithmParameterSpec params)
                throws InvalidAlgorithmParameterException {
            // Overrides JsafeSignature's handler without calling it, so CipherParamsSpec, session
            // and close specs do not get the handling they get there; null leaves params and the
            // inner signature unchanged.
            if (params == null) {
                return;
            }

            // A fresh set is taken from the current module, which must be non-null here.
            this.params = module.newAlgInputParams();
            if (params instanceof PSSParameterSpec) {
                final PSSParameterSpec ps = (PSSParameterSpec) params;
                // The salt length is stored only when non-negative, and storing it marks the
                // parameters as user specified; the trailer field is stored either way.
                if (ps.getSaltLength() >= 0) {
                    this.params.set("saltLen", ps.getSaltLength());
                    this.params.set("userSpecified", Boolean.TRUE);
                }
                this.params.set("tfOption", ps.getTrailerField());

                // Check if we've been passed JCE-like parameters that differ
                // from the internal parameters.

                if (!isDefaultParams(ps) && !matchesCurrent(ps)) {
                    throw new InvalidAlgorithmParameterException(describeMismatch(ps));
                } else if (matchesCurrent(ps)) {
                    // The accepted spec becomes pssSpec only when it matches the current digest and
                    // MGF. One that matched only the DEFAULT digest and MGF leaves them as they are.
                    pssSpec = ps;
                }

            } else if (params instanceof com.peldevo.shaded.com.rsa.jsafe.provider.PSSParameterSpec) {
                // Only salt, salt length and trailer field are read from the library spec, so no
                // digest or MGF check applies to it.
                final com.peldevo.shaded.com.rsa.jsafe.provider.PSSParameterSpec specm = (com.peldevo.shaded.com.rsa.jsafe.provider.PSSParameterSpec) params;

                final byte[] salt = specm.getSalt();
                final int saltLen = specm.getSaltLength();

                final int tf = specm.getTrailerField();
                this.params.set("tfOption", tf);
                // Explicit salt bytes win over a length; with no salt and a negative length, only
                // the trailer option is stored.
                if (salt != null) {
                    this.params.set("salt", salt);
                    this.params.set("userSpecified", Boolean.TRUE);
                } else if (saltLen >= 0) {
                    this.params.set("saltLen", saltLen);
                    this.params.set("userSpecified", Boolean.TRUE);
                }

            } else {
                throw new InvalidAlgorithmParameterException("Invalid parameters for RSA PSS.");
            }

            // reInit pushes the new set into the inner signature; getInputParams returns the same
            // set for later init calls.
            signature.reInit(this.params);
        }

        /**
         * Describes the mismatch between currently configured and specified parameters.
         * @param jcePss has some config not equal to the current
         */
        private String describeMismatch(final PSSParameterSpec jcePss) {

            // The MGF casts need MGF1ParameterSpec on both sides; every constructor here builds
            // pssSpec with MGF1 parameters.
            final String dig = pssSpec.getDigestAlgorithm();
            final String spdig = jcePss.getDigestAlgorithm();
            final String mgf = pssSpec.getMGFAlgorithm();
            final String spmgf = jcePss.getMGFAlgorithm();
            final String mgfd = ((MGF1ParameterSpec) pssSpec.getMGFParameters()).getDigestAlgorithm();
            final String spmgfd = ((MGF1ParameterSpec) jcePss.getMGFParameters()).getDigestAlgorithm();

            // Lists digest, MGF and MGF digest on separate lines, each with the current value
            // first.
            return String.format(
                    "Invalid parameters: Inconsistent digest or MGF specified.\n" + "\tCurrent Digest: %s Specified: %s.\n"
                            + "\tCurrent MGF: %s Specified: %s.\n" + "\tCurrent MGF Digest: %s Specified: %s",
                    dig, spdig, mgf, spmgf, mgfd, spmgfd);
        }

        /**
         * Determines if the digest and MGF items have the default values.
         * @param jcePss a java.security.spec.PSSParameterSpec instance to examine
         * @return true if it has defaults set
         */
        private boolean isDefaultParams(final PSSParameterSpec jcePss) {
            // Non-short-circuit & runs all three comparisons; salt length and trailer field are
            // not compared.
            return PSSParameterSpec.DEFAULT.getDigestAlgorithm().equalsIgnoreCase(jcePss.getDigestAlgorithm())
                    & PSSParameterSpec.DEFAULT.getMGFAlgorithm().equalsIgnoreCase(jcePss.getMGFAlgorithm())
                    & PSSParameterSpec.DEFAULT.getMGFParameters().equals(jcePss.getMGFParameters());
        }


        /**
         * Determines if the digest and MGF items match the current parameters.
         * @param jcePss a java.security.spec.PSSParameterSpec instance to examine
         * @return true if it matches the native config
         */
        private boolean matchesCurrent(final PSSParameterSpec jcePss) {
            // Same comparison made against pssSpec; MGF parameters are compared with equals, not
            // by name.
            return pssSpec.getDigestAlgorithm().equalsIgnoreCase(jcePss.getDigestAlgorithm())
                    & pssSpec.getMGFAlgorithm().equalsIgnoreCase(jcePss.getMGFAlgorithm())
                    & pssSpec.getMGFParameters().equals(jcePss.getMGFParameters());
        }

        /**
         * @see JsafeSignature#getInputParams()
         */
        @Override
        AlgInputParams getInputParams() {
            // Created lazily from the module so init always receives a set, which is reused until
            // the next non-null setParameter replaces it.
            if (null == params) {
                params = module.newAlgInputParams();
            }
            
            return params;
        }
    }

}
