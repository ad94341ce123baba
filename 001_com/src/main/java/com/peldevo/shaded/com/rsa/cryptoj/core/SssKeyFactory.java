/*
 * Recovers a secret key from Shamir secret-sharing shares supplied in an SSSKeySpec, and exposes
 * SSS keys back as specs. Recovery runs only on the JAVA device's module, after checking that
 * enough shares are present, and the arrays read from the spec are wiped afterwards. The base
 * factory handles the remaining spec and translation cases, with the algorithm check narrowed to
 * an exact SSS match.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.jsafe.provider.SSSKeySpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.List;

import javax.crypto.SecretKey;

public class SssKeyFactory extends BaseKeyFactory
{
    public SssKeyFactory(FipsContext config, List<Device> deviceTypes, CryptoModule module)
    {
        super("SSS", config, deviceTypes, module);
    }

    @Override
    public SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException
    {
        // JAVA must be among the configured devices even if others are listed, because recovery
        // below always uses the JAVA module.
        if (!deviceTypes.contains(Device.JAVA))
        {
            throw new InvalidKeySpecException("Key not supported by device type.");
        }
        if (keySpec instanceof SSSKeySpec)
        {
            SSSKeySpec sssSpec = (SSSKeySpec)keySpec;

            int keyThreshold = sssSpec.getKeyThreshold();

            byte[] modulus = sssSpec.getModulus();
            byte[][] xData = sssSpec.getXData();
            byte[][] yData = sssSpec.getYData();
            // Both share arrays need at least the threshold count. With threshold 3 and only two x
            // values, the spec is rejected before any module is touched.
            if (xData.length < keyThreshold || yData.length < keyThreshold)
            {
                throw new InvalidKeySpecException("Not enough shared data to reconstruct the secret.");
            }
            byte[] digestData = sssSpec.getDigestData();

            try
            {
                CryptoModule module = ModuleRegistry.getModule(config, Device.JAVA);
                com.peldevo.shaded.com.rsa.crypto.SecretKey key =
                    module.getKeyBuilder().recoverShamirSecretKey(modulus, xData, yData, sssSpec.getDigest(),
                        digestData);
                return new NativeSecretKey(key);
            }
            catch (InvalidAlgorithmParameterException e)
            {
                // Module errors are rethrown as InvalidKeySpecException, keeping only the message.
                throw new InvalidKeySpecException(e.getMessage());
            }
            catch (CryptoException e)
            {
                throw new InvalidKeySpecException(e.getMessage());
            }
            finally
            {
                Zeroizer.Wiper.wipe(modulus);
                Zeroizer.Wiper.wipe(xData);
                Zeroizer.Wiper.wipe(yData);
                Zeroizer.Wiper.wipe(digestData);
            }
        }
        else
        {
            throw new InvalidKeySpecException("Key spec type not supported.");
        }
    }

    @Override
    protected KeySpec engineGetSpecFromKey(SecretKey key, Class keySpecClass) throws InvalidKeySpecException
    {
        if (keySpecClass == SSSKeySpec.class)
        {
            if (!(key instanceof SssSecretKey))
            {
                throw new InvalidKeySpecException("Key is not an SSSSecretKey.");
            }
            return ((SssSecretKey)key).getSpec();
        }
        // Returning null for other spec classes lets the base factory try its PKCS#11 and
        // SecretKeySpec cases.
        return null;
    }

    @Override
    protected void checkAlgorithm(String algorithm) throws InvalidKeyException
    {
        // Unlike the base version there is no PBKDF2, scrypt or SSS bypass, so only keys named
        // exactly SSS pass.
        if (!algorithm.equals(this.algorithm))
        {
            throw new InvalidKeyException("Invalid key: was " + algorithm + " expected " + this.algorithm);
        }
    }
}
