/*
 * Parses each algorithm string by splitting it on '/' and choosing a construction from the part
 * count and the names, mostly compared without regard to case. Unknown names, wrong part counts
 * and non-numeric sizes all end in NoSuchAlgorithmException naming the whole string.
 * Password-based MACs, ciphers and KDFs share newPbeKdf, and the key builder is made only on the
 * first getKeyBuilder call.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgParamGenerator;
import com.peldevo.shaded.com.rsa.crypto.Cipher;
import com.peldevo.shaded.com.rsa.crypto.KDF;
import com.peldevo.shaded.com.rsa.crypto.KeyAgreement;
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.KeyGenerator;
import com.peldevo.shaded.com.rsa.crypto.KeyPairGenerator;
import com.peldevo.shaded.com.rsa.crypto.MAC;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.ModuleOperations;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.Signature;
import com.peldevo.shaded.com.rsa.crypto.SymmCipher;
import com.peldevo.shaded.com.rsa.jcm.c.t;

/**
 * The Java crypto module: builds the algorithm objects of this package from algorithm strings
 * such as "SHA256", "HMAC/SHA1", "AES/CBC/PKCS5Pad" or "HMACDRBG/256/SHA256". Names that no
 * class of the module implements give NoSuchAlgorithmException.
 */
public final class KeyData extends CryptoContext2 {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so a deserialized module starts with null and builds a new builder on first use.
     */
    private transient KeyBuilder keyBuilder;

    @Override
    public String getDeviceType() {
        return "Java";
    }

    @Override
    public MessageDigest newMessageDigest(String alg) throws NoSuchAlgorithmException {
        return CipherFactory.createDigest(alg, this);
    }

    /**
     * "HMAC/digest", or "PBHMAC/kdf/digest" for a MAC keyed from a password (kdf PKCS12 or
     * PKCS5V2).
     */
    @Override
    public MAC newMAC(String alg) throws NoSuchAlgorithmException {
        // "HMAC/SHA256" splits into HMAC and SHA256; "PBHMAC/PKCS12/SHA1" gives scheme PKCS12 and
        // digest SHA1.
        String[] parts = alg.split("/");
        if (parts.length == 2 && parts[0].equalsIgnoreCase("HMAC")) {
            return new Hmac(this, CipherFactory.createDigest(parts[1], this));
        }
        if (parts.length == 3 && parts[0].equalsIgnoreCase("PBHMAC")) {
            // Two digest objects are made, one inside the HMAC and one handed to PbeMac on its
            // own, so neither shares state with the other.
            Digest digest = CipherFactory.createDigest(parts[2], this);
            Hmac hmac = new Hmac(this, CipherFactory.createDigest(parts[2], this));
            PbeKeyBase kdf = newPbeKdf(parts[1], parts[2], alg);
            // A MAC key takes the PKCS #12 derivation's MAC id (3), not its key id (1).
            kdf.setEnabled(false);
            return new PbeMac(this, hmac, digest, kdf);
        }
        throw new NoSuchAlgorithmException(alg);
    }

    /**
     * "PBKDF2/digest" (HMAC with the digest, SHA1 when left out), "scrypt", "KDFTLS10" and
     * "KDFTLS12/digest".
     */
    @Override
    public KDF newKDF(String alg) throws NoSuchAlgorithmException {
        String[] parts = alg.split("/");
        String name = parts[0];
        // "PBKDF2" alone means HMAC with SHA1, and "PBKDF2/SHA256" picks SHA256. Three or more
        // parts fall through to the exception.
        if (name.equalsIgnoreCase("PBKDF2") && parts.length <= 2) {
            String digest = parts.length == 2 ? parts[1] : "SHA1";
            return new PasswordKdf(this, newPbeKdf("PKCS5V2", digest, alg));
        }
        if (name.equalsIgnoreCase("scrypt") && parts.length == 1) {
            return new ii(this);
        }
        if (name.equalsIgnoreCase("KDFTLS10") && parts.length == 1) {
            // The TLS 1.0 function combines HMAC with MD5 and HMAC with SHA1. "KDFTLS12/SHA384"
            // instead builds on the single MAC "HMAC/SHA384", and KDFTLS12 without a digest is
            // refused.
            return new DualMacCombiner(this, newMAC("HMAC/MD5"), newMAC("HMAC/SHA1"));
        }
        if (name.equalsIgnoreCase("KDFTLS12") && parts.length == 2) {
            return new KeyDerivationBase(this, newMAC("HMAC/" + parts[1]));
        }
        throw new NoSuchAlgorithmException(alg);
    }

