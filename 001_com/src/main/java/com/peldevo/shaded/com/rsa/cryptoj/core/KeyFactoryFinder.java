/*
 * Maps an algorithm name to a new engine of this provider: secret key factories, asymmetric key
 * factories, ciphers, MACs and RSA signatures, plus a SecureRandom view of a context's random
 * generator. Each finder upper-cases or normalizes the name once, compares it with fixed spellings
 * and builds an engine bound to the given FIPS context and device list. When nothing matches, it
 * throws NoSuchAlgorithmException. No state is kept between calls, so every call returns an
 * independent engine. Two nested classes adapt module objects to JCA: a block cipher whose mode
 * and padding are chosen before init, and a SecureRandom backed by a module random.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.List;
import java.util.Locale;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/**
 * Finds the provider's engine classes by algorithm name, for the classes that work with the
 * provider's engines directly (key store, certificate requests).
 */
public final class KeyFactoryFinder
{
    /**
     * Only static finders exist, and the private constructor keeps the class from being
     * instantiated.
     */
    private KeyFactoryFinder()
    {
    }

    /**
     * The secret key factory for an algorithm: a cipher key algorithm (AES, DES, DESede, DESX,
     * RC2, RC4, RC5), HMAC keys, or a password-based key derivation (PBKDF2WithHmac&lt;digest&gt;,
     * also written PBKDF2With&lt;digest&gt;, PKCS12PBE, PBM and the PKCS #5 v1 PBE names, scrypt).
     *
     * @param algorithm the algorithm name, in any case
     * @param context the FIPS 140 context
     * @param devices the devices to use, in order of preference
     * @param module the module for the AES and HMAC factories to use, or {@code null}
     * @return the factory
     * @throws NoSuchAlgorithmException if the algorithm has no factory
     */
    public static BaseKeyFactory findSecretKeyFactory(String algorithm, FipsContext context, List<Device> devices,
                                                      CryptoModule module)
        throws NoSuchAlgorithmException
    {
        // Null becomes the empty string, so it matches nothing and reaches the exception at the
        // end, whose message still shows "null". Trimming and Locale.ROOT upper-casing make " aes
        // " and "Aes" both match "AES", whatever the default locale is.
        String name = algorithm == null ? "" : algorithm.trim().toUpperCase(Locale.ROOT);
        if (name.equals("AES")) {
            return new AesKeyFactory(context, devices, module);
        }
        if (name.equals("DES")) {
            return new DesKeyFactory(context, devices);
        }
        if (name.equals("DESEDE") || name.equals("TRIPLEDES")) {
            return new DesedeKeyFactory(context, devices);
        }
        if (name.equals("DESX")) {
            return new DesxKeyFactory(context, devices);
        }
        if (name.equals("RC2")) {
            return new Rc2KeyFactory(context, devices);
        }
        if (name.equals("RC4") || name.equals("ARCFOUR")) {
            return new Rc4KeyFactory(context, devices);
        }
        if (name.equals("RC5")) {
            return new Rc5KeyFactory(context, devices);
        }
        // Any name starting with HMACSHA is accepted here, so HmacSHA256, HmacSHA512/256 and
        // unknown suffixes all get the same HMAC factory. The digest is not checked at this point.
        if (name.equals("HMAC") || name.startsWith("HMACSHA") || name.equals("HMACMD5")) {
            return new HmacKeyFactory(context, devices, module);
        }
        if (name.equals("PKCS12PBE")) {
            return new PbeKeyFactory.Pkcs12PbeFactory(context, devices);
        }
        if (name.equals("PBM") || name.equals("PASSWORDBASEDMAC")) {
            return new PbeKeyFactory.PbmFactory(context, devices);
        }
        if (name.equals("PBEWITHMD5ANDDES")) {
            return new PbeKeyFactory.PbeMd5AndDesFactory(context, devices);
        }
        if (name.equals("PBEWITHSHA1ANDDES")) {
            return new PbeKeyFactory.PbeSha1AndDesFactory(context, devices);
        }
        if (name.equals("PBEWITHSHA1ANDRC2")) {
            return new PbeKeyFactory.PbeSha1AndRc2Factory(context, devices);
        }
        if (name.equals("SCRYPT")) {
            return new ScryptKeyFactory(context, devices);
        }
        // This test comes after all the exact names, so only PBKDF2With names reach the digest
        // parsing. A PBKDF2 name with an unknown digest leaves this block and ends in the
        // exception.
        if (name.startsWith("PBKDF2WITH")) {
            // Dashes and slashes are dropped so that several spellings meet: PBKDF2WithHmacSHA-256
            // leaves HMACSHA256, and PBKDF2WithSHA512/256 leaves SHA512256.
            String digest = name.substring("PBKDF2WITH".length()).replace("-", "").replace("/", "");
            // The optional HMAC prefix is removed, so PBKDF2WithHmacSHA1 and PBKDF2WithSHA1 both
            // reach SHA1 and get the same factory.
            if (digest.startsWith("HMAC")) {
                digest = digest.substring("HMAC".length());
            }
            if (digest.equals("SHA1")) {
                return new Pbkdf2KeyFactory.Pbkdf2Sha1(context, devices);
            }
            if (digest.equals("SHA224")) {
                return new Pbkdf2KeyFactory.Pbkdf2Sha224(context, devices);
            }
            if (digest.equals("SHA256")) {
                return new Pbkdf2KeyFactory.Pbkdf2Sha256(context, devices);
            }
            if (digest.equals("SHA384")) {
                return new Pbkdf2KeyFactory.Pbkdf2Sha384(context, devices);
            }
            if (digest.equals("SHA512")) {
                return new Pbkdf2KeyFactory.Pbkdf2Sha512(context, devices);
            }
            // After removing dashes and slashes, the truncated SHA-512 variants read SHA512224 and
            // SHA512256. Because equals is used rather than a prefix test, these cannot be
            // mistaken for SHA224 or SHA256.
            if (digest.equals("SHA512224")) {
                return new Pbkdf2KeyFactory.Pbkdf2Sha512_224(context, devices);
            }
            if (digest.equals("SHA512256")) {
                return new Pbkdf2KeyFactory.Pbkdf2Sha512_256(context, devices);
            }
        }
        throw new NoSuchAlgorithmException("No secret key factory for " + algorithm);
    }

