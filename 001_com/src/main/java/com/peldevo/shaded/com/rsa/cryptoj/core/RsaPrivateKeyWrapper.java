package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.DeviceKey;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11Key;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;

/**
 * A class that wraps RSA private keys without exposing the Chinese Remainder
 * Theorem components.
 *
 */
class RsaPrivateKeyWrapper extends AbstractPrivateKeyWrapper implements RSAPrivateKey
{
    /*
     * Constructor.
     */
    RsaPrivateKeyWrapper(PrivateKey key, CryptoModule module)
    {
        super(key, module);
    }

    /*
     * @see java.security.interfaces.RSAKey#getModulus()
     */
    public BigInteger getModulus()
    {
        // The modulus is read as an unsigned big-endian value whether or not CRT information
        // is present.
        return new BigInteger(
                    1,
                    ((com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey)key).getN().toOctetString());
    }

    /*
     * @see java.security.interfaces.RSAPrivateKey#getPrivateExponent()
     */
    public BigInteger getPrivateExponent()
    {
        // The private exponent is read whether or not CRT information is present.
        return new BigInteger(
                1,
                ((com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey)key).getD().toOctetString());
    }

    /*
     * @see java.security.Key#getEncoded()
     */
    public byte[] getEncoded()
    {
        // The PKCS#8 encoding of the key, never null. The CRT values it lacks are written as zeros.
        return KeyEncoder.encodeRsaPrivateKey((com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey)key);
    }
    
    /*
     * @see com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11Key
     */
    static final class Pkcs11RsaPrivateKey extends RsaPrivateKeyWrapper
        implements PKCS11Key
    {
        public Pkcs11RsaPrivateKey(PrivateKey key, CryptoModule module)
        {
            super(key, module);
        }
    
        /*
         * @see com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11Key#getManufacturerId()
         */        
        public byte[] getManufacturerId()
        {
            // The cast requires the wrapped key to be a DeviceKey; any other key type fails here
            // with ClassCastException.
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
                return DeviceFlags.buildKeyId(
                        ncmKey.getKeyID(), 
                        DeviceFlags.PRIVATE_KEY, 
                        DeviceFlags.RSA);
            }
            catch (CryptoException e) 
            {
                // The checked CryptoException is rethrown as the declared SecurityException with
                // the original as its cause.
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
                ncmKey.deleteKeyFromDevice();
            }
            catch (CryptoException e) 
            {
                throw new SecurityException(e);
            }
        }

        /*
         * @see com.peldevo.shaded.com.rsa.cryptoj.core.RsaPrivateKeyWrapper#getEncoded()
         */
        @Override
        public byte[] getEncoded()
        {
            // The PKCS#8 encoding from the superclass is passed through
            // ModuleUtils.resolveKeyEncoding together with this key.
            return ModuleUtils.resolveKeyEncoding(super.getEncoded(), this);
        }
        
        /*
         * @see com.peldevo.shaded.com.rsa.cryptoj.core.AbstractPrivateKeyWrapper#getFormat()
         */
        public String getFormat()
        {
            // The superclass encoding is never null, so this method always returns the base
            // format, "PKCS#8".
            if (super.getEncoded() != null)
                return super.getFormat();
            
            return "PKCS11Key";
        }
    }
}
