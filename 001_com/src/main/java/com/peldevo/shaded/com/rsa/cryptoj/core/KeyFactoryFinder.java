package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;

import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

/**
 * Finds the provider's engine classes by algorithm name, for the classes that work with the
 * provider's engines directly (key store, certificate requests).
 */
public final class KeyFactoryFinder
{
    private KeyFactoryFinder()
    {
    }

    /**
     * The secret key factory for an algorithm: a cipher key algorithm (AES, DES, DESede, DESX,
     * RC2, RC4, RC5), HMAC keys, or a password-based key derivation (PBKDF2WithHmac&lt;digest&gt;,
     * PKCS12PBE, PBM and the PKCS #5 v1 PBE names, scrypt).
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
        if (name.startsWith("PBKDF2WITHHMAC")) {
            String digest = name.substring("PBKDF2WITHHMAC".length()).replace("-", "").replace("/", "");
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
            if (digest.equals("SHA512224")) {
                return new Pbkdf2KeyFactory.Pbkdf2Sha512_224(context, devices);
            }
            if (digest.equals("SHA512256")) {
                return new Pbkdf2KeyFactory.Pbkdf2Sha512_256(context, devices);
            }
        }
        throw new NoSuchAlgorithmException("No secret key factory for " + algorithm);
    }
}
