/*
 * Converts between DSA key specs and native DSA keys wrapped as JCA keys, with PKCS#11 specs
 * resolved to keys already present in the crypto module. The standard specs are turned into native
 * PQG parameters plus the key value, and KeyAdapterFactory wraps the result under the factory's
 * algorithm and module. buildKeySpec reads standard specs back from the JCA DSA interfaces and
 * PKCS#11 specs from PKCS11Key instances.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11EncodedKeySpec;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11Key;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11KeySpec;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.List;

public class DsaKeyFactory
    extends KeyFactoryBase
{
    //~ Constructors -------------------------------------------------------------------------------
    public DsaKeyFactory(final FipsContext fipsContext, final List<Device> attributes, final CryptoModule cryptoModuleArg)
    {
        // Registers under DSA and passes the caller's module on to the base class.
        super("DSA", fipsContext, attributes, cryptoModuleArg);
    }

    //~ Methods ------------------------------------------------------------------------------------
    @Override
    protected boolean supportsKey(final Key key)
    {
        if (key == null)
        {
            return false;
        }

        // Only the exact, case-sensitive name DSA is supported.
        return key.getAlgorithm().equals("DSA");
    }

    @Override
    PublicKey generatePublicFromSpec(final KeySpec keySpec)
        throws InvalidKeySpecException
        {
            com.peldevo.shaded.com.rsa.crypto.PublicKey nativeKey;

            if (keySpec instanceof DSAPublicKeySpec)
            {
                DSAPublicKeySpec spec = (DSAPublicKeySpec)keySpec;

                // newPQGParams takes p, q and g in that order, matching the spec's getters.
                PQGParams pqgParams = keyBuilder.newPQGParams(BigIntegerConverter.toNative(spec.getP()), BigIntegerConverter
                        .toNative(spec.getQ()), BigIntegerConverter.toNative(spec.getG()));
                nativeKey = keyBuilder.newDSAPublicKey(BigIntegerConverter.toNative(spec.getY()), pqgParams);
            }
            else if ((keySpec instanceof PKCS11KeySpec) || (keySpec instanceof PKCS11EncodedKeySpec))
            {
                // A PKCS#11 spec names an existing key instead of holding its values, so the key
                // is looked up in the module, selected as a public DSA key, and cast to the native
                // public type.
                nativeKey =
                        (com.peldevo.shaded.com.rsa.crypto.PublicKey)PKCS11KeyUtil.findKey(cryptoModule, keySpec, KeyConverter.PUBLIC_KEY, KeyConverter.DSA_KEY);
            }
            else
            {
                throw new InvalidKeySpecException("Key spec does not match the key.");
            }

            // Both branches end here, so every built or found key is wrapped under this factory's
            // algorithm and module.
            return KeyAdapterFactory.forPublicKey(algorithm, nativeKey, cryptoModule);
        }


    @Override
    PrivateKey generatePrivateFromSpec(final KeySpec keySpec)
        throws InvalidKeySpecException
        {
            com.peldevo.shaded.com.rsa.crypto.PrivateKey nativeKey;

            if (keySpec instanceof DSAPrivateKeySpec)
            {
                DSAPrivateKeySpec spec = (DSAPrivateKeySpec)keySpec;

                PQGParams pqgParams = keyBuilder.newPQGParams(BigIntegerConverter.toNative(spec.getP()), BigIntegerConverter.toNative(spec.getQ()),
                        BigIntegerConverter.toNative(spec.getG()));
                nativeKey = keyBuilder.newDSAPrivateKey(BigIntegerConverter.toNative(spec.getX()), pqgParams);
            }
            else if ((keySpec instanceof PKCS11KeySpec) || (keySpec instanceof PKCS11EncodedKeySpec))
            {
                // Same lookup as for public keys, but selecting a private DSA key.
                nativeKey =
                        (com.peldevo.shaded.com.rsa.crypto.PrivateKey)PKCS11KeyUtil.findKey(cryptoModule, keySpec, KeyConverter.PRIVATE_KEY, KeyConverter.DSA_KEY);
            }
            else
            {
                throw new InvalidKeySpecException("Key spec does not match the key.");
            }

            return KeyAdapterFactory.forPrivateKey(algorithm, nativeKey, cryptoModule);
        }

    @Override
    KeySpec buildKeySpec(final Key privateOrPublicKey, final Class targetKeySpecs)
        throws InvalidKeySpecException
    {
        // A standard spec requires both the matching JCA DSA interface and the exact spec class;
        // its four values come from the key and its parameters.
        if ((privateOrPublicKey instanceof DSAPrivateKey) && (targetKeySpecs == DSAPrivateKeySpec.class))
        {
            DSAPrivateKey target = (DSAPrivateKey)privateOrPublicKey;
            return new DSAPrivateKeySpec(target.getX(),
                                         target.getParams().getP(),
                                         target.getParams().getQ(),
                                         target.getParams().getG());
        }

        if ((privateOrPublicKey instanceof DSAPublicKey) && (targetKeySpecs == DSAPublicKeySpec.class))
        {
            DSAPublicKey source = (DSAPublicKey)privateOrPublicKey;
            return new DSAPublicKeySpec(source.getY(),
                                        source.getParams().getP(),
                                        source.getParams().getQ(),
                                        source.getParams().getG());
        }

        // A PKCS#11 key yields either a reference spec made of its manufacturer and key
        // identifiers, or a spec holding its encoding; any other requested class falls through to
        // the exception.
        if (privateOrPublicKey instanceof PKCS11Key)
        {
            PKCS11Key pkcs11Key = (PKCS11Key)privateOrPublicKey;

            if (targetKeySpecs == PKCS11KeySpec.class)
            {
                return new PKCS11KeySpec(pkcs11Key.getManufacturerId(), pkcs11Key.getKeyId());
            }
            else if (targetKeySpecs == PKCS11EncodedKeySpec.class)
            {
                return new PKCS11EncodedKeySpec(pkcs11Key.getEncoded());
            }
        }

        throw new InvalidKeySpecException("Key spec does not match the key.");
    }
}
