/*
 * Builds two fixed lists of provider services once, at class initialisation, and returns the same
 * unmodifiable lists on every call. The module list names the services whose implementations run
 * on a given module. The full list starts from a fresh copy of that module list and then appends
 * more ciphers, signatures, key factories, key generators, random generators, a key store and
 * certificate services. Because the full list is built by adding to what createModule returns,
 * every module service is also a full service and comes first, in the same order.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The provider service tables: {@link #getServices()} the services of the JsafeJCE provider, {@link #getModuleServices()}
 * those that run on a given module, for the JsafeJCEPKCS11 provider (their classes take the
 * token's module).
 */
public final class ServiceTable
{
    /**
     * Engine type names shared by many entries; KeyStore, CertificateFactory and CertStore are
     * written out inline at the end.
     */
    private static final String CIPHER = "Cipher";
    private static final String SIGNATURE = "Signature";
    private static final String KEY_FACTORY = "KeyFactory";
    private static final String SECRET_KEY_FACTORY = "SecretKeyFactory";
    private static final String KEY_GENERATOR = "KeyGenerator";
    private static final String KEY_PAIR_GENERATOR = "KeyPairGenerator";
    private static final String SECURE_RANDOM = "SecureRandom";

    /**
     * The order of these two initialisers does not matter, because createAll builds its own module
     * list instead of reading MODULE.
     */
    private static final List<ServiceEntry> ALL = Collections.unmodifiableList(createAll());
    private static final List<ServiceEntry> MODULE = Collections.unmodifiableList(createModule());

    private ServiceTable()
    {
    }

    /** @return the services of the JsafeJCE provider */
    public static List<ServiceEntry> getServices()
    {
        // Always the same list object; it cannot be changed because it is wrapped as unmodifiable.
        return ALL;
    }

    /** @return the services that run on a given module (JsafeJCEPKCS11) */
    public static List<ServiceEntry> getModuleServices()
    {
        return MODULE;
    }

