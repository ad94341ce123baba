/*
 * Exposes a library DH private key through the JCA DHPrivateKey interface, casting the wrapped key
 * to the library DH type on each call and converting its value and parameters on demand.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.DHParams;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;

import java.math.BigInteger;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;

class DhPrivateKeyAdapter
    extends AbstractPrivateKeyWrapper
    implements DHPrivateKey
{
    DhPrivateKeyAdapter(PrivateKey keyToWrap,
                        CryptoModule c)
    {
        super(keyToWrap, c);
    }

    @Override
    public String getAlgorithm()
    {
        return "DiffieHellman";
    }

    @Override
    public byte[] getEncoded()
    {
        return KeyEncoder.encode((com.peldevo.shaded.com.rsa.crypto.DHPrivateKey) key);
    }

    @Override
    public BigInteger getX()
    {
        com.peldevo.shaded.com.rsa.crypto.DHPrivateKey dldhKey = (com.peldevo.shaded.com.rsa.crypto.DHPrivateKey) key;
        // Sign 1 reads the octet string as an unsigned big-endian magnitude, so a single byte 0xFF
        // gives 255, not -1.
        return new BigInteger(1, dldhKey.getX().toOctetString());
    }

    @Override
    public DHParameterSpec getParams()
    {
        com.peldevo.shaded.com.rsa.crypto.DHPrivateKey dhKey = (com.peldevo.shaded.com.rsa.crypto.DHPrivateKey) key;
        PQGParams jsafeParams = dhKey.getParams();
        // Only DHParams carrying a Q value get the X9.42 spec; all other parameters fall back to
        // the plain spec.
        if (jsafeParams instanceof DHParams && jsafeParams.getQ() != null)
        {
            return AlgParamsFactory.toX942DHParameterSpec(jsafeParams);
        }
        else
        {
            return AlgParamsFactory.toDHParameterSpec(jsafeParams);
        }
    }
}