    /**
     * The password key derivation of a PBE scheme: PKCS5V2 is PBKDF2 with HMAC over the digest,
     * PKCS5 the PKCS #5 v1.5 derivation (PBKDF1), PKCS12 the PKCS #12 derivation.
     */
    private PbeKeyBase newPbeKdf(String scheme, String digest, String alg) {
        // Only PKCS5V2 uses the digest name here; the PKCS5 and PKCS12 derivations are made
        // without it, and callers pass a digest object alongside. alg is used only in the error
        // message.
        if (scheme.equalsIgnoreCase("PKCS5V2")) {
            return new Pbkdf2KeyDerivation(newMAC("HMAC/" + digest));
        }
        if (scheme.equalsIgnoreCase("PKCS5")) {
            return new Pkcs5KeyDerivation();
        }
        if (scheme.equalsIgnoreCase("PKCS12")) {
            return new Pkcs12KeyDerivation();
        }
        throw new NoSuchAlgorithmException(alg);
    }

    /**
     * "RSA/NoPad", "RSA/PKCS1" or "RSA/PKCS1BlockSSLPad"; RSA alone means PKCS1. OAEP is
     * "RSA/OAEP/digest/MGF1/digest". ECIES needs an ECDH key agreement, which the module does not
     * implement in Java.
     */
    @Override
    public Cipher newAsymmetricCipher(String alg) throws NoSuchAlgorithmException {
        String[] parts = alg.split("/");
        // "RSA" takes PKCS1 padding and "RSA/NoPad" sets none. Other three- and four-part RSA
        // strings reach the final exception.
        if (parts[0].equalsIgnoreCase("RSA") && parts.length <= 2) {
            String padding = parts.length == 2 ? parts[1] : "PKCS1";
            RsaCipher cipher = new RsaCipher(this);
            if (padding.equalsIgnoreCase("PKCS1")) {
                cipher.checkPadding(new Pkcs1Padding());
            } else if (padding.equalsIgnoreCase("PKCS1BlockSSLPad")) {
                cipher.checkPadding(new Pkcs1SslPadding());
            } else if (!padding.equalsIgnoreCase("NoPad")) {
                throw new NoSuchAlgorithmException(alg);
            }
            cipher.setBlockCipher(new RawRsaEngine());
            return cipher;
        }
        // "RSA/OAEP/SHA256/MGF1/SHA1" uses SHA256 for OAEP and SHA1 inside MGF1; both digest parts
        // go to createDigest as given.
        if (parts.length == 5 && parts[0].equalsIgnoreCase("RSA") && parts[1].equalsIgnoreCase("OAEP")
                && parts[3].equalsIgnoreCase("MGF1")) {
            RsaCipher cipher = new RsaCipher(this);
            cipher.checkPadding(new OaepPadding(CipherFactory.createDigest(parts[2], this),
                new Mgf1Generator(CipherFactory.createDigest(parts[4], this))));
            cipher.setBlockCipher(new RawRsaEngine());
            return cipher;
        }
        throw new NoSuchAlgorithmException(alg);
    }

