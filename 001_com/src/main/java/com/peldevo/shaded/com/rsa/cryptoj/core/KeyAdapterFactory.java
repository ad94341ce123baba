package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey;

/**
 * {@code KeyAdapterFactory} produces wrappers around keys that turn them into keys implementing JCA interfaces.
 *
 */
public class KeyAdapterFactory
{
    /**
     * Creates a public key wrapper around public keys of a selected type.
     *
     * @param algorithm
     *            the canonical algorithm name of the public key to wrap
     * @param toWrap
     *            a public key or device public key.
     * @param c
     *            the crypto module with which the key was constructed and that will be used for working with this key
     * @return a public key wrapper of the correct algorithm type, or {@code null} if the algorithm is not supported.
     */
    public static AbstractPublicKeyWrapper forPublicKey(String algorithm,
                                                        PublicKey toWrap,
                                                        CryptoModule c)
    {
        // This is computed once and checked in each branch below.
        boolean isPkcs11 = PKCS11KeyUtil.isPKCS11Module(c);

        // Names are matched exactly and case-sensitively. Any other spelling falls through to
        // null.
        if ("RSA".equals(algorithm))
        {
            if (isPkcs11)
            {
                return new RsaPublicKeyWrapper.Pkcs11RsaPublicKey(toWrap, c);
            }
            return new RsaPublicKeyWrapper(toWrap, c);
        }
        if ("EC".equals(algorithm))
        {
            // A device key picks the PKCS#11 wrapper even when the module is not PKCS#11. RSA
            // public keys are chosen by module only.
            if (isPkcs11 || toWrap instanceof DevicePublicKey)
            {
                return new EcPublicKeyWrapper.Pkcs11EcPublicKey(toWrap, c);
            }
            return new EcPublicKeyWrapper(toWrap, c);
        }
        if ("DH".equals(algorithm))
        {
            // DH has a single adapter whatever the module or key kind.
            return new DhPublicKeyAdapter(toWrap, c);
        }
        if ("DSA".equals(algorithm))
        {
            if (isPkcs11)
            {
                return new DsaPublicKeyAdapter.Pkcs11Adapter(toWrap, c);
            }
            return new DsaPublicKeyAdapter(toWrap, c);
        }
        return null;
    }

    /**
     * Creates a private key wrapper around private keys of a selected type.
     *
     * @param algorithm
     *            the canonical algorithm name of the private key to wrap
     * @param toWrap
     *            a private key or device private key.
     * @param c
     *            the crypto module with which the key was constructed and that will be used for working with this key
     * @return a private key wrapper of the correct type, or {@code null} if the algorithm is not supported.
     */
    public static AbstractPrivateKeyWrapper forPrivateKey(String algorithm,
                                                          PrivateKey toWrap,
                                                          CryptoModule c)
    {
        boolean isPkcs11 = PKCS11KeyUtil.isPKCS11Module(c);
        if ("RSA".equals(algorithm))
        {
            // Device keys are routed first, skipping the CRT test. They always get the PKCS#11 CRT
            // wrapper.
            if (toWrap instanceof DevicePrivateKey)
            {
                return new RsaCrtPrivateKeyWrapper.Pkcs11RsaCrtPrivateKey(toWrap, c);
            }

            // A non-device key that is not an RSAPrivateKey fails here with ClassCastException.
            RSAPrivateKey rsaKey = (RSAPrivateKey) toWrap;
            // Keys without CRT information get the plain wrapper; only keys with it get a CRT
            // wrapper.
            if (!rsaKey.hasCRTInfo())
            {
                if (isPkcs11)
                {
                    return new RsaPrivateKeyWrapper.Pkcs11RsaPrivateKey(toWrap, c);
                }
                return new RsaPrivateKeyWrapper(toWrap, c);
            }

            if (isPkcs11)
            {
                return new RsaCrtPrivateKeyWrapper.Pkcs11RsaCrtPrivateKey(toWrap, c);
            }
            return new RsaCrtPrivateKeyWrapper(toWrap, c);
        }
        if ("EC".equals(algorithm))
        {
            if (isPkcs11 || toWrap instanceof DevicePrivateKey)
            {
                return new EcPrivateKeyWrapper.Pkcs11EcPrivateKey(toWrap, c);
            }

            return new EcPrivateKeyWrapper(toWrap, c);
        }
        if ("DH".equals(algorithm))
        {
            return new DhPrivateKeyAdapter(toWrap, c);
        }
        if ("DSA".equals(algorithm))
        {
            // As with EC, a device key alone is enough to choose the PKCS#11 adapter.
            if (isPkcs11 || toWrap instanceof DevicePrivateKey)
            {
                return new DsaPrivateKeyAdapter.Pkcs11Adapter(toWrap, c);
            }
            return new DsaPrivateKeyAdapter(toWrap, c);
        }
        return null;
    }
}
