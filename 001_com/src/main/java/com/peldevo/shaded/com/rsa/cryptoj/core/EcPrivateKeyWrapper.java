/*
 * Adapts an internal EC private key to the JCA ECPrivateKey interface, converting the private
 * value and domain parameters on each call and producing the encoding through KeyEncoder. The
 * nested PKCS#11 variant adds device operations on the same wrapped key, which must then be a
 * DeviceKey, and routes its encoding through ModuleUtils.resolveKeyEncoding. Because the base
 * class's equals and hashCode call getEncoded, they follow the resolved encoding for that variant.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.DeviceKey;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11Key;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;

public class EcPrivateKeyWrapper extends AbstractPrivateKeyWrapper implements ECPrivateKey
{
    /*
     * Constructor.
     */
    EcPrivateKeyWrapper(PrivateKey key, CryptoModule module)
    {
        super(key, module);
    }
    
    /*
     * @see java.security.interfaces.ECPrivateKey#getS()
     */
    public BigInteger getS()
    {
        // Signum 1 reads the octet string as an unsigned big-endian magnitude, so a leading byte
        // such as 0x80 gives a positive value rather than a negative one.
        return new BigInteger(1, ((com.peldevo.shaded.com.rsa.crypto.ECPrivateKey)this.key).getD()
                .toOctetString());
    }

    /*
     * @see java.security.interfaces.ECKey#getParams()
     */
    public ECParameterSpec getParams()
    {
        return AlgParamsFactory.toECParameterSpec(
                ((com.peldevo.shaded.com.rsa.crypto.ECPrivateKey)key).getParams());
    }

    /*
     * @see java.security.Key#getEncoded()
     */
    public byte[] getEncoded()
    {
        // The algorithm name "EC" is passed along with the key; this result is what getEncoded
        // reports to callers and to equals and hashCode.
        return KeyEncoder.encodeEcPrivateKey("EC",
                    (com.peldevo.shaded.com.rsa.crypto.ECPrivateKey)key);
    }
    
    /*
     * @see com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11Key
     */
    static final class Pkcs11EcPrivateKey extends EcPrivateKeyWrapper
        implements PKCS11Key
    {
        public Pkcs11EcPrivateKey(PrivateKey in, CryptoModule module)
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
                // The device key ID is combined with the PRIVATE_KEY and EC flags; the other
                // PKCS#11 wrappers pass their own flag pairs here.
                return DeviceFlags.buildKeyId(
                        ncmKey.getKeyID(), 
                        DeviceFlags.PRIVATE_KEY, 
                        DeviceFlags.EC);
            }
            catch (CryptoException e) 
            {
                // The checked CryptoException is rethrown as the unchecked SecurityException with
                // its cause kept, since these PKCS11Key methods declare only that.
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
         * @see com.peldevo.shaded.com.rsa.cryptoj.core.EcPrivateKeyWrapper#getEncoded()
         */
        @Override
        public byte[] getEncoded()
        {
            // The plain EC encoding is passed through ModuleUtils.resolveKeyEncoding together with
            // this key.
            return ModuleUtils.resolveKeyEncoding(super.getEncoded(), this);
        }
        
        /*
         * @see com.peldevo.shaded.com.rsa.cryptoj.core.AbstractPrivateKeyWrapper#getFormat()
         */
        public String getFormat()
        {
            // The choice rests on the plain encoding from EcPrivateKeyWrapper, not the resolved
            // one: non-null gives the base "PKCS#8", null gives "PKCS11Key". A full encoding is
            // built on each call.
            if (super.getEncoded() != null)
                return super.getFormat();
            
            return "PKCS11Key";
        }
    }
}
