/*
 * Exposes a library DSA private key through the JCA DSAPrivateKey interface, encoding it through
 * KeyEncoder under the DSAX957 name and converting X and the domain parameters on demand. The
 * nested Pkcs11Adapter adds the PKCS11Key operations for device keys: it reads the manufacturer
 * and key identifiers from the DeviceKey, deletes the key from its device, and passes the plain
 * encoding through PKCS11KeyUtil before returning it.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.DeviceKey;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11Key;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;

class DsaPrivateKeyAdapter
    extends AbstractPrivateKeyWrapper
    implements DSAPrivateKey
{
    DsaPrivateKeyAdapter(PrivateKey keyToWrap,
                         CryptoModule c)
    {
        super(keyToWrap, c);
    }

    @Override
    public byte[] getEncoded()
    {
        return KeyEncoder.encode("DSAX957", (com.peldevo.shaded.com.rsa.crypto.DSAPrivateKey) key);
    }

    @Override
    public BigInteger getX()
    {
        // Sign 1 keeps X non-negative whatever its top bit, so a single byte 0x80 gives 128.
        return new BigInteger(1, ((com.peldevo.shaded.com.rsa.crypto.DSAPrivateKey) key).getX().toOctetString());
    }

    @Override
    public DSAParams getParams()
    {
        return AlgParamsFactory.toDSAParameterSpec(
            ((com.peldevo.shaded.com.rsa.crypto.DSAPrivateKey) key).getParams());
    }

    /**
     * Its wrapped key must be a DeviceKey; each device method casts it and throws
     * ClassCastException otherwise.
     */
    static final class Pkcs11Adapter
        extends DsaPrivateKeyAdapter
        implements PKCS11Key
    {
        public Pkcs11Adapter(PrivateKey keyToWrap,
                             CryptoModule c)
        {
            super(keyToWrap, c);
        }

        @Override
        public byte[] getManufacturerId()
        {
            return ((DeviceKey) key).getManufacturerID();
        }

        @Override
        public byte[] getKeyId()
            throws SecurityException
        {
            DeviceKey dKey = (DeviceKey) key;
            try
            {
                return KeyConverter.convert(dKey.getKeyID(),
                                            KeyConverter.PRIVATE_KEY_TYPE,
                                            KeyConverter.KEY_ENCODING);
            }
            catch (CryptoException e)
            {
                // CryptoException is checked, so it is wrapped in the unchecked SecurityException
                // that the signature declares.
                throw new SecurityException(e);
            }
        }

        @Override
        public void delete()
            throws SecurityException
        {
            DeviceKey dKey = (DeviceKey) key;
            try
            {
                dKey.deleteKeyFromDevice();
            }
            catch (CryptoException e)
            {
                throw new SecurityException(e);
            }
        }

        @Override
        public byte[] getEncoded()
        {
            // super.getEncoded() is the plain KeyEncoder result, which PKCS11KeyUtil then resolves
            // against this key.
            return PKCS11KeyUtil.resolveKeyEncoding(super.getEncoded(), this);
        }

        @Override
        public String getFormat()
        {
            // a key without an exported encoding reports the PKCS11Key format
            if (super.getEncoded() != null)
            {
                // The test reads the parent's plain encoding, not this class's resolved one, and a
                // non-null result keeps the parent's format.
                return super.getFormat();
            }
            else
            {
                return "PKCS11Key";
            }

        }
    }
}
