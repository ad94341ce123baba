/*
 * Exposes a library DH public key through the JCA DHPublicKey interface; each accessor casts the
 * wrapped key to the library DH public type and converts its public value or parameters when
 * called.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.DHParams;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;

import java.math.BigInteger;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

class DhPublicKeyAdapter
    extends AbstractPublicKeyWrapper
    implements DHPublicKey
{
    public DhPublicKeyAdapter(PublicKey keyToWrap,
                              CryptoModule c)
    {
        super(keyToWrap, c);
    }

    @Override
    public byte[] getEncoded()
    {
        return KeyEncoder.encode((com.peldevo.shaded.com.rsa.crypto.DHPublicKey) key);
    }

    @Override
    public String getAlgorithm()
    {
        return "DiffieHellman";
    }

    @Override
    public BigInteger getY()
    {
        // The magnitude constructor treats the octet string as unsigned big-endian, so bytes 0x01
        // 0x00 give 256 and a high top bit never makes Y negative.
        return new BigInteger(1, ((com.peldevo.shaded.com.rsa.crypto.DHPublicKey) key).getY().toOctetString());
    }

    @Override
    public DHParameterSpec getParams()
    {
        com.peldevo.shaded.com.rsa.crypto.DHPublicKey dhKey = (com.peldevo.shaded.com.rsa.crypto.DHPublicKey) key;
        PQGParams jsafeParams = dhKey.getParams();
        // Q decides the spec form: DHParams with Q become an X9.42 spec, anything else the plain
        // spec.
        if (jsafeParams instanceof DHParams && ((DHParams) jsafeParams).getQ() != null)
        {
            return AlgParamsFactory.toX942DHParameterSpec(jsafeParams);
        }
        else
        {
            return AlgParamsFactory.toDHParameterSpec(jsafeParams);
        }
    }
}
