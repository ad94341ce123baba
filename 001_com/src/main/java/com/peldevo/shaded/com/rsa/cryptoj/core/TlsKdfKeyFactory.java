/*
 * Derives secret keys from a TLSKDFKeyGenSpec using a KDF named by the factory's algorithm; four
 * nested subclasses fix that name to KDFTLS10 or to KDFTLS12 with SHA256, SHA384 or SHA512.
 * Generation asks KeyFactoryUtils for a KDF together with its module, turns the spec's secret into
 * a module key, and passes label, seed and key length as KDF inputs. Getting a spec back from a
 * key is not supported, and translation accepts only KDFTLS keys.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.KDF;
import com.peldevo.shaded.com.rsa.jsafe.provider.TLSKDFKeyGenSpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.List;

import javax.crypto.SecretKey;

public class TlsKdfKeyFactory extends BaseKeyFactory
{
    private static final String TLS_NOT_SUPPORTED_MESSAGE = "Functionality not supported for TLS KDF.";

    public TlsKdfKeyFactory(String algorithm, final FipsContext config, final List<Device> deviceTypes)
    {
        super(algorithm, config, deviceTypes, /* module not required */ null);
    }

    @Override
    public SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException
    {
        if (keySpec instanceof TLSKDFKeyGenSpec)
        {
            TLSKDFKeyGenSpec spec = (TLSKDFKeyGenSpec)keySpec;
            return deriveTlsKey(spec.getKeyLength(), spec.getSecret(), spec.getLabel(), spec.getSeed());
        }
        else
        {
            throw new InvalidKeySpecException(INVALID_KEYSPEC_MESSAGE);
        }
    }

    private SecretKey deriveTlsKey(int keyBits, byte[] secret, byte[] label, byte[] seed) throws InvalidKeySpecException
    {
        // the module that created the KDF is returned through the array
        final CryptoModule[] module = new CryptoModule[1];
        // The input key and parameter object below are taken from module[0], so they belong to the
        // same module as the KDF.
        KDF kdf = KeyFactoryUtils.createKdf(algorithm, config, deviceTypes, module);

        // The secret becomes a module key with no algorithm name; it serves only as the KDF input.
        com.peldevo.shaded.com.rsa.crypto.SecretKey key =
            module[0].getKeyBuilder().newSecretKey(secret, 0, secret.length);
        AlgInputParams params = module[0].newAlgInputParams();
        params.set("label", label);
        params.set("seed", seed);
        params.set("keyBits", keyBits);

        return new NativeSecretKey(kdf.generate(key, params));
    }

    @Override
    protected KeySpec engineGetKeySpec(final SecretKey key, final Class type) throws InvalidKeySpecException
    {
        // Throws an unchecked UnsupportedOperationException, not InvalidKeySpecException, for
        // every spec class.
        throw new UnsupportedOperationException(TLS_NOT_SUPPORTED_MESSAGE);
    }

    public static class Tls10KeyFactory extends TlsKdfKeyFactory
    {
        public Tls10KeyFactory(FipsContext config, List<Device> deviceType)
        {
            super("KDFTLS10", config, deviceType);
        }
    }

    public static class Tls12Sha256KeyFactory extends TlsKdfKeyFactory
    {
        public Tls12Sha256KeyFactory(FipsContext config, List<Device> deviceType)
        {
            super("KDFTLS12/SHA256", config, deviceType);
        }
    }

    public static class Tls12Sha384KeyFactory extends TlsKdfKeyFactory
    {
        public Tls12Sha384KeyFactory(FipsContext config, List<Device> deviceType)
        {
            super("KDFTLS12/SHA384", config, deviceType);
        }
    }

    public static class Tls12Sha512KeyFactory extends TlsKdfKeyFactory
    {
        public Tls12Sha512KeyFactory(FipsContext config, List<Device> deviceType)
        {
            super("KDFTLS12/SHA512", config, deviceType);
        }
    }

    @Override
    public SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException
    {
        // The KDFTLS prefix only gets a key past this gate; the base checkAlgorithm then requires
        // an exact name, so a KDFTLS10 key given to the SHA256 factory still fails. Matching
        // NativeSecretKeys come back unchanged, and other keys are rebuilt from their RAW bytes.
        if (key != null && key.getAlgorithm().startsWith("KDFTLS"))
        {
            return super.engineTranslateKey(key);
        }
        else
        {
            throw new InvalidKeyException("Expected a KDFTLS key.");
        }
    }

}