    /**
     * Returns a new, modifiable list on each call, which createAll relies on when it appends to
     * it.
     */
    private static List<ServiceEntry> createModule()
    {
        List<ServiceEntry> list = new ArrayList<ServiceEntry>();
        // The PKCS#1 RSA cipher also answers to the bare name RSA through its alias.
        list.add(new ServiceEntry(CIPHER, "RSA/ECB/PKCS1Padding", RsaCipher.Pkcs1Cipher.class, "RSA"));
        list.add(new ServiceEntry(CIPHER, "RSA/ECB/NoPadding", RsaCipher.NoPadCipher.class));
        // Each digest variant is its own nested class of RsaSignature; only the variants listed
        // here are offered on a module.
        list.add(new ServiceEntry(SIGNATURE, "MD5withRSA", RsaSignature.Md5WithRsa.class));
        list.add(new ServiceEntry(SIGNATURE, "SHA1withRSA", RsaSignature.Sha1WithRsa.class));
        list.add(new ServiceEntry(SIGNATURE, "SHA256withRSA", RsaSignature.Sha256WithRsa.class));
        list.add(new ServiceEntry(SIGNATURE, "SHA384withRSA", RsaSignature.Sha384WithRsa.class));
        list.add(new ServiceEntry(SIGNATURE, "SHA512withRSA", RsaSignature.Sha512WithRsa.class));
        list.add(new ServiceEntry(SIGNATURE, "SHA512/224withRSA", RsaSignature.Sha512_224WithRsa.class));
        list.add(new ServiceEntry(SIGNATURE, "SHA512/256withRSA", RsaSignature.Sha512_256WithRsa.class));
        list.add(new ServiceEntry(SIGNATURE, "NONEwithRSA", RsaSignature.NoDigestRsa.class));
        list.add(new ServiceEntry(KEY_FACTORY, "RSA", RsaKeyFactory.class));
        list.add(new ServiceEntry(KEY_FACTORY, "DSA", DsaKeyFactory.class));
        // The EC key factory can also be found as ECDSA and ECDH, and so can the EC key pair
        // generator below.
        list.add(new ServiceEntry(KEY_FACTORY, "EC", ECKeyFactory.class, "ECDSA", "ECDH"));
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "AES", AesKeyFactory.class));
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "HMAC", HmacKeyFactory.class));
        // Only AES and two HMAC key generators are in the module list; the other key generators
        // are added in createAll.
        list.add(new ServiceEntry(KEY_GENERATOR, "AES", SymmetricKeyGenerator.AesKeyGenerator.class));
        list.add(new ServiceEntry(KEY_GENERATOR, "HmacSHA1", SymmetricKeyGenerator.Hmac160KeyGenerator.class));
        list.add(new ServiceEntry(KEY_GENERATOR, "HmacMD5", SymmetricKeyGenerator.Hmac128KeyGenerator.class));
        list.add(new ServiceEntry(KEY_PAIR_GENERATOR, "DSA", DsaKeyPairGenerator.class));
        list.add(new ServiceEntry(KEY_PAIR_GENERATOR, "EC", EcKeyPairGenerator.class, "ECDSA", "ECDH"));
        return list;
    }

    private static List<ServiceEntry> createAll()
    {
        // Starting from createModule's list puts all module services at the front of the full
        // list.
        List<ServiceEntry> list = createModule();
        // Ciphers
        list.add(new ServiceEntry(CIPHER, "RSA/ECB/OAEPWithSHA1AndMGF1Padding", RsaCipher.OaepSha1Cipher.class,
            "RSA/ECB/OAEPWithSHA-1AndMGF1Padding"));
        // Each OAEP cipher has an alias that writes its digest with a hyphen, such as SHA-224, so
        // both spellings resolve.
        list.add(new ServiceEntry(CIPHER, "RSA/ECB/OAEPWithSHA224AndMGF1Padding", RsaCipher.OaepSha224Cipher.class,
            "RSA/ECB/OAEPWithSHA-224AndMGF1Padding"));
        list.add(new ServiceEntry(CIPHER, "RSA/ECB/OAEPWithSHA256AndMGF1Padding", RsaCipher.OaepSha256Cipher.class,
            "RSA/ECB/OAEPWithSHA-256AndMGF1Padding"));
        list.add(new ServiceEntry(CIPHER, "RSA/ECB/OAEPWithSHA384AndMGF1Padding", RsaCipher.OaepSha384Cipher.class,
            "RSA/ECB/OAEPWithSHA-384AndMGF1Padding"));
        list.add(new ServiceEntry(CIPHER, "RSA/ECB/OAEPWithSHA512AndMGF1Padding", RsaCipher.OaepSha512Cipher.class,
            "RSA/ECB/OAEPWithSHA-512AndMGF1Padding"));
        // The PBE ciphers also take dotted object identifier strings as aliases, so they can be
        // looked up by identifier as well as by name.
        list.add(new ServiceEntry(CIPHER, "PBEWithMD5AndDES", Pbe5Md5DesCipher.class, "1.2.840.113549.1.5.3"));
        list.add(new ServiceEntry(CIPHER, "PBEWithSHA1AndDES", Pbe5Sha1DesCipher.class, "1.2.840.113549.1.5.10"));
        list.add(new ServiceEntry(CIPHER, "PBXIaaaIMZ1RvuNG1", Pbe5Sha1Rc2Cipher.class, "1.2.840.113549.1.5.11"));
        // The two RC4 variants are nested classes of Pkcs12RcCipherBase, while the RC2 and
        // triple-DES variants are separate classes.
        list.add(new ServiceEntry(CIPHER, "PBEWithSHAAnd128BitRC4", Pkcs12RcCipherBase.Pkcs12Rc4_128Cipher.class,
            "1.2.840.113549.1.12.1.1"));
        list.add(new ServiceEntry(CIPHER, "PBEWithSHAAnd40BitRC4", Pkcs12RcCipherBase.Pkcs12Rc4_40Cipher.class,
            "1.2.840.113549.1.12.1.2"));
        list.add(new ServiceEntry(CIPHER, "PBEWithSHAAnd3KeyTripleDES", Pkcs12DesEde192Cipher.class,
            "1.2.840.113549.1.12.1.3"));
        list.add(new ServiceEntry(CIPHER, "PBEWithSHAAnd2KeyTripleDES", Pkcs12DesEde128Cipher.class,
            "1.2.840.113549.1.12.1.4"));
        list.add(new ServiceEntry(CIPHER, "PBEWithSHAAnd128BitRC2", Pkcs12Rc2_128Cipher.class, "1.2.840.113549.1.12.1.5"));
        list.add(new ServiceEntry(CIPHER, "PBEWithSHAAnd40BitRC2", Pkcs12Rc2_40Cipher.class, "1.2.840.113549.1.12.1.6"));
        // Signatures
        list.add(new ServiceEntry(SIGNATURE, "MD2withRSA", RsaSignature.Md2WithRsa.class));
        // MD2withRSA and SHA224withRSA are only in the full list, not in the module list.
        list.add(new ServiceEntry(SIGNATURE, "SHA224withRSA", RsaSignature.Sha224WithRsa.class));
        // Key factories
        list.add(new ServiceEntry(KEY_FACTORY, "DH", DhKeyFactory.class, "DiffieHellman"));
        // DES-family and RC secret key factories; DESede also answers to TripleDES and RC4 to
        // ARCFOUR.
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "DES", DesKeyFactory.class));
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "DESede", DesedeKeyFactory.class, "TripleDES"));
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "DESX", DesxKeyFactory.class));
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "RC2", Rc2KeyFactory.class));
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "RC4", Rc4KeyFactory.class, "ARCFOUR"));
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "RC5", Rc5KeyFactory.class));
        // Password-based factories, each a nested class of PbeKeyFactory. The three PBEWith names
        // are the same as cipher names above, but they are registered under the SecretKeyFactory
        // engine type.
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "PKCS12PBE", PbeKeyFactory.Pkcs12PbeFactory.class));
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "PBM", PbeKeyFactory.PbmFactory.class, "PasswordBasedMac"));
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "PBEWithMD5AndDES", PbeKeyFactory.PbeMd5AndDesFactory.class));
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "PBEWithSHA1AndDES", PbeKeyFactory.PbeSha1AndDesFactory.class));
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "PBXIaaaIMZ1RvuNG1", PbeKeyFactory.PbeSha1AndRc2Factory.class));
        // One PBKDF2 factory per HMAC digest, including the SHA512/224 and SHA512/256 forms.
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "PBKDF2WithHmacSHA1", Pbkdf2KeyFactory.Pbkdf2Sha1.class));
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "PBKDF2WithHmacSHA224", Pbkdf2KeyFactory.Pbkdf2Sha224.class));
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "PBKDF2WithHmacSHA256", Pbkdf2KeyFactory.Pbkdf2Sha256.class));
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "PBKDF2WithHmacSHA384", Pbkdf2KeyFactory.Pbkdf2Sha384.class));
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "PBKDF2WithHmacSHA512", Pbkdf2KeyFactory.Pbkdf2Sha512.class));
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "PBKDF2WithHmacSHA512/224", Pbkdf2KeyFactory.Pbkdf2Sha512_224.class));
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "PBKDF2WithHmacSHA512/256", Pbkdf2KeyFactory.Pbkdf2Sha512_256.class));
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "scrypt", ScryptKeyFactory.class));
        // TLS key derivation factories: one for TLS 1.0 and one for each SHA-2 digest under TLS
        // 1.2.
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "KDFTLS10", TlsKdfKeyFactory.Tls10KeyFactory.class));
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "KDFTLS12WithSHA256", TlsKdfKeyFactory.Tls12Sha256KeyFactory.class));
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "KDFTLS12WithSHA384", TlsKdfKeyFactory.Tls12Sha384KeyFactory.class));
        list.add(new ServiceEntry(SECRET_KEY_FACTORY, "KDFTLS12WithSHA512", TlsKdfKeyFactory.Tls12Sha512KeyFactory.class));
        // Key generators
        list.add(new ServiceEntry(KEY_GENERATOR, "DES", SymmetricKeyGenerator.DesKeyGenerator.class));
        // These key generators add to the AES and HMAC ones already taken from createModule;
        // DESede and RC4 keep the same aliases as their key factories.
        list.add(new ServiceEntry(KEY_GENERATOR, "DESede", SymmetricKeyGenerator.DesedeKeyGenerator.class, "TripleDES"));
        list.add(new ServiceEntry(KEY_GENERATOR, "DESX", SymmetricKeyGenerator.DesxKeyGenerator.class));
        list.add(new ServiceEntry(KEY_GENERATOR, "RC2", SymmetricKeyGenerator.Rc2KeyGenerator.class));
        list.add(new ServiceEntry(KEY_GENERATOR, "RC4", SymmetricKeyGenerator.Rc4KeyGenerator.class, "ARCFOUR"));
        list.add(new ServiceEntry(KEY_GENERATOR, "RC5", SymmetricKeyGenerator.Rc5KeyGenerator.class));
        // HMAC key generators from SHA-224 up to SHA-512; HmacSHA1 and HmacMD5 are already in the
        // module part.
        list.add(new ServiceEntry(KEY_GENERATOR, "HmacSHA224", SymmetricKeyGenerator.Hmac224KeyGenerator.class));
        list.add(new ServiceEntry(KEY_GENERATOR, "HmacSHA256", SymmetricKeyGenerator.Hmac256KeyGenerator.class));
        list.add(new ServiceEntry(KEY_GENERATOR, "HmacSHA384", SymmetricKeyGenerator.Hmac384KeyGenerator.class));
        list.add(new ServiceEntry(KEY_GENERATOR, "HmacSHA512", SymmetricKeyGenerator.Hmac512KeyGenerator.class));
        // Key pair generators
        list.add(new ServiceEntry(KEY_PAIR_GENERATOR, "DH", DhAlgParamGenerator.class, "DiffieHellman"));
        // Random generators (SP 800-90A DRBGs)
        list.add(new ServiceEntry(SECURE_RANDOM, "HMACDRBG", nz.l.class, "HMACDRBG256"));
        // Each random generator family has one entry per strength name. The base names HMACDRBG,
        // HASHDRBG and CTRDRBG carry an alias with a strength suffix: 256 for HMACDRBG and 128 for
        // the other two.
        list.add(new ServiceEntry(SECURE_RANDOM, "HMACDRBG128", nz.j.class));
        list.add(new ServiceEntry(SECURE_RANDOM, "HMACDRBG192", nz.k.class));
        list.add(new ServiceEntry(SECURE_RANDOM, "HASHDRBG", nz.g.class, "HASHDRBG128"));
        list.add(new ServiceEntry(SECURE_RANDOM, "HASHDRBG192", nz.h.class));
        list.add(new ServiceEntry(SECURE_RANDOM, "HASHDRBG256", nz.i.class));
        list.add(new ServiceEntry(SECURE_RANDOM, "CTRDRBG", nz.a.class, "CTRDRBG128"));
        list.add(new ServiceEntry(SECURE_RANDOM, "CTRDRBG192", nz.b.class));
        list.add(new ServiceEntry(SECURE_RANDOM, "CTRDRBG256", nz.c.class));
        // Key store, certificates
        list.add(new ServiceEntry("KeyStore", "PKCS12", Pkcs12KeyStore.class));
        // The X.509 certificate factory can also be found as X509.
        list.add(new ServiceEntry("CertificateFactory", "X.509", X509CertFactory.class, "X509"));
        // The last entry; nothing after it is added to either list.
        list.add(new ServiceEntry("CertStore", "Collection", CollectionCertStore.class));
        return list;
    }
}