    /**
     * "alg/mode/padding", a stream cipher name such as "RC4", or
     * "PBE/scheme/digest/alg/mode/keyBits" ("PBE/scheme/digest/alg/keyBits" for a stream cipher)
     * for a cipher keyed from a password.
     */
    @Override
    public SymmCipher newSymmetricCipher(String alg) throws NoSuchAlgorithmException {
        String[] parts = alg.split("/");
        // This test comes first, so a three-part string starting with PBE also goes to
        // ModuleLocator. Two- and four-part strings are always refused.
        if (parts.length == 1 || parts.length == 3) {
            return ModuleLocator.createCipher(parts, this);
        }
        if (parts.length == 6 && parts[0].equalsIgnoreCase("PBE")) {
            // ECB and CBC are padded; the other modes need none.
            String mode = parts[4];
            String padding = mode.equalsIgnoreCase("ECB") || mode.equalsIgnoreCase("CBC") ? "PKCS5Pad" : "NoPad";
            SymmCipher cipher = ModuleLocator.createCipher(new String[] {parts[3], mode, padding}, this);
            return new PbeCipher(this, cipher, newPbeKdf(parts[1], parts[2], alg),
                CipherFactory.createDigest(parts[2], this), parseInt(parts[5], alg));
        }
        if (parts.length == 5 && parts[0].equalsIgnoreCase("PBE")) {
            // In the five-part form, such as "PBE/PKCS12/SHA1/RC4/128", the cipher is named
            // without mode or padding.
            SymmCipher cipher = ModuleLocator.createCipher(new String[] {parts[3]}, this);
            return new PbeCipher(this, cipher, newPbeKdf(parts[1], parts[2], alg),
                CipherFactory.createDigest(parts[2], this), parseInt(parts[4], alg));
        }
        throw new NoSuchAlgorithmException(alg);
    }

    /**
     * "digest/RSA" (PKCS #1 v1.5, block type 01; also written "digest/RSA/PKCS1Block01Pad") and
     * "digest/ECDSA". With the digest NoDigest the data is signed as given.
     */
    @Override
    public Signature newSignature(String alg) throws NoSuchAlgorithmException {
        String[] parts = alg.split("/");
        if (parts.length == 2 && parts[1].equalsIgnoreCase("ECDSA")) {
            return new EcdsaSignature(this, alg, CipherFactory.createDigest(parts[0], this));
        }
        // && binds before ||, so the RSA test applies both to the two-part form and to the
        // three-part form with PKCS1Block01Pad, such as "SHA1/RSA" and "SHA1/RSA/PKCS1Block01Pad".
        if ((parts.length == 2 || parts.length == 3 && parts[2].equalsIgnoreCase("PKCS1Block01Pad"))
                && parts[1].equalsIgnoreCase("RSA")) {
            return new RsaPkcs1Signature(this, alg, CipherFactory.createDigest(parts[0], this));
        }
        throw new NoSuchAlgorithmException(alg);
    }

    /**
     * The module implements no key agreement in Java.
     */
    @Override
    public KeyAgreement newKeyAgreement(String alg) throws NoSuchAlgorithmException {
        // Every name is refused.
        throw new NoSuchAlgorithmException(alg);
    }

    /**
     * "FIPS186Random", or a DRBG: "HMACDRBG/strength/digest", "HASHDRBG/strength/digest" or
     * "CTRDRBG/strength". Without a digest one is chosen for the strength, and without a strength
     * it is 128.
     */
    @Override
    public SecureRandom newSecureRandom(String alg) throws NoSuchAlgorithmException {
        String[] parts = alg.split("/");
        // Only the one-part name is taken here.
        if (parts.length == 1 && parts[0].equalsIgnoreCase("FIPS186Random")) {
            return new HashSecureRandom(this);
        }
        DrbgType type = DrbgType.forName(parts[0]);
        // Unknown type names, more than three parts and a CTR DRBG given a digest are all refused
        // before any number is parsed.
        if (type == null || parts.length > 3 || (type == DrbgType.CTRDRBG && parts.length > 2)) {
            throw new NoSuchAlgorithmException(alg);
        }
        // "HMACDRBG" alone gives strength 128, and "HASHDRBG/256/SHA512" gives 256 with SHA512.
        // The strength is not range-checked here.
        int strength = parts.length > 1 ? parseInt(parts[1], alg) : 128;
        if (parts.length == 3) {
            // The digest must be an AbstractCryptoService, or the cast throws ClassCastException.
            return DrbgFactory.createDrbg(type, this, strength, (AbstractCryptoService) CipherFactory.createDigest(parts[2], this));
        }
        return DrbgFactory.createDrbg(type, this, strength);
    }

