/*
 * Adapts an internal RSA public key to the JCA RSAPublicKey interface, converting the modulus and
 * public exponent to positive BigIntegers on each call and taking the encoding from KeyEncoder.
 * The nested PKCS#11 variant expects a DeviceKey, adds device key-ID building and deletion, and
 * resolves its encoding through ModuleUtils. Since the base class's equals and hashCode call
 * getEncoded, the resolved encoding governs equality for that variant.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.DeviceKey;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11Key;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

/**
 * A class that wraps RSA public keys.
 *
 */
class RsaPublicKeyWrapper extends AbstractPublicKeyWrapper implements RSAPublicKey
{
    /**
     * The constructor is public, although the class itself is package-private.
     */
    public RsaPublicKeyWrapper(PublicKey key, CryptoModule module)
    {
        super(key, module);
    }

    /*
     * @see java.security.interfaces.RSAKey#getModulus()
     */
    public BigInteger getModulus()
    {
        // N is read unconditionally as an unsigned big-endian value; there is no CRT guard here as
        // in the CRT private key wrapper.
        return new BigInteger(
                1,
                ((com.peldevo.shaded.com.rsa.crypto.RSAPublicKey)key).getN().toOctetString());
    }

    /*
     * @see java.security.interfaces.RSAPublicKey#getPublicExponent()
     */
    public BigInteger getPublicExponent()
    {
        // The exponent is converted the same way; for example bytes 0x01 0x00 0x01 give 65537.
        return new BigInteger(
                1,
                ((com.peldevo.shaded.com.rsa.crypto.RSAPublicKey)key).getE().toOctetString());
    }

    /*
     * @see java.security.Key#getEncoded()
     */
    public byte[] getEncoded()
    {
        return KeyEncoder.encodeRsaPublicKey((com.peldevo.shaded.com.rsa.crypto.RSAPublicKey)key);
    }
    
    /*
     * @see com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11Key
     */
    static final class Pkcs11RsaPublicKey extends RsaPublicKeyWrapper
        implements PKCS11Key {
    
        public Pkcs11RsaPublicKey(PublicKey in, CryptoModule module)
        {
            super(in, module);
        }
    
        /*
         * @see com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11Key#getManufacturerId()
         */        
        public byte[] getManufacturerId()
        {
            // The cast throws ClassCastException unless the wrapped key is a DeviceKey.
            return ((DeviceKey)key).getManufacturerID();
        }
    
        /*
         * @see com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11Key#getKeyId()
         */        
        public byte[] getKeyId() throws SecurityException
        {
            DeviceKey ncmKey = (DeviceKey)key;
            try 
            {
                // The device key ID is combined with the PUBLIC_KEY and RSA flags.
                return DeviceFlags.buildKeyId(
                        ncmKey.getKeyID(), 
                        DeviceFlags.PUBLIC_KEY, 
                        DeviceFlags.RSA);
            }
            catch (CryptoException e) 
            {
                // The checked CryptoException becomes an unchecked SecurityException with its
                // cause kept.
                throw new SecurityException(e);
            }
        }
    
        /*
         * @see com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11Key#delete()
         */        
        public void delete() throws SecurityException
        {
            DeviceKey ncmKey = (DeviceKey)key;
            try
            {
                // The key is removed from the device; the wrapper keeps its reference to the
                // DeviceKey.
                ncmKey.deleteKeyFromDevice();
            }
            catch (CryptoException e) 
            {
                throw new SecurityException(e);
            }
        }
        
        /*
         * @see com.peldevo.shaded.com.rsa.cryptoj.core.RsaPublicKeyWrapper#getEncoded()
         */
        @Override
        public byte[] getEncoded()
        {
            // The X.509 encoding is passed through ModuleUtils.resolveKeyEncoding together with this
            // key.
            return ModuleUtils.resolveKeyEncoding(super.getEncoded(), this);
        }
        
        /*
         * @see com.peldevo.shaded.com.rsa.cryptoj.core.AbstractPublicKeyWrapper#getFormat()
         */
        public String getFormat()
        {
            // The plain RsaPublicKeyWrapper encoding decides the format: non-null gives "X.509",
            // null gives "PKCS11Key".
            if (super.getEncoded() != null)
                return super.getFormat();
            
            return "PKCS11Key";
        }

    }
}