    /**
     * The key factory for an asymmetric key algorithm (RSA, DSA, EC (ECDSA, ECDH), DH).
     *
     * @param algorithm the key algorithm name, in any case
     * @param context the FIPS 140 context
     * @param devices the devices to use, in order of preference
     * @param module the module for the factory to use, or {@code null}
     * @return the factory
     * @throws NoSuchAlgorithmException if the algorithm has no key factory
     */
    public static KeyFactoryBase find(String algorithm, FipsContext context, List<Device> devices,
                                      CryptoModule module)
        throws NoSuchAlgorithmException
    {
        // The name goes through AlgorithmNames.normalize rather than the plain upper-casing of the
        // other finders, so the accepted spellings are whatever that helper maps onto RSA, DSA, EC
        // or DH. Null skips normalizing and ends in the exception.
        String name = algorithm == null ? "" : AlgorithmNames.normalize(algorithm);
        if (name.equals("RSA")) {
            return new RsaKeyFactory(context, devices, module);
        }
        if (name.equals("DSA")) {
            return new DsaKeyFactory(context, devices, module);
        }
        if (name.equals("EC")) {
            return new ECKeyFactory(context, devices, module);
        }
        // DhKeyFactory is the only asymmetric factory here built without the module argument.
        if (name.equals("DH")) {
            return new DhKeyFactory(context, devices);
        }
        throw new NoSuchAlgorithmException("No key factory for " + algorithm);
    }

