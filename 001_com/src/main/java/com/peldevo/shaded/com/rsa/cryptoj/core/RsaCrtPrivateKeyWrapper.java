/*
 * Adapts an internal RSA private key to the JCA RSAPrivateCrtKey interface. Each getter converts
 * one component's octet string to a positive BigInteger. All except getPrivateExponent first check
 * hasCRTInfo and return null when the key lacks CRT data, so even the modulus is then unavailable.
 * getEncoded hands the key to KeyEncoder, and a nested PKCS#11 variant wrapping a DeviceKey adds
 * device key IDs, on-device deletion and an encoding resolved through ModuleUtils.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.DeviceKey;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11Key;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

/**
 * A class that wraps RSA private keys with the Chinese Remainder Theorem
 * components.
 *
 */
class RsaCrtPrivateKeyWrapper extends AbstractPrivateKeyWrapper implements RSAPrivateCrtKey
{
    /*
     * Constructor.
     */
    RsaCrtPrivateKeyWrapper(PrivateKey key, CryptoModule module)
    {
        // The constructor is package-private, so only code in this package or subclasses can
        // create the wrapper.
        super(key, module);
    }

    /*
     * @see java.security.interfaces.RSAKey#getModulus()
     */
    public BigInteger getModulus()
    {
        // Unlike RsaPrivateKeyWrapper.getModulus, which reads N unconditionally, here N is
        // returned only when CRT information is present; a key without it gives null.
        if (((RSAPrivateKey)key).hasCRTInfo())
        {
            return new BigInteger(
                    1,
                    ((RSAPrivateKey)key).getN().toOctetString());
        }
        else
        {
            return null;
        }
    }

    /*
     * @see java.security.interfaces.RSAPrivateKey#getPrivateExponent()
     */
    public BigInteger getPrivateExponent()
    {
        // The private exponent has no hasCRTInfo check, so it is converted even when every other
        // getter returns null. Signum 1 keeps the value positive: bytes 0x01 0x00 give 256.
        return new BigInteger(
                1,
                ((RSAPrivateKey)key).getD().toOctetString());
    }

    /*
     * @see java.security.interfaces.RSAPrivateCrtKey#getPublicExponent()
     */
    public BigInteger getPublicExponent()
    {
        // The public exponent is available only with CRT data; otherwise the caller gets null.
        if (((RSAPrivateKey)key).hasCRTInfo())
        {
            return new BigInteger(
                    1,
                    ((RSAPrivateKey)key).getE().toOctetString());
        }
        else
        {
            return null;
        }
    }

    /*
     * @see java.security.interfaces.RSAPrivateCrtKey#getPrimeP()
     */
    public BigInteger getPrimeP()
    {
        // P and Q, like the CRT values below, come from the internal key only when hasCRTInfo is
        // true.
        if (((RSAPrivateKey)key).hasCRTInfo())
        {
            return new BigInteger(
                    1,
                    ((RSAPrivateKey)key).getP().toOctetString());
        }
        else
        {
            return null;
        }
    }

    /*
     * @see java.security.interfaces.RSAPrivateCrtKey#getPrimeQ()
     */
    public BigInteger getPrimeQ()
    {
        if (((RSAPrivateKey)key).hasCRTInfo())
        {
            // Q is read with the same unsigned big-endian conversion as every other component.
            return new BigInteger(
                    1,
                    ((RSAPrivateKey)key).getQ().toOctetString());
        }
        else
        {
            return null;
        }
    }

    /*
     * @see java.security.interfaces.RSAPrivateCrtKey#getPrimeExponentP()
     */
    public BigInteger getPrimeExponentP()
    {
        // The CRT exponents, taken from getExpP and getExpQ, follow the same null rule as the
        // primes.
        if (((RSAPrivateKey)key).hasCRTInfo())
        {
            return new BigInteger(
                    1,
                    ((RSAPrivateKey)key).getExpP().toOctetString());
        }
        else
        {
            return null;
        }
    }

    /*
     * @see java.security.interfaces.RSAPrivateCrtKey#getPrimeExponentQ()
     */
    public BigInteger getPrimeExponentQ()
    {
        if (((RSAPrivateKey)key).hasCRTInfo())
        {
            return new BigInteger(
                    1,
                    ((RSAPrivateKey)key).getExpQ().toOctetString());
        }
        else
        {
            return null;
        }
    }

    /*
     * @see java.security.interfaces.RSAPrivateCrtKey#getCrtCoefficient()
     */
    public BigInteger getCrtCoefficient()
    {
        // The CRT coefficient is likewise null for a key without CRT information.
        if (((RSAPrivateKey)key).hasCRTInfo())
        {
            return new BigInteger(
                    1,
                    ((RSAPrivateKey)key).getCoeff().toOctetString());
        }
        else
        {
            return null;
        }
    }

    /*
     * @see java.security.Key#getEncoded()
     */
    public byte[] getEncoded()
    {
        // The encoding is requested whether or not hasCRTInfo is true; the getters' null rule does
        // not apply here.
        return KeyEncoder.encodeRsaPrivateKey((RSAPrivateKey)key);
    }
    
    /*
     * @see com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11Key
     */
    static final class Pkcs11RsaCrtPrivateKey extends RsaCrtPrivateKeyWrapper
        implements PKCS11Key
    {
        public Pkcs11RsaCrtPrivateKey(PrivateKey key, CryptoModule module)
        {
            super(key, module);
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
                // The device key ID is combined with the PRIVATE_KEY and RSA flags, the same pair
                // used by the non-CRT RSA private key's PKCS#11 variant.
                return DeviceFlags.buildKeyId(
                        ncmKey.getKeyID(), 
                        DeviceFlags.PRIVATE_KEY, 
                        DeviceFlags.RSA);
            }
            catch (CryptoException e) 
            {
                // The checked CryptoException is rethrown as the unchecked SecurityException with
                // its cause kept, since the PKCS11Key methods declare only that.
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
         * @see com.peldevo.shaded.com.rsa.cryptoj.core.RsaCrtPrivateKeyWrapper#getEncoded()
         */
        @Override
        public byte[] getEncoded()
        {
            // The plain RSA encoding is passed through ModuleUtils.resolveKeyEncoding together with
            // this key.
            return ModuleUtils.resolveKeyEncoding(super.getEncoded(), this);
        }
        
        /*
         * @see com.peldevo.shaded.com.rsa.cryptoj.core.AbstractPrivateKeyWrapper#getFormat()
         */
        public String getFormat()
        {
            // The decision uses the plain RsaCrtPrivateKeyWrapper encoding, not the resolved one:
            // non-null gives "PKCS#8", null gives "PKCS11Key". A full encoding is built on each
            // call.
            if (super.getEncoded() != null)
                return super.getFormat();
            
            return "PKCS11Key";
        }
    }
}
