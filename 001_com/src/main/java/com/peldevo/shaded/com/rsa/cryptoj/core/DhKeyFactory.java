/*
 * Converts between Diffie-Hellman key specs and native DH keys wrapped as JCA keys. Specs come in
 * two forms: the standard JCA specs, which carry only p and g besides the key value, and X9.42
 * specs, which add q, j, a seed and a generation counter. To build a key, each BigInteger is
 * turned into native form, the parameters are built, then the key, and KeyAdapterFactory wraps it
 * under the factory's algorithm. buildKeySpec goes the other way, reading standard specs from the
 * JCA DH interfaces and X9.42 specs from wrapped native keys.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.DHParams;
import com.peldevo.shaded.com.rsa.crypto.DHPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.DHPublicKey;
import com.peldevo.shaded.com.rsa.jsafe.provider.X942DHPrivateKeySpec;
import com.peldevo.shaded.com.rsa.jsafe.provider.X942DHPublicKeySpec;

import java.math.BigInteger;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.List;

import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

public class DhKeyFactory
    extends KeyFactoryBase
{
    //~ Static variables/initializers --------------------------------------------------------------
    private static final String DIFFIE_HELLMAN_NAME = "DiffieHellman";
    private static final String DIFFIE_HELLMAN_HYPHEN_NAME = "Diffie-Hellman";

    //~ Constructors -------------------------------------------------------------------------------
    public DhKeyFactory(final FipsContext fipsContext, final List<Device> attributes)
    {
        // Registers under DH and hands the base class a null module.
        super("DH", fipsContext, attributes, null);
    }

    //~ Methods ------------------------------------------------------------------------------------
    @Override
    protected boolean supportsKey(final Key key)
    {
        if (key == null)
        {
            return false;
        }

        // Names are compared case-sensitively against three spellings, so a key whose algorithm is
        // "dh" is not supported.
        return key.getAlgorithm().equals("DH") || key.getAlgorithm().equals(DIFFIE_HELLMAN_NAME)
                || key.getAlgorithm().equals(DIFFIE_HELLMAN_HYPHEN_NAME);
    }


    @Override
    boolean algorithmMatches(final String algorithm)
    {
        // Accepts only the exact names X942DH and DH.
        return "X942DH".equals(algorithm) || "DH".equals(algorithm);
    }


    @Override
    PublicKey generatePublicFromSpec(final KeySpec keySpec)
        throws InvalidKeySpecException
    {
        // The X9.42 form is tested first, so a spec that carries q, j, seed and counter keeps
        // them.
        if (keySpec instanceof X942DHPublicKeySpec)
        {
            X942DHPublicKeySpec spec = (X942DHPublicKeySpec)keySpec;
            byte[] seed = spec.getSeed();
            BigInteger j = spec.getJ();
            BigInteger pGenCounter = spec.getPGenCounter();

            // Optional values: a missing j stays null and a missing counter becomes 0, while
            // intValue keeps only the low 32 bits of a larger counter.
            DHParams params = keyBuilder.newDHParams(BigIntegerConverter.toNative(spec.getP()), BigIntegerConverter.toNative(spec.getG()),
                  BigIntegerConverter.toNative(spec.getQ()), j == null ? null : BigIntegerConverter.toNative(j), seed, 
                  pGenCounter == null ? 0 : pGenCounter.intValue());

            DHPublicKey key = keyBuilder.newDHPublicKey(BigIntegerConverter.toNative(spec.getY()), params);
            return KeyAdapterFactory.forPublicKey(algorithm, key, cryptoModule);
        }

        if (keySpec instanceof DHPublicKeySpec)
        {
            DHPublicKeySpec spec = (DHPublicKeySpec)keySpec;

            // The standard spec has no q, so only p and g come from it and the remaining parameter
            // arguments are null and 0.
            DHParams params = keyBuilder.newDHParams(BigIntegerConverter.toNative(spec.getP()), BigIntegerConverter.toNative(spec.getG()), null, 0);
            DHPublicKey key = keyBuilder.newDHPublicKey(BigIntegerConverter.toNative(spec.getY()), params);

            return KeyAdapterFactory.forPublicKey(algorithm, key, cryptoModule);
        }

        throw new InvalidKeySpecException("Key spec does not match the key.");
    }


    @Override
    PrivateKey generatePrivateFromSpec(final KeySpec keySpec)
        throws InvalidKeySpecException
        {
            // Mirrors the public-key path, with x in place of y and the X9.42 form again tested
            // first.
            if (keySpec instanceof X942DHPrivateKeySpec)
            {
                X942DHPrivateKeySpec spec = (X942DHPrivateKeySpec)keySpec;
                byte[] seed = spec.getSeed();
                BigInteger j = spec.getJ();
                BigInteger pGenCounter = spec.getPGenCounter();

                DHParams params = keyBuilder.newDHParams(BigIntegerConverter.toNative(spec.getP()), BigIntegerConverter.toNative(spec.getG()),
                      BigIntegerConverter.toNative(spec.getQ()), j == null ? null : BigIntegerConverter.toNative(j), seed, 
                      pGenCounter == null ? 0 : pGenCounter.intValue());
                DHPrivateKey key = keyBuilder.newDHPrivateKey(BigIntegerConverter.toNative(spec.getX()), params);

                return KeyAdapterFactory.forPrivateKey(algorithm, key, cryptoModule);
            }

            if (keySpec instanceof DHPrivateKeySpec)
            {
                DHPrivateKeySpec spec = (DHPrivateKeySpec)keySpec;

                // As for public keys, only p and g are taken from the standard spec.
                DHParams params = keyBuilder.newDHParams(BigIntegerConverter.toNative(spec.getP()), BigIntegerConverter.toNative(spec.getG()), null, 0);
                DHPrivateKey key = keyBuilder.newDHPrivateKey(BigIntegerConverter.toNative(spec.getX()), params);

                return KeyAdapterFactory.forPrivateKey(algorithm, key, cryptoModule);
            }

            throw new InvalidKeySpecException("Key spec does not match the key.");
        }


    @Override
    KeySpec buildKeySpec(final Key key, final Class rawSpec)
        throws InvalidKeySpecException
        {
            // Any key implementing the JCA DH interfaces qualifies, whatever its provider, but
            // only when the requested spec class matches exactly.
            if ((key instanceof javax.crypto.interfaces.DHPrivateKey) && (rawSpec == DHPrivateKeySpec.class))
            {
                return new DHPrivateKeySpec(((javax.crypto.interfaces.DHPrivateKey)key).getX(), ((javax.crypto.interfaces.DHPrivateKey)key).getParams().getP(),
                        ((javax.crypto.interfaces.DHPrivateKey)key).getParams().getG());
            }

            if ((key instanceof javax.crypto.interfaces.DHPublicKey) && (rawSpec == DHPublicKeySpec.class))
            {
                return new DHPublicKeySpec(((javax.crypto.interfaces.DHPublicKey)key).getY(), ((javax.crypto.interfaces.DHPublicKey)key)
                        .getParams().getP(), ((javax.crypto.interfaces.DHPublicKey)key).getParams().getG());
            }

            // The X9.42 spec needs the native key inside a wrapper, because the JCA interfaces
            // expose no q, j, seed or counter.
            if ((key instanceof AbstractPublicKeyWrapper) && (rawSpec == X942DHPublicKeySpec.class))
            {
                DHPublicKey spec = (DHPublicKey) ((AbstractPublicKeyWrapper) key).getPublicKey();

                if (spec.getParams() instanceof DHParams)
                {
                    DHParams params = (DHParams) spec.getParams();

                    // Without q the parameters cannot fill an X9.42 spec, so control falls through
                    // to the exception below.
                    if (params.getQ() != null) 
                    {
                        // new BigInteger(1, bytes) reads each octet string as unsigned big-endian,
                        // so a single byte 0x80 becomes 128, not -128.
                        return new X942DHPublicKeySpec( new BigInteger(1, spec.getY().toOctetString()),
                                                                                    new BigInteger(1, params.getP().toOctetString()),
                                                                                    new BigInteger(1, params.getG().toOctetString()),
                                                                                    new BigInteger(1, params.getQ().toOctetString()),
                                                                                    params.getJ() == null ? null : new BigInteger(1, params.getJ().toOctetString()),
                                                                                    params.getSeed(),
                                                                                    BigInteger.valueOf(params.getCounter()));
                    }
                }

                throw new InvalidKeySpecException("X942DHPublicKeySpec cannot be created with given key, not enough data.");
            }

            // Same conversion for a wrapped private key, reading x instead of y.
            if ((key instanceof AbstractPrivateKeyWrapper) && (rawSpec == X942DHPrivateKeySpec.class))
            {
                DHPrivateKey spec = (DHPrivateKey) ((AbstractPrivateKeyWrapper) key).getPrivateKey();

                if (spec.getParams() instanceof DHParams)
                {
                    DHParams params = (DHParams) spec.getParams();

                    if (params.getQ() != null) 
                    {
                        return new X942DHPrivateKeySpec( new BigInteger(1, spec.getX().toOctetString()),
                                                                                    new BigInteger(1, params.getP().toOctetString()),
                                                                                    new BigInteger(1, params.getG().toOctetString()),
                                                                                    new BigInteger(1, params.getQ().toOctetString()),
                                                                                    params.getJ() == null ? null : new BigInteger(1, params.getJ().toOctetString()),
                                                                                    params.getSeed(),
                                                                                    BigInteger.valueOf(params.getCounter()));
                    }
                }

                throw new InvalidKeySpecException("X942DHPublicKeySpec cannot be created with given key, not enough data.");
            }

            // Reached for any other pairing of key type and requested spec class.
            throw new InvalidKeySpecException("Key spec does not match the key.");
        }
}