    /**
     * The cipher engine for a transformation: RSA ("RSA", "RSA/ECB/PKCS1Padding",
     * "RSA/ECB/NoPadding"), a PBE scheme named by its object identifier in dotted form
     * (PKCS #12 and PKCS #5 v1.5 PBE), or the block cipher AES or DESede, whose mode and padding
     * are set on the engine before init (the ciphers of PBES2).
     *
     * @param algorithm the transformation or dotted object identifier
     * @param context the FIPS 140 context
     * @param devices the devices to use, in order of preference
     * @return the cipher engine
     * @throws NoSuchAlgorithmException if the provider has no cipher for the algorithm
     */
    public static CipherEngine findCipher(String algorithm, FipsContext context, List<Device> devices)
        throws NoSuchAlgorithmException
    {
        // Mapping null to the empty string matters here, because a switch on a null String throws
        // NullPointerException, while the empty string falls to the default branch. Upper-casing
        // leaves the dotted identifiers unchanged, since they hold only digits and dots.
        String name = algorithm == null ? "" : algorithm.trim().toUpperCase(Locale.ROOT);
        switch (name) {
            // Plain RSA and both the ECB and NONE spellings share one PKCS #1 v1.5 engine. The
            // padding in the name picks the engine class, and no later mode or padding call is
            // needed.
            case "RSA":
            case "RSA/ECB/PKCS1PADDING":
            case "RSA/NONE/PKCS1PADDING":
                return new RsaCipher.Pkcs1Cipher(context, devices, null);
            case "RSA/ECB/NOPADDING":
            case "RSA/NONE/NOPADDING":
                return new RsaCipher.NoPadCipher(context, devices, null);
            // PKCS #12 PBE (pkcs-12PbeIds)
            case "1.2.840.113549.1.12.1.1":
                return new Pkcs12RcCipherBase.Pkcs12Rc4_128Cipher(context, devices);
            case "1.2.840.113549.1.12.1.2":
                return new Pkcs12RcCipherBase.Pkcs12Rc4_40Cipher(context, devices);
            case "1.2.840.113549.1.12.1.3":
                return new Pkcs12DesEde192Cipher(context, devices);
            case "1.2.840.113549.1.12.1.4":
                return new Pkcs12DesEde128Cipher(context, devices);
            case "1.2.840.113549.1.12.1.5":
                return new Pkcs12Rc2_128Cipher(context, devices);
            case "1.2.840.113549.1.12.1.6":
                return new Pkcs12Rc2_40Cipher(context, devices);
            // PKCS #5 v1.5 PBE
            case "1.2.840.113549.1.5.3":
                return new Pbe5Md5DesCipher(context, devices);
            case "1.2.840.113549.1.5.10":
                return new Pbe5Sha1DesCipher(context, devices);
            case "1.2.840.113549.1.5.11":
                return new Pbe5Sha1Rc2Cipher(context, devices);
            // Block ciphers
            case "AES":
                // Only the bare names AES and DESEDE match. A full transformation such as
                // AES/CBC/PKCS5Padding reaches the default branch, so the caller must set mode and
                // padding on the returned engine before init. The mixed-case spelling DESede is
                // passed, not the upper-cased switch key.
                return new ModeCipher("AES", context, devices);
            case "DESEDE":
                return new ModeCipher("DESede", context, devices);
            default:
                throw new NoSuchAlgorithmException("No cipher for " + algorithm);
        }
    }

    /**
     * The MAC engine for an algorithm: Hmac&lt;digest&gt; (keyed with the secret key) or
     * HmacPKCS12PBE&lt;digest&gt; (keyed from a password with the PKCS #12 key derivation, salt and
     * iteration count given at init).
     *
     * @param algorithm the MAC name, in any case
     * @param context the FIPS 140 context
     * @param devices the devices to use, in order of preference
     * @return the MAC engine
     * @throws NoSuchAlgorithmException if the provider has no MAC for the algorithm
     */
    public static KeyedMac findMac(String algorithm, FipsContext context, List<Device> devices)
        throws NoSuchAlgorithmException
    {
        String name = algorithm == null ? "" : algorithm.trim().toUpperCase(Locale.ROOT);
        // The PKCS12PBE prefix is tested first because it also starts with HMAC. If it were tested
        // second, HmacPKCS12PBESHA1 would become HMAC/ plus the mode name of PKCS12PBESHA1. The
        // length test rejects the bare prefix, which would leave an empty digest.
        if (name.startsWith("HMACPKCS12PBE") && name.length() > "HMACPKCS12PBE".length()) {
            // The rest of the name after the prefix, such as SHA256 from HMACPKCS12PBESHA256, goes
            // through AlgorithmNames.modeName to form PBHMAC/PKCS12/<digest>. KeyedMac treats that
            // transformation as password based because it starts with PBHMAC/.
            return new KeyedMac("PBHMAC/PKCS12/" + AlgorithmNames.modeName(name.substring("HMACPKCS12PBE".length())),
                context, devices);
        }
        // Plain HMAC names such as HMACSHA256 give HMAC/ plus the mode name of SHA256. Bare HMAC
        // fails the length test and throws.
        if (name.startsWith("HMAC") && name.length() > "HMAC".length()) {
            return new KeyedMac("HMAC/" + AlgorithmNames.modeName(name.substring("HMAC".length())), context, devices);
        }
        throw new NoSuchAlgorithmException("No MAC for " + algorithm);
    }