    /**
     * "EC", "DSA" and "DH".
     */
    @Override
    public KeyPairGenerator newKeyPairGenerator(String alg) throws NoSuchAlgorithmException {
        if (alg.equalsIgnoreCase("EC")) {
            return new EcKeyPairGenerator(this);
        }
        if (alg.equalsIgnoreCase("DSA") || alg.equalsIgnoreCase("DH")) {
            // The match ignores case: "dsa" builds DSA keys and "dh" DH keys.
            return new FfcKeyPairGenerator(this, alg.equalsIgnoreCase("DSA"));
        }
        throw new NoSuchAlgorithmException(alg);
    }

    /**
     * "AES", "DES", "DESede", "DESX", "RC2", "RC4", "RC5" and "HMAC" keys of random bytes.
     */
    @Override
    public KeyGenerator newKeyGenerator(String alg) throws NoSuchAlgorithmException {
        // The name is not checked here; it goes to SecretKeyGenerator as given.
        return new SecretKeyGenerator(this, alg);
    }

    /**
     * "EC" curve parameters, "DH" parameters (X9.42) and "PQG" (FIPS 186-2) parameters.
     */
    @Override
    public AlgParamGenerator newAlgParamGenerator(String alg) throws NoSuchAlgorithmException {
        // Unlike the other lookups, these names are case-sensitive, so "ec" is refused.
        if (alg.equals("EC")) {
            return new ECParamGenerator2(this);
        }
        if (alg.equals("DH")) {
            return new X942DHParameterGenerator(this);
        }
        if (alg.equals("PQG")) {
            return new LegacyPQGGenerator(this);
        }
        throw new NoSuchAlgorithmException(alg);
    }

    /**
     * "AESKeyWrapRFC3394" and "AESKeyWrapRFC5649".
     */
    @Override
    public Cipher newKeyWrapCipher(String alg) throws NoSuchAlgorithmException {
        // Both names are matched without regard to case, and each wrap algorithm is placed inside
        // a BufferedCipher.
        if (alg.equalsIgnoreCase("AESKeyWrapRFC3394")) {
            return new BufferedCipher(this, new AesKeyWrap());
        }
        if (alg.equalsIgnoreCase("AESKeyWrapRFC5649")) {
            return new BufferedCipher(this, new AesKeyWrapRfc5649());
        }
        throw new NoSuchAlgorithmException(alg);
    }

    @Override
    public synchronized KeyBuilder getKeyBuilder() {
        // Synchronized, so concurrent first calls still make and keep a single builder.
        if (keyBuilder == null) {
            keyBuilder = new t(this);
        }
        return keyBuilder;
    }

    @Override
    public AlgInputParams newAlgInputParams() {
        // Each call returns a new object, so parameters set on one are not seen by another.
        return new AlgInputParamsImpl(this);
    }

    @Override
    public ModuleOperations getModuleOperations() {
        // Every call returns the same shared instance.
        return UtilityOperations.INSTANCE;
    }

    private static int parseInt(String value, String alg) {
        try {
            // A non-number, as in "HMACDRBG/abc", gives NoSuchAlgorithmException rather than
            // NumberFormatException.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new NoSuchAlgorithmException(alg);
        }
    }
}
