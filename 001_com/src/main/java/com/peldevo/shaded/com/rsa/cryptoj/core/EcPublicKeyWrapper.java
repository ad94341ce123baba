/*
 * Adapts an internal EC public key to the JCA ECPublicKey interface: the public point and domain
 * parameters are converted on each call, and the encoding comes from KeyEncoder. A nested PKCS#11
 * variant wraps a DeviceKey, adds key-ID building and on-device deletion, and passes its encoding
 * through ModuleUtils.resolveKeyEncoding, which then also feeds the inherited equals and hashCode.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.DeviceKey;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11Key;

import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

/**
 * A class that wraps elliptic curve public keys.
 *
 */
public class EcPublicKeyWrapper extends AbstractPublicKeyWrapper implements ECPublicKey
{
    /**
     * Public, unlike the package-private EC private key constructor, so code outside this package
     * can wrap a key.
     */
    public EcPublicKeyWrapper(PublicKey key, CryptoModule module)
    {
        super(key, module);
    }

    /*
     * @see java.security.interfaces.ECPublicKey#getW()
     */
    public ECPoint getW()
    {
        com.peldevo.shaded.com.rsa.crypto.ECPoint w = ((com.peldevo.shaded.com.rsa.crypto.ECPublicKey)key)
                .getPublicPoint();

        // A key without a public point yields null rather than an exception, so callers of getW
        // must check for null.
        if (w == null)
        {
            return null;
        }

        // Both coordinates are read as unsigned big-endian magnitudes; for example the single byte
        // 0xFF gives 255, not -1.
        BigInteger ecx = new BigInteger(1, w.getX());
        BigInteger ecy = new BigInteger(1, w.getY());

        return new ECPoint(ecx, ecy);
    }

    /*
     * @see java.security.interfaces.ECKey#getParams()
     */
    public ECParameterSpec getParams()
    {
        // The internal curve parameters are converted by the same AlgParamsFactory helper the EC
        // private key wrapper uses.
        return AlgParamsFactory.toECParameterSpec(
                    ((com.peldevo.shaded.com.rsa.crypto.ECPublicKey)key).getParams());
    }

    /*
     * @see java.security.Key#getEncoded()
     */
    public byte[] getEncoded()
    {
        return KeyEncoder.encodeEcPublicKey((com.peldevo.shaded.com.rsa.crypto.ECPublicKey)key);
    }
    
    /*
     * @see com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11Key
     */
    static final class Pkcs11EcPublicKey extends EcPublicKeyWrapper
        implements PKCS11Key {
    
        public Pkcs11EcPublicKey(PublicKey in, CryptoModule module)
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
                // The device key ID is combined with the PUBLIC_KEY and EC flags.
                return DeviceFlags.buildKeyId(
                        ncmKey.getKeyID(), 
                        DeviceFlags.PUBLIC_KEY, 
                        DeviceFlags.EC);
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
                // The key is removed from the device; this wrapper still refers to the same
                // DeviceKey afterwards.
                ncmKey.deleteKeyFromDevice();
            }
            catch (CryptoException e) 
            {
                throw new SecurityException(e);
            }
        }
        
        /*
         * @see com.peldevo.shaded.com.rsa.cryptoj.core.EcPublicKeyWrapper#getEncoded()
         */
        @Override
        public byte[] getEncoded()
        {
            // The plain EC encoding is passed through ModuleUtils.resolveKeyEncoding together with
            // this key.
            return ModuleUtils.resolveKeyEncoding(super.getEncoded(), this);
        }
        
        /*
         * @see com.peldevo.shaded.com.rsa.cryptoj.core.AbstractPublicKeyWrapper#getFormat()
         */
        public String getFormat()
        {
            // The plain encoding from EcPublicKeyWrapper decides the format: non-null gives
            // "X.509", null gives "PKCS11Key".
            if (super.getEncoded() != null)
                return super.getFormat();
            
            return "PKCS11Key";
        }
    }
}