    /**
     * The signature engine for an algorithm name (the RSA PKCS #1 v1.5 signatures,
     * &lt;digest&gt;withRSA).
     *
     * @param algorithm the signature name, in any case
     * @param context the FIPS 140 context
     * @param devices the devices to use, in order of preference
     * @return the signature engine
     * @throws NoSuchAlgorithmException if the provider has no signature for the algorithm
     */
    public static JsafeSignature findSignature(String algorithm, FipsContext context, List<Device> devices)
        throws NoSuchAlgorithmException
    {
        // Slashes become dashes, so SHA512/256withRSA and SHA512-256withRSA reach the same case.
        // Dashed digest names such as SHA-256WITHRSA have their own case labels.
        String name = algorithm == null ? "" : algorithm.trim().toUpperCase(Locale.ROOT).replace("/", "-");
        switch (name) {
            case "MD2WITHRSA":
                // MD2withRSA and SHA224withRSA use constructors without the third argument that
                // the other engines here receive as null.
                return new RsaSignature.Md2WithRsa(context, devices);
            case "MD5WITHRSA":
                return new RsaSignature.Md5WithRsa(context, devices, null);
            case "SHA1WITHRSA":
            case "SHA-1WITHRSA":
                return new RsaSignature.Sha1WithRsa(context, devices, null);
            case "SHA224WITHRSA":
            case "SHA-224WITHRSA":
                return new RsaSignature.Sha224WithRsa(context, devices);
            case "SHA256WITHRSA":
            case "SHA-256WITHRSA":
                return new RsaSignature.Sha256WithRsa(context, devices, null);
            case "SHA384WITHRSA":
            case "SHA-384WITHRSA":
                return new RsaSignature.Sha384WithRsa(context, devices, null);
            case "SHA512WITHRSA":
            case "SHA-512WITHRSA":
                return new RsaSignature.Sha512WithRsa(context, devices, null);
            case "SHA512-224WITHRSA":
                return new RsaSignature.Sha512_224WithRsa(context, devices, null);
            case "SHA512-256WITHRSA":
                return new RsaSignature.Sha512_256WithRsa(context, devices, null);
            case "NONEWITHRSA":
                return new RsaSignature.NoDigestRsa(context, devices, null);
            default:
                throw new NoSuchAlgorithmException("No signature for " + algorithm);
        }
    }

    /**
     * The default random generator of a FIPS 140 context ({@link RandomFactory#forContext}, seeded), as a
     * JCA SecureRandom.
     *
     * @param context the FIPS 140 context
     * @return the generator
     */
    public static java.security.SecureRandom getSecureRandom(FipsContext context)
    {
        // Each call wraps whatever RandomFactory.forContext returns for the context in a new
        // ModuleRandom. JCA callers then draw from that module random through the standard
        // SecureRandom methods.
        return new ModuleRandom(RandomFactory.forContext(context));
    }

    /**
     * A block cipher of the module in the mode and padding set before init ("ECB" and
     * "NoPadding" until then), with the IV of an {@link IvParameterSpec}.
     */
    private static final class ModeCipher extends BaseBlockCipherSpi
    {
        /**
         * The mode is stored upper-cased as given, and no check of the value is made here. The
         * default ECB holds until engineSetMode is called.
         */
        private String mode = "ECB";

