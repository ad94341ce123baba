/*
 * Checks a TLS-style PRF by deriving bytes through CryptoFactory and comparing them with an
 * expected output; subclasses supply the vectors and can use the two labels defined here.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;

abstract class TlsKeyDerivation extends SelfTest
{
    static final byte[] MASTER_SECRET_LABEL = "master secret".getBytes();
    static final byte[] KEY_EXPANSION_LABEL = "key expansion".getBytes();

    TlsKeyDerivation()
    {
        super(1);
    }

    /**
     * The whole secret array becomes the key, and the requested size is output.length * 8 bits, so
     * a 48-byte expected output asks for 384 bits.
     */
    protected boolean verifyPrf(String prf, byte[] secret, byte[] label, byte[] seedA, byte[] seedB, byte[] output)
    {
        byte out[] = CryptoFactory.newKDF(prf).generate(new SecretKeyImpl2(null, secret, 0, secret.length),
                buildSeedParams(label, seedA, seedB, output.length * 8)).getKeyData();
        return ByteUtils.equalsRange(output, 0, output.length, out, 0, out.length);
    }

    private static AlgInputParams buildSeedParams(byte label[], byte seedA[], byte seedB[], int outBits)
    {
        // The seed is seedA followed by seedB; swapping them changes the derived bytes.
        byte seed[] = new byte[seedA.length + seedB.length];
        System.arraycopy(seedA, 0, seed, 0, seedA.length);
        System.arraycopy(seedB, 0, seed, seedA.length, seedB.length);
        AlgInputParams params = CryptoFactory.newAlgInputParams();
        params.set("label", label);
        params.set("seed", seed);
        params.set("keyBits", Integer.valueOf(outBits));
        return params;
    }
}
