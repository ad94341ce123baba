/*
 * Makes a public key in the given module from raw component arrays. The algorithm name is
 * normalized and, together with the component count, picks the RSA, DSA or DH builder method.
 * Anything else throws.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;

/**
 * Builds a public key of a module from its components in the default (raw) format of the JSAFE
 * key objects: RSA {modulus, public exponent}; DSA and DH {p, q, g, y}. Components are unsigned
 * big-endian integers.
 */
public final class KeyBuilder2
{
    private KeyBuilder2()
    {
    }

    /**
     * @throws InvalidAlgorithmParameterException if the algorithm has no raw format or the
     *         component count is wrong
     */
    public static PublicKey build(String algorithm, byte[][] keyData, CryptoModule module)
    {
        KeyBuilder builder = module.getKeyBuilder();
        // Normalizing lets aliases of a name reach the same branch.
        String name = AlgorithmNames.normalize(algorithm);
        // Requires exactly 2 components: modulus first, then public exponent. A null array or any
        // other count falls through to the exception.
        if (name.equals("RSA") && keyData != null && keyData.length == 2) {
            return builder.newRSAPublicKey(keyData[0], keyData[1]);
        }
        if (name.equals("DSA") && keyData != null && keyData.length == 4) {
            // Components 0 to 2 become the domain parameters p, q and g, and component 3 is the
            // public value y.
            return builder.newDSAPublicKey(keyData[3], builder.newPQGParams(keyData[0], keyData[1], keyData[2]));
        }
        if (name.equals("DH") && keyData != null && keyData.length == 4) {
            return builder.newDHPublicKey(keyData[3], builder.newPQGParams(keyData[0], keyData[1], keyData[2]));
        }
        // The method declares no throws clause, so this exception is unchecked.
        throw new InvalidAlgorithmParameterException("Invalid key data for " + algorithm);
    }
}