        /**
         * Padding holds the module's spelling, either NoPad or PKCS5Pad, not the JCA name.
         */
        private String padding = "NoPad";

        ModeCipher(String algorithm, FipsContext context, List<Device> devices)
        {
            super(algorithm, context, devices, null);
        }

        @Override
        public void engineSetMode(String modeName)
        {
            this.mode = modeName.toUpperCase(Locale.ROOT);
        }

        @Override
        public void engineSetPadding(String paddingName) throws NoSuchPaddingException
        {
            // Only PKCS5Padding and NoPadding, in any case, are accepted, and each maps onto the
            // module spelling. Any other name throws NoSuchPaddingException and leaves the
            // previous padding in place.
            String name = paddingName.toUpperCase(Locale.ROOT);
            if (name.equals("PKCS5PADDING")) {
                this.padding = "PKCS5Pad";
            } else if (name.equals("NOPADDING")) {
                this.padding = "NoPad";
            } else {
                throw new NoSuchPaddingException("Padding " + paddingName + " is not supported.");
            }
        }

        @Override
        protected int getBlockSize()
        {
            // AES blocks are 16 bytes. Every other algorithm built here, which from findCipher is
            // only DESede, gets 8.
            return algorithmName.equals("AES") ? 16 : 8;
        }

        @Override
        String getTransformation()
        {
            // The module transformation is built from the stored parts. For example,
            // setMode("cbc") and setPadding("PKCS5Padding") on AES give AES/CBC/PKCS5Pad; with
            // neither call it is AES/ECB/NoPad.
            return algorithmName + "/" + mode + "/" + padding;
        }

        @Override
        AlgInputParams createAlgParams(Key key, AlgorithmParameterSpec paramSpec,
                                       com.peldevo.shaded.com.rsa.crypto.SecureRandom secureRandom)
            throws InvalidAlgorithmParameterException
        {
            // Parameters start from the cipher parameters created for the provider and provider
            // list, and only an IV can be added to them.
            AlgInputParams params = CipherFactory.createParams(provider, providerList);
            // An IvParameterSpec's bytes are stored as the iv parameter. A null spec leaves no IV,
            // which suits ECB, and any other spec type is refused.
            if (paramSpec instanceof IvParameterSpec) {
                params.set("iv", ((IvParameterSpec) paramSpec).getIV());
            } else if (paramSpec != null) {
                throw new InvalidAlgorithmParameterException(UNSUPPORTED_SPEC_MSG + paramSpec.getClass().getName());
            }
            return params;
        }

        @Override
        public void engineInit(int opmode, Key key, AlgorithmParameters params, java.security.SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException
        {
            try {
                // AlgorithmParameters are turned into an IvParameterSpec and passed to the spec
                // overload of engineInit, so both init paths end in createAlgParams. Parameters
                // that cannot yield an IvParameterSpec are reported as
                // InvalidAlgorithmParameterException.
                engineInit(opmode, key, params == null ? null : params.getParameterSpec(IvParameterSpec.class), random);
            } catch (InvalidParameterSpecException e) {
                throw new InvalidAlgorithmParameterException(e.getMessage());
            }
        }
    }

    /** A module random behind the JCA SecureRandom calls. */
    private static final class ModuleRandom extends java.security.SecureRandom
    {
        private static final long serialVersionUID = 1L;

        ModuleRandom(final com.peldevo.shaded.com.rsa.crypto.SecureRandom random)
        {
            // The anonymous SPI forwards seeding and byte generation to the module random. The
            // null second argument leaves the SecureRandom without a provider.
            super(new java.security.SecureRandomSpi() {
                private static final long serialVersionUID = 1L;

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
                    // Seed generation bypasses the module random and asks the entropy source from
                    // EntropySourceFactory for numBytes bytes.
                    return EntropySourceFactory.getInstance().generateSeed(numBytes);
                }
            }, null);
        }
    }
}
